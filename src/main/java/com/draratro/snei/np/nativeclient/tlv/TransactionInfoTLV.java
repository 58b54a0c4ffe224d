/*
 * Reads a transaction's three prices and its list of purchased items out of a received buffer,
 * keeps them in fields and prints them as an indented tree. pack must run first: until it has, the
 * getters return zero and null, and toTlvString reaches the null list.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * The prices of a cart or a purchase.
 * <pre>
 *     TransactionInfoTLV
 *         +--totalPrice            + // UINT32
 *         +--subTotalPrice         + // UINT32
 *         +--totalSalesTax         + // UINT32
 *         +--purchaseItemInfoList  + // ListTLV of PurchaseItemInfoTLV
 * </pre>
 */
public class TransactionInfoTLV extends TLV {

    /**
     * Each price takes four bytes, so the prices sit at HEADER_SIZE, HEADER_SIZE + 4 and
     * HEADER_SIZE + 8, and the item list starts at HEADER_SIZE + 12.
     */
    public static final int PRICE_LENGTH = 4;

    private long totalPrice;
    private long subTotalPrice;
    private long totalSalesTax;
    private ListTLV purchaseItemInfoTLVList;

    public TransactionInfoTLV() {
        this(Tag.TRANSACTION_INFO_TLV);
    }

    public TransactionInfoTLV(Tag tag) {
        super(tag);
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public long getSubTotalPrice() {
        return subTotalPrice;
    }

    public long getTotalSalesTax() {
        return totalSalesTax;
    }

    public ListTLV getPurchaseItemInfoTLVList() {
        return purchaseItemInfoTLVList;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        // The superclass handles the header, and its returned length is passed back as the whole
        // result, not the offset reached here.
        int length = super.pack(byteBuf);
        int offset = HEADER_SIZE;
        totalPrice = BinaryUtil.getUInt32(byteBuf, offset);
        offset += PRICE_LENGTH;
        subTotalPrice = BinaryUtil.getUInt32(byteBuf, offset);
        offset += PRICE_LENGTH;
        totalSalesTax = BinaryUtil.getUInt32(byteBuf, offset);
        offset += PRICE_LENGTH;
        TLVParser parser = new TLVParser(byteBuf, offset, protocolVersion);
        // The parser starts at the offset after the three prices and uses the superclass's
        // protocolVersion; the cast throws if what it builds is not a ListTLV.
        purchaseItemInfoTLVList = (ListTLV) parser.getInstance(Tag.LIST, Tag.PURCHASE_ITEM_INFO_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);
        sb.append(indentStr).append("totalPrice:     " + totalPrice + "\n");
        sb.append(indentStr).append("subTotalPrice:  " + subTotalPrice + "\n");
        sb.append(indentStr).append("totalSalesTax:  " + totalSalesTax + "\n");
        sb.append(purchaseItemInfoTLVList.toTlvString(indent + 1));
        return sb.toString();
    }
}
