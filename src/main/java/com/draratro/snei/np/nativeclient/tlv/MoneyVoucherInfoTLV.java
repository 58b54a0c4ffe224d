/*
 * Reads a money-voucher result: after the 4-byte header it takes the top-up amount at offset 4 and
 * the wallet balance after redemption at offset 8, each 4 bytes wide as the two length constants
 * state.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class MoneyVoucherInfoTLV extends TLV {
	
	/**
	 * These widths match the spacing of offsets 4 and 8 used in pack.
	 */
	public static final int TOPUP_AMOUNT_LENGTH = 4;
	public static final int WALLET_BALANCE_AFTER_REDEMPTION = 4;
    
    long topupAmount = 0;
    long walletBalanceAfterRedemption = 0;
	
	public MoneyVoucherInfoTLV() {
		this(Tag.MONEY_VOUCHER_INFO_TLV);
	}
	
	public MoneyVoucherInfoTLV(final Tag tag) {
		super(tag);
	}
	
	/* (non-Javadoc)
	 * @see com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
	 */
	@Override
	public int pack(byte[] array)
			throws NativeClientException {
		// Returns the header result from super.pack; the two reads only fill fields, which stay 0
		// until pack runs.
		int pack = super.pack(array);
		this.topupAmount = BinaryUtil.getUInt32(array, 4);
		this.walletBalanceAfterRedemption = BinaryUtil.getUInt32(array, 8);
		return pack;
	}
	
	
	/**
     * @return the topupAmount
     */
    public long getTopupAmount() {
        return topupAmount;
    }

    /**
     * @return the walletBalanceAfterRedemption
     */
    public long getWalletBalanceAfterRedemption() {
        return walletBalanceAfterRedemption;
    }

    /* (non-Javadoc)
	 * @see com.draratro.snei.np.nativeclient.tlv.TLV#toTlvString(int)
	 */
	@Override
	public String toTlvString(final int depth) {
        // Prints both amounts as plain numbers under the header, one per indented line.
        final StringBuilder sb = super.toTlvHeaderString(depth);
        final String indentStr = super.getIndentStr(depth);
        sb.append(indentStr);
        sb.append("topupAmount:       " + this.topupAmount + "\n");
        sb.append(indentStr);
        sb.append("walletBalanceAfterRedemption:" + this.walletBalanceAfterRedemption + "\n");
        return sb.toString();
    }

}
