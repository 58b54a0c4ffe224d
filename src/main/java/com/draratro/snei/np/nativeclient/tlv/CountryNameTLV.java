/*
 * Decodes a country-name element whose body, after the base header that super.pack reads, holds
 * two fixed-width strings. The 6-byte language code starts at byte 4, and the 65-byte country name
 * follows it. toTlvString prints both under the header.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class CountryNameTLV extends TLV {
    
    //
    // --------------------------------------------
    // Static Constants
    // --------------------------------------------
    //
    private static int LANG_CODE_LENGTH = 6;
    /**
     * Byte widths that pack steps over. The name runs from byte 10 (4 + 6) up to byte 75 (10 +
     * 65), so changing either width moves every later read.
     */
    private static int COUNTRY_NAME_LENGTH = 65;
    
    //
    // --------------------------------------------
    // Instance Members
    // --------------------------------------------
    //
    private String languageCode = null; 
    private String countryName = null;

    
    /**
     * default, only for reflection usage.
     */
    public CountryNameTLV(){
        super(Tag.COUNTRY_NAME_TLV);
    }

    /**
     * constructor.
     * @param tag the tag.
     */
    public CountryNameTLV(Tag tag) {
        super(tag);
    }
    
    /**
     * returns the country name.
     * @return the country name.
     */
    public String getCountryName(){
        return this.countryName;
    }
    
    /**
     * returns the language code.
     * @return the language code.
     */
    public String getLanguageCode(){
        return this.languageCode;
    }
   
    @Override
    public int pack(byte[] data) throws NativeClientException {

        // The base pack runs first, and its return value is passed back unchanged rather than the
        // 71 bytes read here.
        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;
        
        this.languageCode = createString(data, offset,
                LANG_CODE_LENGTH);
        offset += LANG_CODE_LENGTH;

        this.countryName = createString(data, offset,
                COUNTRY_NAME_LENGTH);
        // No nested TLVs follow, so this is the last read.
        offset += COUNTRY_NAME_LENGTH;

        return packedLength;

    } // end pack( byte[] )
    
    @Override
    public String toTlvString(int indent){
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);
        indent++;
        sb.append(indentStr).append("langCode:     "+this.languageCode+"\n");
        sb.append(indentStr).append("countryName:  "+this.countryName+"\n");
        return sb.toString();
    }

}
