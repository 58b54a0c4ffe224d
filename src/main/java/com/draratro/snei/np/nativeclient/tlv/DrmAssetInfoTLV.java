package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>
 * A container TLV for extracting different kind of media content. structure of this TLV is define as follod,
 * </p>
 * <blockquote>
 *      <pre>
 *             DrmAssetInfoTLV
 *                 +--contentId        + // String
 *                 +--entitlement      + // String
 *                 +--downloadType     + // UINT32
 *                 +--platformIds      + // UINT32
 *                 +--bitRate          + // UINT32
 *                 +--DrmType          + // UINT32
 *                 +--contentUrlTLV    + // StringTLV
 *                 +--fileIdTLV        + // StringTLV
 * 
 *      </pre>
 * </blockquote>
 */
public class DrmAssetInfoTLV extends TLV {

    //
    // --------------------------------------------
    // Static Constants
    // --------------------------------------------
    //
    public static final int CONTENT_ID_LENGTH     = 49;
    /**
     * Content ID and entitlement ID each take 49 bytes regardless of their text.
     */
    public static final int ENTITLEMENT_ID_LENGTH = 49;
    public static final int DOWNLOAD_TYPE_LENGTH  = 4;
    public static final int PLATFORM_IDS_LENGTH   = 4;
    public static final int BITRATE_LENGTH        = 4;
    public static final int DRM_TYPE_LENGTH       = 4;


    //
    // --------------------------------------------
    // Instance Members
    // --------------------------------------------
    //
    private String contentId        = null;
    private String entitilementId   = null;
    private long downloadType       = 0;
    private long platformIds        = 0;
    private long bitRate            = 0;
    /**
     * Stays 0 unless isSupportedVersion(15) holds during pack.
     */
    private long drmType            = 0;
    private StringTLV contentUrlTLV = null;
    private StringTLV fileIdTLV     = null;
    

    
    /**
     * default, only for reflection usage.
     * 
     */
    public DrmAssetInfoTLV() {
        this(Tag.DRM_ASSET_INFO_TLV);
    } // end default constructor

    /**
     * constructor.
     * @param tag the tag.
     */
    public DrmAssetInfoTLV(Tag tag) {
        super(tag);
    }

    /**
     * bitrate.
     * @return bitrate.
     */
    public long getBitRate() {
        return this.bitRate;
    } // end getBitRate()

    /**
     * returns content ID.
     * @return content ID.
     */
    public String getContentId() {
        return this.contentId;
    } // end getContentId()

    /**
     * returns {@link StringTLV} instance that contains
     * the information about the network location to where the content shall be downloaded.
     * @return {@link StringTLV} instance that contains
     *         the information about the network location to where the content shall be downloaded.
     * @see StringTLV
     */
    public StringTLV getContentUrlTLV() {
        return this.contentUrlTLV;
    } // end getContentUrlTLV()

    /**
     * download type.
     * @return download type.
     */
    public long getDownloadType() {
        return this.downloadType;
    }

    /**
     * returns the DRM type of the purchased content.
     * return 0, if the DRM type is not specified.
     * @return  the DRM type of the purchased content.
     */
    public long getDrmType() {
        return this.drmType;
    }


    /**
     * returns entitlement ID.
     * @return entitlement ID.
     */
    public String getEntitilementId() {
        return this.entitilementId;
    } // end getEntitilementId()

    /**
     * returns a tlv that contains information about the file on the network.
     * @return a tlv that contains information about the file on the network.
     * @see StringTLV
     * @deprecated instead use {@link #getFileIdTLV()}.
     */
    @Deprecated
    public StringTLV getFieldTLV() {
        // Returns the same field as getFileIdTLV.
        return this.fileIdTLV;
    }
    
    /**
     * returns {@link StringTLV}.
     * @return {@link StringTLV}.
     */
    public StringTLV getFileIdTLV() {
        return this.fileIdTLV;
    } // end getFileIdTLV()

    /**
     * platform ids, this integer is a bitwise representation of the different platform identity numbers.
     * @return platform identity code. This is a bitwise integer.
     */
    public long getPlatformIds() {
        return this.platformIds;
    }

    /**
     * Reads two 49-byte strings, three 4-byte integers, and the DRM type only when
     * isSupportedVersion(15) holds. Then it reads the required content URL and file ID TLVs. The
     * return value is the length from super.pack.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {

        int packedLength = super.pack(data);
        // fixed fields start at byte 4
        int offset = 4;

        this.contentId = createString(data, offset,
                CONTENT_ID_LENGTH);
        offset += CONTENT_ID_LENGTH;

        this.entitilementId = createString(data, offset,
                ENTITLEMENT_ID_LENGTH);
        offset += ENTITLEMENT_ID_LENGTH;

        // Offsets: content ID 4..52, entitlement ID 53..101, download type 102..105, platform IDs
        // 106..109, bit rate 110..113.
        this.downloadType = BinaryUtil.getUInt32(data, offset);
        offset += DOWNLOAD_TYPE_LENGTH;

        this.platformIds = BinaryUtil.getUInt32(data, offset);
        offset += PLATFORM_IDS_LENGTH;

        this.bitRate = BinaryUtil.getUInt32(data, offset);
        offset += BITRATE_LENGTH;
        
        
        // When present, the DRM type takes bytes 114..117 and moves the nested TLVs from 114 to
        // 118. The parser offset below depends on this check matching the sender's layout.
        if (super.isSupportedVersion(15)) {
        	this.drmType = BinaryUtil.getUInt32(data, offset);
        	offset += DRM_TYPE_LENGTH;
        }

        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        // The content URL is read before the file ID, following the documented layout.
        this.contentUrlTLV = (StringTLV) parser.getInstance(Tag.CONTENT_URL_TLV);
        this.fileIdTLV = (StringTLV) parser.getInstance(
                Tag.FILE_ID_TLV);

        return packedLength;

    } // end pack( byte[] )

    @Override
    public String toTlvString(int indent) {

        // Find the header string.
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        // Incremented before the nested TLVs are printed, so they appear one level below the
        // header.
        indent++;
        sb.append(indentStr).append("contentId:          " + this.contentId + "\n");
        sb.append(indentStr)
                .append("entitilementId:          " + this.entitilementId + "\n");
        sb.append(indentStr)
                .append("downloadType:          " + this.downloadType + "\n");
        sb.append(indentStr).append("platformIds:          " + this.platformIds + "\n");
        sb.append(indentStr).append("bitRate:          " + this.bitRate + "\n");
        // Printed for every version; it shows 0 when the field was not read.
        sb.append(indentStr).append("drmType:\t\t\t" + this.drmType + "\n");
        sb.append(indentStr).append("contentUrlTLV:        "
                + this.contentUrlTLV.toTlvString(indent) + "\n");
        sb.append(indentStr).append("fieldTLV: " + this.fileIdTLV.toTlvString(indent) + "\n");

        // An indent string is appended after the last line.
        return sb.append(indentStr).toString();

    } // end toTlvString( int )

} // end class
