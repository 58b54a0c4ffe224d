/*
 * Reads one SKU entitlement record from a byte buffer: a 4-byte header, fixed fields from content
 * id to package size, then nested TLVs through a TLVParser. pack must run before the getters or
 * toTlvString see parsed data. isVideo returns false here, so a subclass override decides whether
 * a preview URL TLV is read and how mediaLength and aspectRatio are labelled. The LIST entries are
 * sorted by inner tag into audio language, subtitle language and preview URL lists.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.List;

public class ViewableMediaSkuEntitlementInfoTLV extends TLV {

    /**
     * Field widths in bytes, in the order pack reads them. The fixed block ends at
     * 4+49+4+4+4+4+4+8 = 81, where nested parsing starts.
     */
    public static final int CONTENT_ID_LENGTH = 49;
    public static final int DRM_TYPE_LENGTH = 4;
    public static final int SALES_TYPE_LENGTH = 4;
    public static final int PLATFORM_IDS_LENGTH = 4;
    public static final int RUNTIME_LENGTH = 4;
    public static final int ASPECT_RATIO_LENGTH = 4;
    public static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH = 8;

    private String contentId = null;
    private long drmType = 0;
    private long salesType = 0;
    private long platformIds = 0;
    /**
     * The same 4-byte slot is printed as runtime for video and numberOfPage otherwise.
     */
    private long mediaLength = 0; // include runtime & number of page
    private long aspectRatio = 0;
    private long drmContentPackageSize = 0;
    private StringTLV previewUrlTLV = null;
    private StringTLV resolutionTLV = null;
    private ListTLV audioLanguageTLV = null;
    private ListTLV subtitleLanguageTLV = null;
    /**
     * No initializer, so it defaults to null until pack finds a LIST whose inner tag is
     * PREVIEW_URL_TLV.
     */
    private ListTLV previewUrlList;

    /** Constructor */
    public ViewableMediaSkuEntitlementInfoTLV(Tag targetTag) {
        super(targetTag);
    }

    /**
     * Returning false skips the preview URL TLV in pack unless a subclass overrides this.
     */
    public boolean isVideo(){
        //  Override by Derived Class.
        return false;
    }

    /**
     * Neither pack nor toTlvString consults this; only isVideo picks the branch.
     */
    public boolean isComics(){
        // Override by Derived Class.
        return false;
    }
    // Getter

    public long getAspectRatio() {
        return aspectRatio;
    }

    public ListTLV getAudioLanguageTLV() {
        return audioLanguageTLV;
    }

    public String getContentId() {
        return contentId;
    }

    public long getDrmContentPackageSize() {
        return drmContentPackageSize;
    }

    public long getDrmType() {
        return drmType;
    }

    public long getMediaLength() {
        return mediaLength;
    }

    public long getPlatformIds() {
        return platformIds;
    }

    public ListTLV getPreviewUrlList() {
        return previewUrlList;
    }

    public StringTLV getPreviewUrlTLV() {
        return previewUrlTLV;
    }

    public StringTLV getResolutionTLV() {
        return resolutionTLV;
    }

    /**
     * @note :this method is valid only if this is Video SKU info.
     */
    public long getRuntime() {
        // Returns mediaLength unchanged, so for a non-video record the value is the page count.
        return getMediaLength();
    }

    public long getSalesType() {
        return salesType;
    }

    public ListTLV getSubtitleLanguageTLV() {
        return subtitleLanguageTLV;
    }

    @Override
    public int pack(byte[] targetBuff) throws NativeClientException {
        // The return value of super.pack is what this method returns. The reads below only fill
        // fields.
        int packedLength = super.pack(targetBuff);
        // Fixed fields start right after the common TLV header.
        int offset = 4;

        // The content id is a CONTENT_ID_LENGTH-byte slot starting at offset 4. The offset then
        // advances past each field in wire order.
        this.contentId = createString(targetBuff, offset, CONTENT_ID_LENGTH);
        offset += CONTENT_ID_LENGTH;

        this.drmType = BinaryUtil.getUInt32(targetBuff, offset);
        offset += DRM_TYPE_LENGTH;

        this.salesType = BinaryUtil.getUInt32(targetBuff, offset);
        offset += SALES_TYPE_LENGTH;

        this.platformIds = BinaryUtil.getUInt32(targetBuff, offset);
        offset += PLATFORM_IDS_LENGTH;

        this.mediaLength = BinaryUtil.getUInt32(targetBuff, offset);
        offset += RUNTIME_LENGTH;

        this.aspectRatio = BinaryUtil.getUInt32(targetBuff, offset);
        offset += ASPECT_RATIO_LENGTH;

        // The package size is read as 8 bytes with getLong64, unlike the 4-byte getUInt32 fields
        // before it.
        this.drmContentPackageSize = BinaryUtil.getLong64(targetBuff, offset);
        offset += DRM_CONTENT_PACKAGE_SIZE_LENGTH;

        // offset is 81 here: the header plus every fixed field width.
        TLVParser tlvParser = new TLVParser(targetBuff, offset, protocolVersion);

        // Preview URL
        if (isVideo()) {
            // Only video records carry a single preview URL TLV ahead of the resolution.
            this.previewUrlTLV = (StringTLV) tlvParser.getInstance(Tag.PREVIEW_URL_TLV);
        }

        // With version 12 support the resolution may be absent and stays null. Otherwise
        // getInstance is used to request it.
        if (super.isSupportedVersion(12)) {
            // Protocol Version 12 or later.
            this.resolutionTLV = (StringTLV) tlvParser.getOptionalInstance(Tag.RESOLUTION_TLV);
        }else{
            // Protocol Version prior to 12.
            this.resolutionTLV = (StringTLV) tlvParser.getInstance(Tag.RESOLUTION_TLV);
        }

        // Extra Language List
        List<ListTLV> listTLVList = (List<ListTLV>) (List) tlvParser.getInstances(Tag.LIST);
        // A LIST with any other inner tag is ignored, and a repeated inner tag keeps the last one.
        for (ListTLV item : listTLVList) {
            if (item.getInnerTag() == Tag.AUDIO_LANGUAGE_TLV) {
                this.audioLanguageTLV = item;
            } else if (item.getInnerTag() == Tag.SUBTITLE_LANGUAGE_TLV) {
                this.subtitleLanguageTLV = item;
            } else if (item.getInnerTag() == Tag.PREVIEW_URL_TLV) {
                this.previewUrlList = item;
            }
        }

        // The value from super.pack is returned, not the offset reached here.
        return packedLength;
    }

    @Override
    public String toTlvString(int indentLevel) {
        // Fixed fields print at the caller's indent level. Nested TLVs are printed at raised
        // levels further down.
        StringBuilder sb = super.toTlvHeaderString(indentLevel);
        String indentStr = super.getIndentStr(indentLevel);

        sb.append(indentStr).append("contentId:            " + contentId + "\n");
        sb.append(indentStr).append("drmType:              " + drmType + "\n");
        sb.append(indentStr).append("salesType:            " + salesType + "\n");
        // platformIds is printed in hexadecimal without a prefix.
        sb.append(indentStr).append("platformIds:          " + Long.toHexString(platformIds) + "\n");

        if (isVideo()) {
            sb.append(indentStr).append("runtime:              " + mediaLength + "\n");
        } else {
            sb.append(indentStr).append("numberOfPage:         " + mediaLength + "\n");
        }

        // For non-video records the stored aspectRatio value is printed under a reserved(0) label.
        if (isVideo()) {
            sb.append(indentStr).append("aspectRatio:          " + aspectRatio + "\n");
        } else {
            sb.append(indentStr).append("reserved(0):          " + aspectRatio + "\n");
        }
        sb.append(indentStr).append("drmContentPackageSize:" + drmContentPackageSize + "\n");
        sb.append(indentStr);
        // This call assumes pack read a preview URL TLV, which happens only for video.
        if (isVideo()) {
            sb.append("previewURL            " + this.previewUrlTLV.toTlvString(indentLevel) + "\n");
        }

        // The resolution is printed only for video and only when pack found one.
        if (isVideo() && this.resolutionTLV != null) {
            sb.append(indentStr).append("resolution            " + this.resolutionTLV.toTlvString(indentLevel) + "\n");
        }

        sb.append(indentStr);
        if (audioLanguageTLV != null) {
            // indentLevel is raised only when an audio list exists. The subtitle line adds 1 on
            // its own, so with both present the subtitle prints one level deeper than the audio
            // list.
            indentLevel++;
            sb.append(indentStr).append("audioLanguage:    " + audioLanguageTLV.toTlvString(indentLevel) + "\n");
        }
        if (subtitleLanguageTLV != null) {
            sb.append(indentStr).append("subtitleLanguage: " + subtitleLanguageTLV.toTlvString(indentLevel + 1) + "\n");
        }

        return sb.toString();
    }
}
