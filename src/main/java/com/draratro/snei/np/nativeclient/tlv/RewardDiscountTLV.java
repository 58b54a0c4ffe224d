/*
 * Decodes a discount record: a 20-byte body after the 4-byte header holding a type, an 8-byte
 * fixed amount, a percentage and a scope. toTlvString prints these four values one per line.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class RewardDiscountTLV extends TLV {

	public RewardDiscountTLV(Tag tag) {
		super(tag);
	}
	
	private long discountType;
	private long fixedAmount;
	private long percentage;
	private long scope;

	public long getDiscountType() {
		return this.discountType;
	}

	public long getFixedAmount() {
		return this.fixedAmount;
	}

	public long getPercentage() {
		return this.percentage;
	}

	public long getScope() {
		return this.scope;
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {
		int remain = super.pack(bytes);
		int pos = 4;
		this.discountType = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		// fixedAmount is the only 8-byte field and is read with getLong64. The offsets are 4 for
		// the type, 8 for the amount, 16 for the percentage and 20 for the scope.
		this.fixedAmount = BinaryUtil.getLong64(bytes, pos);
		pos += 8;
		this.percentage = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		this.scope = BinaryUtil.getUInt32(bytes, pos);
		return remain;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);
		
		String indentStr = super.getIndentStr(initialIndent);
		sb.append(indentStr).append("discountType:            " + this.discountType + "\n");
		sb.append(indentStr).append("fixedAmount:             " + this.fixedAmount + "\n");
		sb.append(indentStr).append("percentage:              " + this.percentage + "\n");
		sb.append(indentStr).append("scope:              " + this.scope + "\n");
		// Ends with a bare indent, like the other printers here.
		sb.append(indentStr);
		return sb.toString();
	}

}
