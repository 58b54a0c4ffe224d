/*
 * Holds a single unsigned 32-bit result, which pack reads from the bytes after the TLV header or a
 * caller sets directly. toTlvString prints it under the label "online availability".
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class VerificationResultTLV extends TLV{

	private long result;
	public VerificationResultTLV(){
		super(Tag.VERIFICATION_RESULT_TLV);
		result = 0;
	}
	
	public VerificationResultTLV (Tag tag ) {
		super(tag);
        result = 0;
	}
	
	public long getResult() { return result; }
	public int pack(byte[] byteBuf) throws NativeClientException {
		int length = super.pack(byteBuf);
		// the result follows the 4-byte TLV header
		result = BinaryUtil.getUInt32(byteBuf,4);
		return length;
	}
	
	/**
	 * Replaces whatever pack read; a later pack call likewise overwrites a value set here.
	 */
	public void setResult(long res) { this.result = res; }
	
	public String toTlvString(int baseIndent) {
		StringBuilder builder = super.toTlvHeaderString(baseIndent);
		String indent = super.getIndentStr(baseIndent);
		
		builder.append(indent);
		builder.append("online availability:          " + result + "\n");
		builder.append(indent);
		
		return builder.toString();
	}
}
