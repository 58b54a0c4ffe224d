/*
 * Reads a product's thin record from a byte buffer: a fixed block of fields after a 4-byte header,
 * then nested TLVs pulled out through a TLVParser. The fixed block grows with the protocol
 * version. pack fills the fields and must run before the getters or toTlvString see parsed data;
 * until then the fields keep their initial values. isVideo and isComics return false here, so a
 * subclass that overrides isVideo picks the video branch (preview URL, video SKU and TV info) over
 * the comic branch (comic SKU and comic info). getCommonTLVSize computes the same offset that pack
 * reaches after the fixed block, so the two must change together.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.List;

public class ViewableMediaProductThinInfoTLV extends TLV {
    /**
     * Field widths in bytes, in the order pack reads them. Each width moves pack's running offset
     * and is summed by getCommonTLVSize.
     */
    public static final int PRODUCT_ID_LENGTH = 49;
    public static final int COUNT_OF_SKU_LENGTH = 4;
    public static final int RELEASE_DATE_LENGTH = 8;
    public static final int ORIGINAL_RELEASE_YEAR_LENGTH = 4;
    public static final int VIDEO_TYPE_LENGTH = 4;

    // [PROTOCOL 4]
    public static final int VIDEO_FORMAT_TYPE_LENGTH = 4;

    // [PROTOCOL 8]
    public static final int APPLICABLE_REWARD_FLAG_LENGTH = 4;

    // [PROTOCOL 15]
    public static final int PREORDER_FLAG_LENGTH = 4;

    private String productId = null;
    private long countOfSku = 0;
    private long releaseDate = 0;
    private long originalReleaseYear = 0;
    /**
     * Read from the VIDEO_TYPE_LENGTH slot. toTlvString labels it videoContentType for video and
     * comicType otherwise.
     */
    private long mediaType = 0;
    /**
     * Keeps its default 0 unless isSupportedVersion(4) held when pack ran.
     */
    private long videoFormatType;
    /**
     * Keeps its default 0 unless isSupportedVersion(8) held when pack ran.
     */
    private long applicableRewardFlag;

    // [PROTOCOL 15]
    private long preorderFlag = -1;

    /**
     * The four name and URL TLVs are requested with getInstance. The entries further down are
     * filled only on one branch or only when a matching entry is found.
     */
    private StringTLV productName = null;
    private StringTLV productShortDescription = null;
    private StringTLV imageUrlTLV = null;
    private StringTLV spNameTLV = null;
    private StringTLV previewUrlTLV = null;
    /**
     * Set from a LIST entry whose inner tag is PREVIEW_URL_TLV. It stays null otherwise, and a
     * later list with the same inner tag replaces an earlier one.
     */
    private ListTLV previewUrlList = null;
    private ListTLV contentRatingInfoList = null;
    /**
     * Only one member of each video/comic pair is assigned in pack, chosen by isVideo; the other
     * stays null.
     */
    private ComicSkuThinInfoTLV comicSkuThinInfo = null;
    private VideoSkuThinInfoTLV videoSkuThinInfo = null;
    private StringTLV productionCompany = null;
    private TvInfoTLV tvInfo = null;
    private ComicsInfoTLV comicInfo = null;

    /** Constructor */
    public ViewableMediaProductThinInfoTLV(Tag tag) {
        super(tag);
    }

    /**
     * Returning false sends pack and toTlvString down the comic branch unless a subclass overrides
     * this.
     */
    public boolean isVideo(){
        // Override by Derived Class.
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
    public long getApplicableRewardFlag() {
        return applicableRewardFlag;
    }

    public ComicsInfoTLV getComicInfo() {
        return comicInfo;
    }

    public ComicSkuThinInfoTLV getComicSkuThinInfo() {
        return comicSkuThinInfo;
    }

    /**
     * Header plus the always-present fields gives 4+49+4+8+4+4 = 73 bytes. When isSupportedVersion
     * holds for 4, 8 and 15, each adds 4, giving 85.
     */
    public int getCommonTLVSize() {
        // 4 bytes of common TLV header before the fixed fields
        int totalLen = 4 + PRODUCT_ID_LENGTH + COUNT_OF_SKU_LENGTH +
                RELEASE_DATE_LENGTH + ORIGINAL_RELEASE_YEAR_LENGTH +
                VIDEO_TYPE_LENGTH;

        if ( super.isSupportedVersion(4)){
            totalLen += VIDEO_FORMAT_TYPE_LENGTH;
        }

        if ( super.isSupportedVersion(8)){
            totalLen += APPLICABLE_REWARD_FLAG_LENGTH;
        }

        // [PROTOCOL 15]
        if ( super.isSupportedVersion(15)){
            totalLen += PREORDER_FLAG_LENGTH;
        }

        return totalLen;
    }

    public ListTLV getContentRatingInfoList() {
        return contentRatingInfoList;
    }

    public long getCountOfSku() {
        return countOfSku;
    }

    public StringTLV getImageUrlTLV() {
        return imageUrlTLV;
    }

    public long getMediaType() {
        return mediaType;
    }

    public long getOriginalReleaseYear() {
        return originalReleaseYear;
    }


    // [PROTOCOL 15]
    public long getPreorderFlag() {
        return preorderFlag;
    }

    public ListTLV getPreviewUrlList() {
        return previewUrlList;
    }

    public StringTLV getPreviewUrlTLV() {
        return previewUrlTLV;
    }

    public String getProductId() {
        return productId;
    }

    public StringTLV getProductName() {
        return productName;
    }

    public StringTLV getProductShortDescription() {
        return productShortDescription;
    }

    public StringTLV getProductionCompanyTLV() {
        return productionCompany;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public StringTLV getSpNameTLV() {
        return spNameTLV;
    }

    public TvInfoTLV getTvInfoTLV() {
        return tvInfo;
    }

    public long getVideoFormatType() {
        return videoFormatType;
    }

    public VideoSkuThinInfoTLV getVideoSkuThinInfo() {
        return videoSkuThinInfo;
    }

    @Override
    public int pack(byte[] buf) throws NativeClientException {
        // The value super.pack returns is what this method returns. The field reads below do not
        // change it.
        int packedLength = super.pack(buf);
        // Fixed fields start right after the common TLV header.
        int offset = 4;
        // The product id is a PRODUCT_ID_LENGTH-byte slot starting at offset 4. The offset then
        // advances past each field in wire order, so reordering these reads shifts every later
        // field.
        this.productId = createString(buf, offset, PRODUCT_ID_LENGTH);
        offset += PRODUCT_ID_LENGTH;
        this.countOfSku = BinaryUtil.getUInt32(buf, offset);
        offset += COUNT_OF_SKU_LENGTH;
        // releaseDate spans 8 bytes read with getTimestamp, unlike the 4-byte getUInt32 fields
        // around it.
        this.releaseDate = BinaryUtil.getTimestamp(buf, offset);
        offset += RELEASE_DATE_LENGTH;
        this.originalReleaseYear = BinaryUtil.getUInt32(buf, offset);
        offset += ORIGINAL_RELEASE_YEAR_LENGTH;
        this.mediaType = BinaryUtil.getUInt32(buf, offset);
        offset += VIDEO_TYPE_LENGTH;

        // [PROTOCOL 4]
        if (super.isSupportedVersion(4)) {
            // A version-gated field is read and skipped only when supported. For an older protocol
            // the offset stays put, so the nested TLVs start 4 bytes earlier.
            this.videoFormatType = BinaryUtil.getUInt32(buf, offset);
            offset += VIDEO_FORMAT_TYPE_LENGTH;
        }

        // [PROTOCOL 8]
        if (super.isSupportedVersion(8)) {
            this.applicableRewardFlag = BinaryUtil.getUInt32(buf, offset);
            offset += APPLICABLE_REWARD_FLAG_LENGTH;
        }

        // [PROTOCOL 15]
        if (super.isSupportedVersion(15)) {
            // Without version 15 support, preorderFlag keeps its initial -1.
            this.preorderFlag = BinaryUtil.getUInt32(buf, offset);
            offset += PREORDER_FLAG_LENGTH;
        }

        // The parser starts where the fixed block ends, the same value getCommonTLVSize returns.
        TLVParser parser = new TLVParser(buf, offset, protocolVersion);

        // These four are requested in this order for both media kinds. The entries further down
        // use getOptionalInstance.
        productName = (StringTLV) parser.getInstance(Tag.PRODUCT_NAME_TLV);
        productShortDescription = (StringTLV) parser.getInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV);
        imageUrlTLV = (StringTLV) parser.getInstance(Tag.IMAGE_URL_TLV);
        spNameTLV = (StringTLV) parser.getInstance(Tag.SP_NAME_TLV);

        // PreviewURL
        if (isVideo()) {
            // A single preview URL TLV is read only for video. Comics carry preview URLs in a LIST
            // instead.
            this.previewUrlTLV = (StringTLV) parser.getInstance(Tag.PREVIEW_URL_TLV);
        }

        // contentRatingInfo
        // previewURLList for Comic
        List<ListTLV> list = (List<ListTLV>) (List) parser.getInstances(Tag.LIST);
        // Each LIST is routed by its inner tag. A list with any other inner tag is ignored, and a
        // repeated tag keeps the last one.
        for (ListTLV item : list) {
            if (item.getInnerTag() == Tag.CONTENT_RATING_INFO_TLV) {
                this.contentRatingInfoList = item;
            } else if (item.getInnerTag() == Tag.PREVIEW_URL_TLV) {
                this.previewUrlList = item;
            }
        }

        // Video SKU ThinInfo, Comic SKU ThinInfo
        if (isVideo()) {
            // Only the SKU thin info matching isVideo is requested, and getOptionalInstance is
            // used for it, so the field may remain null.
            videoSkuThinInfo = (VideoSkuThinInfoTLV) parser.getOptionalInstance(Tag.VIDEO_SKU_THIN_INFO_TLV);
        } else {
            comicSkuThinInfo = (ComicSkuThinInfoTLV) parser.getOptionalInstance(Tag.COMIC_SKU_THIN_INFO_TLV);
        }

        // The production company is requested after the SKU thin info, between it and the TV or
        // comic info.
        productionCompany = (StringTLV) parser.getInstance(Tag.PRODUCTION_COMPANY_TLV);

        // tvInfoTLV, comicInfoTLV
        if (isVideo()) {
            // TV info for video and comic info otherwise are optional, so the unused field and
            // possibly the requested one stay null.
            tvInfo = (TvInfoTLV) parser.getOptionalInstance(Tag.TV_INFO_TLV);
        } else {
            comicInfo = (ComicsInfoTLV) parser.getOptionalInstance(Tag.COMIC_INFO_TLV);
        }

        return packedLength;
    }

    @Override
    public String toTlvString(int indentLevel) {
        StringBuilder sb = super.toTlvHeaderString(indentLevel);
        String indentStr = super.getIndentStr(indentLevel);
        // Raised once so that nested TLVs print one level below this header. The LIST entries go
        // one level further with indentLevel + 1.
        indentLevel++;

        sb.append(indentStr).append("productId:           " + productId + "\n");
        sb.append(indentStr).append("countOfSku:          " + countOfSku + "\n");
        sb.append(indentStr).append("releaseDate:         " + releaseDate + "\n");
        sb.append(indentStr).append("originalReleaseYear: " + originalReleaseYear + "\n");
        if (isVideo()) {
            sb.append(indentStr).append("videoContentType:    " + mediaType + "\n");
        } else {
            sb.append(indentStr).append("comicType:           " + mediaType + "\n");
        }

        // For a non-video record this prints a literal 0 labelled reserved, not the stored
        // videoFormatType.
        if ( super.isSupportedVersion(4) ){
            if (isVideo()) {
                // Protocol Version 4 or later & Video
                sb.append(indentStr).append("videoFormatType:         " + videoFormatType + "\n");
            }else{
                // Protocol Version 4 or later & Comic
                sb.append(indentStr).append("reserved(0):         " + 0 + "\n");
            }
        }

        // Applicable Reward Flag
        if (super.isSupportedVersion(8)) {
            // The reward flag is printed in hexadecimal with a 0x prefix.
            sb.append(indentStr).append("applicableRewardFlag:" + "0x" + Long.toHexString(applicableRewardFlag) + "\n");
        }

        // [PROTOCOL 15]
        // preorderFlag
        if (super.isSupportedVersion(15)) {
            sb.append(indentStr).append("preorderFlag: " + preorderFlag + "\n");
        }

        // These four calls assume pack has filled the fields.
        sb.append(indentStr).append("productName:         " + productName.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("productShortDescription:" + productShortDescription.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("imageUrlTLV:         " + imageUrlTLV.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("spNameTLV:           " + spNameTLV.toTlvString(indentLevel) + "\n");
        // This indent is the prefix for the previewUrlTLV line, which appends none of its own.
        sb.append(indentStr);

        // Preview URL
        if ( isVideo() ){
            sb.append("previewUrlTLV:       " + previewUrlTLV.toTlvString(indentLevel) + "\n");

        }else if ( previewUrlList != null ){
            // The preview URL list is printed only for non-video records and only when pack found
            // one.
            sb.append(indentStr).append("previewURLList      :" + previewUrlList.toTlvString(indentLevel + 1) + "\n");
        }

        // Content Rating Information
        if (contentRatingInfoList != null) {
            sb.append(indentStr).append("contentRatingInfoList:" + contentRatingInfoList.toTlvString(indentLevel + 1) + "\n");
        }

        // thin information for video or comic
        if (videoSkuThinInfo != null) {
            // At most one of the two SKU thin info objects is non-null after pack, so normally one
            // line or none prints.
            sb.append(indentStr).append("videoSkuThinInfo:    " + videoSkuThinInfo.toTlvString(indentLevel + 1) + "\n");
        }
        if (comicSkuThinInfo != null) {
            sb.append(indentStr).append("comicSkuThinInfo:    " + comicSkuThinInfo.toTlvString(indentLevel + 1) + "\n");
        }

        sb.append(indentStr).append("productionCompany:   " + productionCompany.toTlvString(indentLevel) + "\n");

        // TV and comic info lines are appended without an indent prefix.
        if (tvInfo != null) {
            sb.append("tvInfo:             " + tvInfo.toTlvString(indentLevel) + "\n");
        }
        if (comicInfo != null) {
            sb.append("comicInfo:          " + comicInfo.toTlvString(indentLevel) + "\n");
        }

        return sb.toString();
    }
}
