package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Container TLV that represents country's currency information. Currency information includes topup amount's data.
 * structure of this TLV is define as follod,
 * </p>
 * <blockquote>
 *      <pre>
 *             CurrencyInfoTLV
 *                 +--currencyCode       + // - String
 *                 +--symbol             + // - String
 *                 +--decimalPosition    + // - UINT16
 *                 +--minCharge          + // - UINT32
 *                 +--maxWalletBalance   + // - UINT32
 *                 +--symbolPosition     + // - UINT32
 *                 +--symbolWithSpace    + // - UINT32
 *                 +--taxColumnFlag      + // - UINT32
 *                 +--topupAmountList    + // ListTLV
 *                 +--thousandSeparator  + // - StringTLV
 *                 +--decimalLetter      + // - StringTLV
 *      </pre>
 * </blockquote>
 */
public class CurrencyInfoTLV extends TLV {

    //
    // --------------------------------------------
    // Static Constants
    // --------------------------------------------
    //
    public static final String DEFAULT_ENCODING    = "UTF-8";

    /**
     * Widths in bytes of the fixed fields, in the order pack reads them.
     */
    public static final int CURRENCY_CODE_LENGTH  = 4;
    public static final int SYMBOL_LENGTH  = 4;
    public static final int DECIMAL_POSITION_LENGTH  = 2;
    public static final int MIN_CHARGE_LENGTH  = 4;
    public static final int MAX_WALLET_BALANCE_LENGTH  = 4;

    //
    // --------------------------------------------
    // Instance Members
    // --------------------------------------------
    //
    private ListTLV topupAmountList        = null;
    private String currencyCode        = null;
    private String symbol              = null;
    /**
     * Read as an unsigned 16-bit value, which fits in an int.
     */
    private int decimalPosition         = 0;
    private long minCharge             = 0;
    private long maxWalletBalance      = 0;
    /**
     * These three stay 0 unless isSupportedVersion(3) holds during pack.
     */
    private long symbolPosition        = 0;
    private long symbolWithSpace       = 0;
    private long taxColumnFlag         = 0;
    /**
     * Both stay null unless isSupportedVersion(3) holds during pack.
     */
    private StringTLV thousandSeparaterTLV = null;
    private StringTLV decimalLetterTLV = null;

    
    /**
     * default, only for reflection usage.
     * 
     */
    public CurrencyInfoTLV() {
        this(Tag.CURRENCY_INFO_TLV);
    } // end default constructor

    /**
     * constructor.
     * @param tag the tag.
     */
    public CurrencyInfoTLV(Tag tag) {
        super(tag);
    } // end constructor


    /**
     * returns currency code.
     * @return currency code.
     */
    public String getCurrencyCode() {
        return this.currencyCode;
    } // end getCurrencyCode()

    /**
     * returns decimal letter.
     * @return decimal letter.
     */
    public StringTLV getDecimalLetterTLV() {
        return this.decimalLetterTLV;
    } // end getDecimalLetterTLV()

    /**
     * returns how many digits after decimal point for currency formats that use a decimal notation.
     * @return how many digits after decimal point for currency formats that use a decimal notation.
     */
    public int getDecimalPosition() {
        return this.decimalPosition;
    } // end getDecimalPosition()

    /**
     * returns maximum wallet balance of country.
     * @return maximum wallet balance of country.
     */
    public long getMaxWalletBalance() {
        return this.maxWalletBalance;
    } // end getMaxWalletBalance()

    /**
     * returns minimum charge amount required to trigger payment.
     * @return minimum charge amount required to trigger payment.
     */
    public long getMinCharge() {
        return this.minCharge;
    } // end getMinCharge()

    /**
     * returns currency symbol.
     * @return currency symbol.
     */
    public String getSymbol() {
        return this.symbol;
    } // end getSymbol

    /**
     * currency symbol position.
     * @return currency symbol position.
     */
    public long getSymbolPosition() {
        return this.symbolPosition;
    } // end getSymbolPosition()

    /**
     * returns 1 when invoking space between currency symbol and amount, or 0 if not.
     * @return 1 when invoking space between currency symbol and amount, or 0 if not.
     */
    public long getSymbolWithSpace() {
        return this.symbolWithSpace;
    } // end getSymbolWithSpace()

    /**
     * returns 1 when invoking tax column, or 0 if not.
     * @return 1 when invoking tax column, or 0 if not.
     */
    public long getTaxColumnFlag() {
        return this.taxColumnFlag;
    } // end getTaxColumnFlag()

    /**
     * returns thousand separator.
     * @return thousand separator.
     */
    public StringTLV getThousandSeparaterTLV() {
        return this.thousandSeparaterTLV;
    } // end getThousandSeparaterTLV()

    /**
     * return topup amount list in detail.
     * @return topup amount list.
     */
    public ListTLV getTopupAmountList() {
        return this.topupAmountList;
    } // end getTopupAmountList()

    /**
     * Reads the fixed fields in layout order, then three extra 4-byte flags when
     * isSupportedVersion(3) holds. After that it reads the top-up list and, under the same check,
     * two StringTLVs. The return value is the length from super.pack.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {

        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;

        this.currencyCode = createString(data, offset,
                CURRENCY_CODE_LENGTH);
        offset += CURRENCY_CODE_LENGTH;
        
        try {
            // Unlike the other strings, the symbol is decoded as UTF-8 and then trimmed. Trimming
            // strips leading and trailing characters up to U+0020, including NUL padding. A
            // multi-byte symbol must fit in the 4 bytes.
            this.symbol = new String(data, offset,
                    SYMBOL_LENGTH, DEFAULT_ENCODING).trim();
            offset += SYMBOL_LENGTH;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this path is not expected.
            // The exception is wrapped to keep the declared exception type.
            throw new NativeClientException(e);
        }

        
        // Offsets: code 4..7, symbol 8..11, decimal position 12..13, min charge 14..17, max
        // balance 18..21.
        this.decimalPosition = BinaryUtil.getUInt16(data, offset);
        offset += DECIMAL_POSITION_LENGTH;

        this.minCharge = BinaryUtil.getUInt32(data, offset);
        offset += MIN_CHARGE_LENGTH;

        this.maxWalletBalance = BinaryUtil.getUInt32(data, offset);
        offset += MAX_WALLET_BALANCE_LENGTH;

        // Version check for V&V.
        if (isSupportedVersion(3)) {
            // The three flags take bytes 22..33, so nested TLVs start at 34; without the flags
            // they start at 22.
            this.symbolPosition = BinaryUtil.getUInt32(data, offset);
            offset += 4;

            this.symbolWithSpace = BinaryUtil.getUInt32(data, offset);
            offset += 4;

            this.taxColumnFlag = BinaryUtil.getUInt32(data, offset);
            offset += 4;
        }
        // Getting ListTLV and optional StringTLV elements.
        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        this.topupAmountList = (ListTLV) parser.getInstance(
                Tag.LIST);

        // Read under the same version check as the three flags, and only after the top-up list.
        if (isSupportedVersion(3)) {
            this.thousandSeparaterTLV = (StringTLV) parser.getInstance(
                    Tag.THOUSAND_SEPARATER_TLV);

            this.decimalLetterTLV = (StringTLV) parser.getInstance(
                    Tag.DECIMAL_LETTER_TLV);

        }

        return packedLength;

    } // end pack( byte[] )

    /**
     * set {@code currencyCode}.
     * @param currencyCode currency code.
     */
    public void setCurrencyCode(String currencyCode) {
        // Setters change only the in-memory value; a later pack overwrites it.
        this.currencyCode = currencyCode;
    } // end setCurrencyCode( String )

    /**
     * set {@code decimalPosition}.
     * @param decimalPosition decimal position.
     */
    public void setDecimalPosition(int decimalPosition) {
        this.decimalPosition = decimalPosition;
    } // end setDecimalPosition( int )

    /**
     * set {@code maxWalletBalance}.
     * @param maxWalletBalance maxWalletBalance.
     */
    public void setMaxWalletBalance(long maxWalletBalance) {
        this.maxWalletBalance = maxWalletBalance;
    } // end setMaxWalletBalance( long )

    /**
     * set {@code minCharge}.
     * @param minCharge min charge.
     */
    public void setMinCharge(long minCharge) {
        this.minCharge = minCharge;
    } // end setMinCharge( long )

    /**
     * set {@code symbol}.
     * @param symbol symbol.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    } // end setSymbol( String )

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        sb.append(indentStr).append("currencyCode:      "
                + this.currencyCode + "\n");
        sb.append(indentStr).append("symbol:            "
                + this.symbol + "\n");
        sb.append(indentStr).append("decimalPosition:   "
                + Integer.toString(this.decimalPosition) + "\n");
        sb.append(indentStr).append("minCharge:         "
                + Long.toString(this.minCharge) + "\n");
        sb.append(indentStr).append("maxWalletBalance:  "
                + Long.toString(this.maxWalletBalance) + "\n");

        // Printed under the same check used when parsing.
        if (isSupportedVersion(3)) {
            sb.append(indentStr).append("symbolPosition:    "
                + Long.toString(this.symbolPosition) + "\n");
            sb.append(indentStr).append("symbolWithSpace:   "
                    + Long.toString(this.symbolWithSpace) + "\n");
            sb.append(indentStr).append("taxColumnFlag:     "
                    + Long.toString(this.taxColumnFlag) + "\n");
        }
        // Nested TLVs print one level deeper than this header.
        indent++;
        sb.append("topupAmount:       " + this.topupAmountList.toTlvString(indent) + "\n");

        if (isSupportedVersion(3)) {
            sb.append("thousandSeparater: "
                + this.thousandSeparaterTLV.toTlvString(indent) + "\n");
            sb.append("decimalLetter:     "
                + this.decimalLetterTLV.toTlvString(indent) + "\n");
        }
        return sb.toString();
    } // end toTlvString( int )

} // end class
