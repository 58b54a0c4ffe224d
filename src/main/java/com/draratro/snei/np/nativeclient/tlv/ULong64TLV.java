/*
 * Holds one 64-bit value, which pack reads with BinaryUtil.getLong64 from the bytes right after
 * the 4-byte TLV header. toTlvString appends the raw number after the header text, with no label
 * or newline.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * 
 * Parses a TLV that has a 64-bit Unsigned value.
 */
public class ULong64TLV extends TLV {

	private long value;

	/**
	 * The value stays 0 until pack fills it.
	 */
	public ULong64TLV(Tag tag) throws NativeClientException {
		super(tag);
		value = 0;
	}

	public long getValue() {
		return value;
	}

	public int pack(byte[] byteBuf) throws NativeClientException {
		int length = super.pack(byteBuf);
		// the value follows the 4-byte TLV header
		this.value = BinaryUtil.getLong64(byteBuf, 4);
		return length;
    }
    
    public String toTlvString(int baseIndent)
    {
        StringBuilder builder = null;
        String indent = null;

        builder = super.toTlvHeaderString(baseIndent);
        indent = super.getIndentStr(baseIndent);

        builder.append(indent);
        builder.append(value);
        return builder.toString();
    }
}
