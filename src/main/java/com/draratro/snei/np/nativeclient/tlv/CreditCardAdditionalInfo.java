package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Four unsigned 32-bit date fields followed by a required card holder name TLV.
 */
public class CreditCardAdditionalInfo extends TLV {
    
    //
    // ---------------------------------------------
    // Instance members
    // ---------------------------------------------
    //
    private long expireYear = 0;
    private long expireMonth = 0;
    private long startYear = 0;
    private long startMonth = 0;
    private StringTLV cardHolderName = null;

    
    /**
     * The constructor for TLV.
     */
    public CreditCardAdditionalInfo() {
        super(Tag.CREDIT_CARD_ADDITIONAL_INFO);
    } 

    /**
     * constructor.
     * @param tag the tag.
     */
    public CreditCardAdditionalInfo(Tag tag) {
        super(tag);
    }

    /**
     * returns card holder name.
     * @return card holder name.
     * @see #getHolderNameTLV()
     */
    public StringTLV getCardHolderName() {
        // Returns the same value as getHolderNameTLV.
        return this.getHolderNameTLV();
    } // end getCardHolderName()

    /**
     * expire month of the card.
     * @return expire month of the card.
     */
    public long getExpireMonth() {
        return this.expireMonth;
    }
    
    /**
     * expire year of card.
     * @return expire year of card.
     */
    public long getExpireYear() {
        return this.expireYear;
    }
    
    /**
     * holder name tlv.
     * @return holder name tlv.
     */
    public StringTLV getHolderNameTLV() {
    	return this.cardHolderName;
    } // end getHolderNameTLV()
    
    /**
     * start month of the card.
     * @return start month of the card.
     */
    public long getStartMonth() {
        return this.startMonth;
    }
    
    /**
     * start year of the card.
     * @return start year of the card.
     */
    public long getStartYear() {
        return this.startYear;
    }

    /**
     * The four fields are read in a fixed order: expire year, expire month, start year, start
     * month. Because all are four-byte integers, swapping two reads would swap their values
     * silently.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {

        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;

        this.expireYear = BinaryUtil.getUInt32(data, offset);
        offset += 4;

        this.expireMonth = BinaryUtil.getUInt32(data, offset);
        offset += 4;

        this.startYear = BinaryUtil.getUInt32(data, offset);
        offset += 4;

        this.startMonth = BinaryUtil.getUInt32(data, offset);
        offset += 4;

        // Four 4-byte fields after the header put the nested TLV at byte 20.
        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        this.cardHolderName = (StringTLV) parser.getInstance(
                Tag.CARD_HOLDER_NAME_TLV);

        return packedLength;

    } // end pack( byte[] )

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        sb.append(indentStr).append("expireYear:        "
                + this.expireYear + "\n");
        sb.append(indentStr).append("expireMonth:       "
                + this.expireMonth + "\n");
        sb.append(indentStr).append("startYear:         "
                + this.startYear + "\n");
        sb.append(indentStr).append("startMonth:        "
                + this.startMonth + "\n");
        // The holder name prints one level deeper than this header.
        sb.append("cardHolderName:    "
                + this.cardHolderName.toTlvString(indent + 1) + "\n");

        return sb.toString();
    } // end toTlvString( int )

} // end class
