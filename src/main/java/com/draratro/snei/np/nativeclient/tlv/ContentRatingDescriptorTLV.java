package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>
 * The container TLV for content rating descriptor related information. This TLV is relate to content rating description. The structure of this TLV is 
 * defined as below,
 * </p>
 * <blockquote>
 *      <pre>
 *
 *             ContentRatingDescriptorTLV
 *                 +--descriptorType +   // UINT32
 *                 +--imageUrlTLV +      // StringTLV / optional
 *                 +--contentRatingDesc  // StringTLV / optional
 *
 *      </pre>
 * </blockquote>
 */
public class ContentRatingDescriptorTLV extends TLV {

    //
    // ---------------------------------------------
    // Static members
    // ---------------------------------------------
    public static final int DESCRIPTOR_TYPE_LENGTH = 4;
    //
    // ---------------------------------------------
    // Internal members
    // ---------------------------------------------
    //
    private long descriptorType = 0;
    /**
     * Both nested TLVs stay null when the message omits them; toTlvString checks each one before
     * printing it.
     */
    private StringTLV imageUrlTLV = null;
    private StringTLV contentRatingDescription = null;

    /**
     * Only for reflection usage.
     * 
     */
    public ContentRatingDescriptorTLV() {
        this(Tag.CONTENT_RATING_DESCRIPTOR_TLV);
    } // end default constructor

    /**
     * construct ContentRatingDescriptorTLV for specific tag.
     * @param tag the tag.
     */
    public ContentRatingDescriptorTLV(Tag tag) {
        super(tag);
    } // end constructor

    /**
     * returns content rating description Text.
     * @return content rating description Text.
     */
    public StringTLV getContentRatingDescription() {
        return this.contentRatingDescription;
    } // end getContentRatingDescription()

    /**
     * returns descriptor type.
     * @return descriptor type.
     */
    public long getDescriptorType() {
        return this.descriptorType;
    } // end getDescriptorType()

    /**
     * returns {@link StringTLV}.
     * @return {@link StringTLV}.
     */
    public StringTLV getImageUrlTLV() {
        return this.imageUrlTLV;
    } // end getImageUrlTLV()

    /**
     * Parses the fixed descriptor type, then two optional nested TLVs. The return value is the
     * length from super.pack, not the offset reached here.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {
        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;

        // Held in a long so the full unsigned 32-bit range fits. Nested TLVs start at byte 8 (4 +
        // DESCRIPTOR_TYPE_LENGTH).
        this.descriptorType = BinaryUtil.getUInt32(data, offset);
        offset += DESCRIPTOR_TYPE_LENGTH;

        // parsing optional TLVs
        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        // The image URL is looked up before the description, following the documented layout;
        // either one may be absent.
        this.imageUrlTLV = (StringTLV) parser.getOptionalInstance(
                Tag.IMAGE_URL_TLV);
        this.contentRatingDescription = (StringTLV) parser.getOptionalInstance(
                Tag.CONTENT_RATING_DESCRIPTION);

        return packedLength;
    } // end pack( byte[] )

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        sb.append(indentStr).append("descriptorType:         " + this.descriptorType
                + "\n");
        // Nested TLVs print one level deeper than this header.
        indent++;
        if (this.imageUrlTLV != null) {
            sb.append(indentStr).append("imageUrlTLV:        "
                    + this.imageUrlTLV.toTlvString(indent) + "\n");
        }
        if (this.contentRatingDescription != null) {
            sb.append(indentStr).append("contentRatingDescription:"
                    + this.contentRatingDescription.toTlvString(indent) + "\n");
        }
        return sb.toString();
    } // end toTlvString( int )

} // end class
