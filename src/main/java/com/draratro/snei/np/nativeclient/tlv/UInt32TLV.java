package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Simple TLV which has a single 32-bit value.
 */
public class UInt32TLV extends TLV {

	/** The value contained within this TLV. */
	private long value;

	public UInt32TLV(Tag tag) throws NativeClientException {
		super(tag);
		value = 0;
	}

	public long getValue() {
		return value;
	}

	/**
	 * Reads bytes 4 to 7 unsigned into a long, so values up to 4294967295 stay positive.
	 */
	public int pack(byte[] byteBuf) throws NativeClientException {
		int length = super.pack(byteBuf);
		// the value follows the 4-byte TLV header
		value = BinaryUtil.getUInt32(byteBuf, 4);
		return length;
	}

	/**
	 * Appends the bare value with no label or trailing newline.
	 */
	public String toTlvString(int baseIndent) {
		StringBuilder builder = null;
		String indent = null;

		builder = super.toTlvHeaderString(baseIndent);
		indent = super.getIndentStr(baseIndent);

		builder.append(indent);
		builder.append(value);

		return builder.toString();
	}
}
