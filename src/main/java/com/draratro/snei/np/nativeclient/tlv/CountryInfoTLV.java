package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.List;

/**
 * <p>
 * TLV that represents the container for store country related information
 * The structure of this TLV is defined as below,
 * </p>
 * <blockquote>
 * 
 *      <pre>
 * 
 *             CountryInfoTLV
 *                 +--countryCode     + // String
 *                 +--dateFormat      + // UINT32
 *                 +--storeSupport    + // UINT32
 *                 +--langList        + // ListTLV
 *                 +--countryNameList + // ListTLV
 * 
 *      </pre>
 * 
 * </blockquote>
 */
public class CountryInfoTLV extends TLV {

    //
    // --------------------------------------------
    // Static Constants
    // --------------------------------------------
    //
    public static final int DATE_FORMAT_LENGTH  = 4;
    /**
     * Width in bytes of the fixed country code field.
     */
    public static final int COUNTRY_CODE_LENGTH = 3;

    //
    // --------------------------------------------
    // Instance Members
    // --------------------------------------------
    //
    private long dateFormat         = 0;
    private String countryCode      = null;
    private long storeSupport       = 0;
    private ListTLV langListTLV     = null;
    /**
     * Set only when pack finds a list with the matching inner tag; the country name list also
     * needs isSupportedVersion(10).
     */
    private ListTLV countryNameListTLV    = null;
    
    
    
    /**
     * default, only for reflection usage.
     * 
     */
    public CountryInfoTLV() {
        super(Tag.COUNTRY_INFO_TLV);
    } // end default constructor

    /**
     * constructor.
     * @param tag the tag.
     */
    public CountryInfoTLV(Tag tag) {
        super(tag);
    }

    /**
     * returns the country code.
     * @return the country code.
     */
    public String getCountryCode() {
        return this.countryCode;
    } // end getCountryCode()

    /**
     * country's language codes can be extracted using this method.
     * @return the list of country's language code TLVs.
     */
    public List<TLV> getCountryLanguages() {
        // Dereferences langListTLV, so pack must have found a list whose inner tag is
        // LANGUAGE_CODE_TLV.
        return (this.langListTLV.getTlvList());
    }
    
    /**
     * Returns the TLVs of the country name list; like getCountryLanguages, this needs pack to have
     * set that list.
     */
    public List<TLV> getCountryNames() {
        return (this.countryNameListTLV.getTlvList());
    }

    /**
     * returns the date format code.
     * @return the date format code.
     */
    public long getDateFormat() {
        return this.dateFormat;
    } // end getDateFormat()

    /**
     * returns internal {@link ListTLV} that represents the collection of country corresponding
     * language code tlvs.
     * @return {@link ListTLV}.
     */
    public ListTLV getLanguageCodeList() {
        return this.langListTLV;
    } // end getLanguageCodeList()

    /**
     * returns the store support field.
     * @return the store support field.
     */
    public long getStoreSupport() {
        return this.storeSupport;
    } // end getStoreSupport()

    /**
     * Reads the country code and date format, reads the store support word only when
     * isSupportedVersion(3) holds, then sorts the nested lists by their inner tag.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {

        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;

        this.countryCode = createString(data, offset,
                COUNTRY_CODE_LENGTH);
        offset += COUNTRY_CODE_LENGTH;

        // Offsets: code at 4..6 and date format at 7..10. Store support, when present, takes
        // 11..14 and nested lists start at 15; without it they start at 11.
        this.dateFormat = BinaryUtil.getUInt32(data, offset);
        offset += DATE_FORMAT_LENGTH;

        // Version check for V&V.
        if (isSupportedVersion(3)) {
            this.storeSupport = BinaryUtil.getUInt32(data, offset);
            offset += 4;
        }

        // Getting ListTLV elements for language codes and country names.
        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        // The raw cast relies on every instance under Tag.LIST being a ListTLV; an element of
        // another type would raise ClassCastException in the loop below.
        List<ListTLV> listTlvs = (List<ListTLV>) (List) parser.getInstances(Tag.LIST);

        // Lists are matched by inner tag, not by position. A later list with the same inner tag
        // replaces an earlier one, and lists with other inner tags are dropped.
        for (ListTLV tlv : listTlvs) {
            if ((tlv.getInnerTag() == Tag.LANGUAGE_CODE_TLV)) {
                this.langListTLV = tlv;

            } else if ((tlv.getInnerTag() == Tag.COUNTRY_NAME_TLV)
                    && isSupportedVersion(10)) {
                this.countryNameListTLV = tlv;
            }
        }

        return packedLength;

    } // end pack( byte[] )
    
    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        sb.append(indentStr).append("countryCode:        "
                + this.countryCode + "\n");
        indent++;
        sb.append(indentStr).append("dateFormat:     "
                + this.dateFormat + "\n");
        sb.append(indentStr);
        // Printed under the same check that controls parsing.
        if (isSupportedVersion(3)) {
            sb.append("storeSupport:   "
                    + this.storeSupport + "\n");
            sb.append(indentStr);
        }
        sb.append("langList:        "
                + this.langListTLV.toTlvString(indent) + "\n");
        sb.append(indentStr);
        if (isSupportedVersion(10)) {
            sb.append("countryNameTLV: "
                + this.countryNameListTLV.toTlvString(indent)+"\n");
            sb.append(indentStr);
        }
        return sb.toString();
    } // end toTlvString( int )

} // end class
