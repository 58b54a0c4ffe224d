/*
 * Reads two UINT32 amounts at bytes 4 and 8 after the header; the TLV has no nested part.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * The spending limit of a sub-account and what it has spent of it.
 * <pre>
 *     SpendingLimitTLV
 *         +--spendingLimit  + // UINT32
 *         +--spentAmount    + // UINT32
 * </pre>
 */
public class SpendingLimitTLV extends TLV {

    public static final int AMOUNT_LENGTH = 4;

    /**
     * A long holds the full UINT32 range, up to 4294967295, which an int cannot.
     */
    private long spendingLimit;
    private long spentAmount;

    public SpendingLimitTLV() {
        this(Tag.SPENDING_LIMIT_TLV);
    }

    public SpendingLimitTLV(Tag tag) {
        super(tag);
    }

    public long getSpendingLimit() {
        return spendingLimit;
    }

    public long getSpentAmount() {
        return spentAmount;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        spendingLimit = BinaryUtil.getUInt32(byteBuf, HEADER_SIZE);
        // The spent amount starts at 4 + AMOUNT_LENGTH = 8, so both fields together make the whole
        // TLV 12 bytes.
        spentAmount = BinaryUtil.getUInt32(byteBuf, HEADER_SIZE + AMOUNT_LENGTH);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        sb.append(super.getIndentStr(indent)).append("spendingLimit:  " + spendingLimit + "\n");
        sb.append(super.getIndentStr(indent)).append("spentAmount:    " + spentAmount + "\n");
        return sb.toString();
    }
}
