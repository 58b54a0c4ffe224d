/*
 * Parses one ledger entry: fixed fields after the 4-byte header, followed by child TLVs holding a
 * required description and an optional LIST of order items. pack fills the fields and toTlvString
 * prints them, and several getters are aliases of one another.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class LedgerItemTLV extends TLV {
    private long orderId = 0;
    private Date date = null;
    private long type = 0;
    private long amount = 0;
    StringTLV ledgerDescription = null;
    ListTLV orderItems = null;

    public LedgerItemTLV() {
        super(Tag.LEDGER_ITEM_TLV);
    }
    
    public LedgerItemTLV(Tag tag) {
        super(tag);
    }
    
    
    @Override
    public int pack(byte[] array) throws NativeClientException {
        int pack = super.pack(array);
        // Fixed layout: orderId takes 8 bytes (4 to 11), the timestamp 8 bytes (12 to 19), type
        // starts at 20 and amount at 24, so the child TLVs start at 28.
        orderId = BinaryUtil.getLong64(array, 4);
        // The timestamp is turned into a Date, read as milliseconds since the epoch.
        date = new Date(BinaryUtil.getTimestamp(array, 12));
        type = BinaryUtil.getUInt32(array, 20);
        // amount is read as signed, unlike type, so it may be negative.
        amount = BinaryUtil.getSignedInt32(array, 24);
        
        final TLVParser tlvParser = new TLVParser(array, 28,
                protocolVersion);
        this.ledgerDescription = (StringTLV) tlvParser
                .getInstance(Tag.LEDGER_DESCRIPTION_TLV);
        // orderItems may be null; toTlvString prints it only when set, while ledgerDescription is
        // printed without a check.
        this.orderItems = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST);
        return pack;
    }
    
    public long getAmount() {
        return amount;
    }
    
    public Date getTransactionDate() {
        return date;
    }
    
    /**
     * Same as {@link #getTransactionDate()}
     * 
     * @return Transaction Date
     */
    public Date getDate() {
        return getTransactionDate();
    }
    
    public StringTLV getLedgerItemDescription() {
        return ledgerDescription;
    }

    /**
     * Same as {@link #getLedgerItemDescription()}
     * 
     * @return Ledger Item description
     */
    public StringTLV getLedgerDescription() {
        return this.getLedgerItemDescription();
    }
    
    
    public long getLedgerType() {
        return type;
    }
    
    /**
     * Same as {@link #getLedgerType()}
     * 
     * @return Ledger Type
     */
    public long getType() {
        return this.getLedgerType();
    }

    public long getOrderId() {
        return orderId;
    }
    
    public ListTLV getOrderItems() {
        return orderItems;
    }
    
    @Override
    public String toTlvString(int depth) {
        StringBuilder sb = super.toTlvHeaderString(depth);
        String indentStr = super.getIndentStr(depth);
        sb.append(indentStr);
        sb.append("orderId:         " + orderId + "\n");
        sb.append(indentStr);
        sb.append("transactionDate: " + date + "\n");
        sb.append(indentStr);
        sb.append("ledgerType:      " + type + "\n");
        sb.append(indentStr);
        sb.append("amount:          " + amount + "\n");
        sb.append(indentStr);
        // The child TLVs are printed two levels deeper than this entry's own fields.
        sb.append("ledgerDescription:"
                + this.ledgerDescription.toTlvString(depth + 1 + 1) + "\n");
        sb.append(indentStr);
        if (this.orderItems != null) {
            sb.append("orderItems:  "
                    + this.orderItems.toTlvString(depth + 1 + 1) + "\n");
        }
        return sb.toString();
    }
}
