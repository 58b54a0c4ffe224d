package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * A fixed 21-byte masked number followed by a required payment method name and optional additional
 * info.
 */
public class CreditCardInfo extends TLV{
    
    //
    // ---------------------------------------------
    // Static members
    // ---------------------------------------------
    //
    public static final int MASKED_CC_NUMBER_LENGTH=21;
    
    //
    // ---------------------------------------------
    // Instance members
    // ---------------------------------------------
    //
    private String number = null;
    private StringTLV paymentMethodName = null;
    private CreditCardAdditionalInfo creditCardAdditionalInfo = null;

    
    /**
     * The constructor for TLV.
     */
    public CreditCardInfo() {
        super(Tag.CREDIT_CARD_INFO);
    } 

    /**
     * constructor.
     * @param tag the tag.
     */
    public CreditCardInfo(Tag tag) {
        super(tag);
    }

    /**
     * returns additional information about the credit card. This Tlv may be {@code null}.
     * @return additional information about the credit card.
     */
    public CreditCardAdditionalInfo getCreditCardAdditionalInfo() {
        return this.creditCardAdditionalInfo;
    } 

    /**
     * returns masked credit card number.
     * @return masked credit card number.
     */
    public String getMaskedCreditCardNumber() {
        return this.number;
    } // end getMaskedCreditCardNumber()

    /**
     * credit card number.
     * @return credit card number.
     */
    public String getNumber() {
        // Returns the masked number; this class has no separate unmasked field.
        return this.getMaskedCreditCardNumber();
    }
    
    /**
     * returns payment method name.
     * @return payment method name TLV.
     */
    public StringTLV getPaymentMethodName() {
    	return this.paymentMethodName;
    } // end getPaymentMethodName()
   
    @Override
    public int pack(byte[] data) throws NativeClientException {

        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;
        
        this.number = createString(data, offset, MASKED_CC_NUMBER_LENGTH);
        // Nested TLVs start at byte 25 (4 + 21).
        offset += MASKED_CC_NUMBER_LENGTH;

        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        this.paymentMethodName = (StringTLV) parser.getInstance(Tag.PAYMENT_METHOD_NAME);
        // Stays null when the message has no additional info, and toTlvString checks for that. The
        // cast requires the parser to map this tag to CreditCardAdditionalInfo.
        this.creditCardAdditionalInfo = (CreditCardAdditionalInfo) 
                parser.getOptionalInstance(Tag.CREDIT_CARD_ADDITIONAL_INFO);

        return packedLength;

    } // end pack( byte[] )

    @Override
    public String toTlvString(int indent){
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);
        sb.append(indentStr).append("MaskedCreditCardNumber:"+this.number+"\n");
        sb.append(indentStr);
        // Nested TLVs print one level deeper than this header.
        indent++;
        sb.append("paymentMethodName: "+this.paymentMethodName.toTlvString(indent)+"\n");
        sb.append(indentStr);
        if (this.creditCardAdditionalInfo != null) {
            sb.append("creditCardAdditionalInfo:"+this.creditCardAdditionalInfo
                    .toTlvString(indent)+"\n");
        }
        return sb.toString();
    }

}
