/*
 * Reads an input-error entry: after the 4-byte header it takes the field id at offset 4 and the
 * error code at offset 8, and toTlvString prints both.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class InputErrorTLV extends TLV {

	private long fieldId = 0;
	private long errorCode = 0;

	public InputErrorTLV() {
		super(Tag.INPUT_ERROR_TLV);
	}

	public InputErrorTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {
		// Returns the header result from super.pack; the two 4-byte reads only fill the fields.
		int pack = super.pack(bytes);
		this.fieldId = BinaryUtil.getUInt32(bytes, 4);
		this.errorCode = BinaryUtil.getUInt32(bytes, 8);
		return pack;
	}

	public long getErrorCode() {
		return errorCode;
	}

	public long getFieldId() {
		return fieldId;
	}

	@Override
	public String toTlvString(int depth) {
		StringBuilder sb = super.toTlvHeaderString(depth);
		String indentStr = super.getIndentStr(depth);
		sb.append(indentStr);
		sb.append("fieldId:       " + fieldId + "\n");
		sb.append(indentStr);
		sb.append("errorCode:        " + errorCode + "\n");
		sb.append(indentStr);
		return sb.toString();
	}

}
