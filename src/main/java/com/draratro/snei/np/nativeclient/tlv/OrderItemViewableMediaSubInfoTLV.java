package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Order item viewable media sub info TLV
 *
 */
public class OrderItemViewableMediaSubInfoTLV extends TLV {

    /**
     * salesType length
     */
    public static final int SALES_TYPE_LENGTH = 4;

    /**
     * video skuType length
     */
    public static final int VIDEO_SKU_TYPE_LENGTH = 4;

    /**
     * video type length
     */
    public static final int VIDEO_TYPE_LENGTH = 4;

    /**
     * comic Info
     */
    private ComicsInfoTLV comicInfo;

    /**
     * videoType
     */
    private long videoType = 0L;

    /**
     * videoSkuType
     */
    private long videoSkuType = 0L;

    /**
     * salesType
     */
    private long salesType = 0L;

    /**
     * tvInfo
     */
    private TvInfoTLV tvInfo = null;

    /**
     * productionCompany
     */
    private StringTLV productionCompany = null;

    /**
     * Constructor
     *
     * @param tag
     *            TLV tag
     */
    public OrderItemViewableMediaSubInfoTLV(final Tag tag) {
        // This is the only constructor, so the caller must always supply the tag.
        super(tag);
    }

    /**
     * comicInfo
     *
     * @return comicInfo TLV
     */
    public ComicsInfoTLV getComicInfo() {
        return comicInfo;
    }

    /**
     * get production company
     *
     * @return production company
     */
    public StringTLV getProductionCompany() {
        return productionCompany;
    }

    /**
     * getSalesType
     *
     * @return salesType
     */
    public long getSalesType() {
        return salesType;
    }

    /**
     * get tv info
     *
     * @return tv info
     */
    public TvInfoTLV getTvInfo() {
        return tvInfo;
    }

    /**
     * getVideoSkuType
     *
     * @return videoSkuType
     */
    public long getVideoSkuType() {
        return videoSkuType;
    }

    /**
     * getVideoType
     *
     * @return videoType
     */
    public long getVideoType() {
        return videoType;
    }

    /**
     * whether comics or not
     *
     * @return always false
     */
    public boolean isComics() {
        return false;
    }

    /**
     * whether video/movie or not
     *
     * @return always false
     */
    public boolean isVideo() {
        // This returns false here, so toTlvString labels videoType and videoSkuType as reserved.
        return false;
    }

    /**
     * @see com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     * @return value returned by TLV#pack
     */
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        int result = super.pack(bytes);
        // fields follow the TLV header
        int index = 4;

        // After the 4-byte header, videoType is at 4, videoSkuType at 8 and salesType at 12. Each
        // is an unsigned 32-bit value kept in a long, so the nested TLVs start at 16.
        videoType = BinaryUtil.getUInt32(bytes, index);

        index += VIDEO_TYPE_LENGTH;
        videoSkuType = BinaryUtil.getUInt32(bytes, index);

        index += VIDEO_SKU_TYPE_LENGTH;
        salesType = BinaryUtil.getUInt32(bytes, index);

        index += SALES_TYPE_LENGTH;
        // The nested order is tvInfo, comicInfo, then productionCompany. The first two are
        // optional and stay null when absent; productionCompany must be present.
        TLVParser parser = new TLVParser(bytes, index,
                super.protocolVersion);
        tvInfo = (TvInfoTLV) parser.getOptionalInstance(Tag.TV_INFO_TLV);
        comicInfo = (ComicsInfoTLV) parser
                .getOptionalInstance(Tag.COMIC_INFO_TLV);
        productionCompany = (StringTLV) parser
                .getInstance(Tag.PRODUCTION_COMPANY_TLV);
        return result;
    }

    /**
     * productionCompany
     *
     * @param productionCompany
     *            production company
     */
    public void setProductionCompany(final StringTLV productionCompany) {
        this.productionCompany = productionCompany;
    }

    /**
     * salesType
     *
     * @param salesType
     *            sales type
     */
    public void setSalesType(final long salesType) {
        this.salesType = salesType;
    }

    /**
     * tvInfo
     *
     * @param tvInfo
     *            tv info
     */
    public void setTvInfo(final TvInfoTLV tvInfo) {
        this.tvInfo = tvInfo;
    }

    /**
     * videoSkuType
     *
     * @param videoSkuType
     *            video sku type
     */
    public void setVideoSkuType(final long videoSkuType) {
        this.videoSkuType = videoSkuType;
    }

    /**
     * videoType
     *
     * @param videoType
     *            video type
     */
    public void setVideoType(final long videoType) {
        this.videoType = videoType;
    }

    /**
     * String representation of OrderItemViewableMediaSubInfoTLV
     *
     * @return String representation of OrderItemViewableMediaSubInfoTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);

        sb.append(indent);
        // The value is printed either way; only the label depends on isVideo.
        if (this.isVideo()) {
            sb.append("videoContentType    "
                    + videoType + "\n");
        } else {
            sb.append("reserved(0):        "
                    + videoType + "\n");
        }
        sb.append(indent);
        if (this.isVideo()) {
            sb.append("videoSkuType(bitmask): "
                    + videoSkuType + "\n");
        } else {
            sb.append("reserved(0):           "
                    + videoSkuType + "\n");
        }
        sb.append(indent).append(
                "salesType:          "
                        + salesType + "\n");
        sb.append(indent);
        // Nested members are rendered one level below this TLV, and tvInfo and comicInfo are
        // printed only when pack found them.
        int l = level + 1;
        if (tvInfo != null) {
            sb.append("tvInfo:             "
                    + tvInfo.toTlvString(l) + "\n");
        }
        if (comicInfo != null) {
            sb.append("comicInfo:          "
                    + comicInfo.toTlvString(l) + "\n");
        }
        // Call this only after pack, because productionCompany is dereferenced here.
        sb.append(indent).append(
                "productionCompany:  "
                        + productionCompany.toTlvString(l) + "\n");
        return sb.toString();
    }

}
