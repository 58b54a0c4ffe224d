/*
 * Adds SKU-level nested TLVs on top of ViewableMediaSkuThinInfoTLV: a product id TLV, an optional
 * content link URL and resolution, and LIST entries. The LIST entries are sorted by inner tag into
 * audio, subtitle, reward, and video or comic entitlement lists. pack lets the parent read first,
 * then starts a fresh TLVParser at super.getCommonTLVSize() and returns the parent's result
 * unchanged. toTlvString appends the parent's dump and then these fields.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.util.List;

public class ViewableMediaSkuInfoTLV extends ViewableMediaSkuThinInfoTLV {
    /**
     * productIdTLV is requested with getInstance; the content link and resolution TLVs are
     * optional and may stay null.
     */
    private StringTLV productIdTLV = null;
    private StringTLV contentLinkUrlTLV = null;
    private StringTLV resolutionTLV = null;
    private ListTLV audioLanguageList = null;
    private ListTLV subtitleLanguageList = null;
    /**
     * Defaults to null and is set only when a LIST with inner tag REWARD_INFO_TLV is found.
     */
    private ListTLV rewardInfoList;
    private ListTLV videoSkuEntitlementInfoList = null;
    private ListTLV comicsSkuEntitlementInfoList = null;

    /** Constructor */
    public ViewableMediaSkuInfoTLV(Tag tag) {
        super(tag);
    }

    public ListTLV getAudioLanguageList() {
        return audioLanguageList;
    }

    public ListTLV getComicsSkuEntitlementInfoList() {
        return comicsSkuEntitlementInfoList;
    }

    // Getter

    public StringTLV getContentLinkUrlTLV() {
        return contentLinkUrlTLV;
    }

    public StringTLV getProductIdTLV() {
        return productIdTLV;
    }

    public StringTLV getResolutionTLV() {
        return resolutionTLV;
    }

    public ListTLV getRewardList() {
        return this.rewardInfoList;
    }

    public ListTLV getSubtitleLanguageList() {
        return subtitleLanguageList;
    }

    public ListTLV getVideoSkuEntitlementInfoList() {
        return videoSkuEntitlementInfoList;
    }

    @Override
    public int pack(byte[] targetBuff) throws NativeClientException {
        int offset = super.pack(targetBuff);

        // The nested area is parsed from the end of the parent's common fields.
        int commonSize = super.getCommonTLVSize();

        TLVParser tlvParser = new TLVParser(targetBuff, commonSize, protocolVersion);

        // The product id is read in this class as a nested string TLV.
        this.productIdTLV = (StringTLV) tlvParser.getInstance(Tag.PRODUCT_ID_TLV);
        this.contentLinkUrlTLV = (StringTLV) tlvParser.getOptionalInstance(Tag.CONTENT_LINK_URL_TLV);
        this.resolutionTLV = (StringTLV) tlvParser.getOptionalInstance(Tag.RESOLUTION_TLV);

        List<ListTLV> list = (List<ListTLV>) (List) tlvParser.getInstances(Tag.LIST);

        // Any other inner tag is ignored, and a repeated inner tag keeps the last list seen.
        for (ListTLV item : list) {
            if (item.getInnerTag() == Tag.AUDIO_LANGUAGE_TLV) {
                audioLanguageList = item;
            } else if (item.getInnerTag() == Tag.SUBTITLE_LANGUAGE_TLV) {
                subtitleLanguageList = item;
            } else if (item.getInnerTag() == Tag.REWARD_INFO_TLV) {
                rewardInfoList = item;
            } else if (item.getInnerTag() == Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV) {
                videoSkuEntitlementInfoList = item;
            } else if (item.getInnerTag() == Tag.COMIC_SKU_ENTITLEMENT_INFO_TLV) {
                comicsSkuEntitlementInfoList = item;
            }
        }

        // The parent's pack result is returned unchanged; the nested parse does not affect it.
        return offset;
    }

    @Override
    public String toTlvString(int indentLevel) {
        // No header is added here. Output starts with super.toTlvString.
        StringBuilder sb = new StringBuilder();
        String indentStr = super.getIndentStr(indentLevel);

        sb.append(super.toTlvString(indentLevel));

        indentLevel++;
        // This line assumes pack has filled productIdTLV.
        sb.append(indentStr).append("productIdTLV:            " + productIdTLV.toTlvString(indentLevel) + "\n");

        if (contentLinkUrlTLV != null) {
            sb.append(indentStr).append("contentLinkUrlTLV:       " + contentLinkUrlTLV.toTlvString(indentLevel) + "\n");
        }

        if (resolutionTLV != null) {

            sb.append(indentStr).append("resolutionTLV:           " + resolutionTLV.toTlvString(indentLevel) + "\n");
        }
        // Raised a second time, so the lists print two levels below the indentLevel passed in.
        indentLevel++;
        // The audio and subtitle lists have no null check, so this relies on pack having found
        // both.
        sb.append(indentStr).append("audioLanguageList:       " + audioLanguageList.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("subtitleLanguageList:    " + subtitleLanguageList.toTlvString(indentLevel) + "\n");
        // This indent prefixes whichever optional list line prints first. Those lines add no
        // indent of their own.
        sb.append(indentStr);

        if (rewardInfoList != null) {
            sb.append("rewardInfoList: " + rewardInfoList.toTlvString(indentLevel) + "\n");
        }

        if (videoSkuEntitlementInfoList != null) {
            sb.append("videoSkuEntitlementList: " + videoSkuEntitlementInfoList.toTlvString(indentLevel) + "\n");
        }

        if (comicsSkuEntitlementInfoList != null) {
            sb.append("comicSkuEntitlementList: " + comicsSkuEntitlementInfoList.toTlvString(indentLevel) + "\n");
        }

        return sb.toString();
    }
}
