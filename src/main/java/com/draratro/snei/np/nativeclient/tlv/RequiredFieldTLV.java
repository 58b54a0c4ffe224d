/*
 * Decodes a TLV carrying one field identifier, read from offset 4 just after the header, and
 * prints it in hexadecimal, so 255 appears as 0xff.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class RequiredFieldTLV extends TLV {
	private long fieldId = 0;
	
	public RequiredFieldTLV() {
		super(Tag.REQUIRED_FIELD_TLV);
	}

	public RequiredFieldTLV(Tag tag) {
		super(tag);
	}

	
	public long getFieldId() {
		return fieldId;
	}

	
	@Override
	public int pack(byte[] bytes) throws NativeClientException {
		int remain = super.pack(bytes);
		int pos = 4;
		this.fieldId = BinaryUtil.getUInt32(bytes, pos);
		return remain;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);
		
		String indentStr = super.getIndentStr(initialIndent);
		sb.append(indentStr).append("fieldId:       0x" + Long.toHexString(this.fieldId) + "\n");
		// A bare indent is appended after the last line, so the output ends with that indent.
		sb.append(indentStr);
		return sb.toString();
	}
}
