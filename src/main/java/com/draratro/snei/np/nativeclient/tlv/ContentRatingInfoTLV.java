package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * <p>
 * A container TLV for extracting content rating information.The structure of this TLV is defined as below.
 * </p>
 * <blockquote>
 *      <pre>
 *
 *             ContentRatingInfoTLV
 *                 +--ratingSystem    + // String (17)
 *                 +--imageUrlTLV     + // StringTLV
 *                 +--contentRatingDescriptorList + // ListTLV / optional
 *
 *      </pre>
 * </blockquote>
 */
public class ContentRatingInfoTLV extends TLV {

    //
    // ---------------------------------------------
    // Static members
    // ---------------------------------------------
    //
    public static final int CONTENT_RATING_SYSTEM_LENGHT = 17;

    //
    // ---------------------------------------------
    // Instance members
    // ---------------------------------------------
    //
    private String ratingSystem = null;
    /**
     * imageUrlTLV is read as a required field; the descriptor list stays null when it is absent.
     */
    private StringTLV imageUrlTLV = null;
    private ListTLV contentRatingDescList = null;

    
    /**
     * default, only for reflection usage.
     * 
     */
    public ContentRatingInfoTLV() {
        this(Tag.CONTENT_RATING_INFO_TLV);
    } // end default constructor

    /**
     * construct ContentRatingInfoTLV
     * @param tag the tag.
     */
    public ContentRatingInfoTLV(Tag tag) {
        super(tag);
    } // end constructor

    /**
     * returns {@link ContentRatingDescriptorTLV}s.
     * @return {@link ContentRatingDescriptorTLV}s.
     */
    public ListTLV getContentRatingDescList() {
        return this.contentRatingDescList;
    } // end getContentRatingDescList()

    /**
     * returns {@link StringTLV}.
     * @return {@link StringTLV}.
     */
    public StringTLV getImageUrlTLV() {
        return this.imageUrlTLV;
    } // end getImageUrlTLV()

    /**
     * rating system this rating belongs to.
     * @return the rating system.
     */
    public String getRatingSystem() {
        return this.ratingSystem;
    } // end getRatingSystem()

    /**
     * Reads the 17-byte rating system, then a required image URL TLV and an optional list TLV. The
     * return value is the length from super.pack.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {
        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;

        this.ratingSystem = createString(data, offset,
                CONTENT_RATING_SYSTEM_LENGHT);
        // The field takes all 17 bytes whatever text it holds, so nested TLVs start at byte 21 (4
        // + 17).
        offset += CONTENT_RATING_SYSTEM_LENGHT;

        // parsing other TLVs
        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        this.imageUrlTLV = (StringTLV) parser.getInstance(
                Tag.IMAGE_URL_TLV);

        // The list is found by the generic Tag.LIST tag, not by a descriptor-specific tag.
        this.contentRatingDescList =
            (ListTLV) parser.getOptionalInstance(Tag.LIST);

        return packedLength;
    } // end pack( byte[] )

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        sb.append(indentStr).append(indentStr).append("ratingSystem:        "
                + this.ratingSystem + "\n");
        // Two increments put the image URL two levels below the header, and the third puts the
        // list three levels below.
        indent++;
        indent++;
        sb.append("imageUrlTLV:        "
                + this.imageUrlTLV.toTlvString(indent) + "\n");
        indent++;
        if (this.contentRatingDescList != null) {
            sb.append(indentStr).append("contentRatingDescriptorList:"
                    + this.contentRatingDescList.toTlvString(indent) + "\n");
        }
        return sb.toString();
    } // end toTlvString( int )

} // end class
