package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * ProductThinInfoTLV
 *
 */
public class ProductThinInfoTLV extends TLV {
    public static final int PRODUCT_TYPE_LENGTH = 4;
    private long productType = 0;
    private VideoProductThinInfoTLV videoProductThinInfo = null;
    private GameProductThinInfoTLV gameProductThinInfo = null;
    private ComicProductThinInfoTLV comicProductThinInfo = null;
    /**
     * This stays null unless pack found a search score under a protocol version that supports it.
     */
    private UInt32TLV searchScore = null;

    public ProductThinInfoTLV() {
        this(Tag.PRODUCT_THIN_INFO_TLV);
    }

    /**
     * Constructor
     *
     */
    public ProductThinInfoTLV(final Tag tag) {
        super(tag);
    }

    /**
     * comic info getter
     *
     * @return ComicProductThinInfoTLV if it has its value, otherwise null
     */
    public ComicProductThinInfoTLV getComicProductThinInfo() {
        return comicProductThinInfo;
    }

    /**
     * game info getter
     *
     * @return GameProductThinInfoTLV if it has its value, otherwise null
     */
    public GameProductThinInfoTLV getGameProductThinInfo() {
        return gameProductThinInfo;
    }

    /**
     * product type getter
     *
     * @return product type
     */
    public long getProductType() {
        return productType;
    }

    /**
     * search score getter
     *
     * @return search score if it has its value, otherwise null
     */
    public UInt32TLV getSearchScore() {
        return searchScore;
    }

    /**
     * VideoProductThinInfoTLV getter
     *
     * @return VideoProductThinInfoTLV if it has its value, otherwise null
     */
    public VideoProductThinInfoTLV getVideoProductThinInfo() {
        return videoProductThinInfo;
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

        // productType is an unsigned 32-bit value at offset 4, kept in a long. The nested TLVs
        // start at 8.
        this.productType = BinaryUtil.getUInt32(bytes, index);

        index += PRODUCT_TYPE_LENGTH;
        TLVParser parser = new TLVParser(bytes, index,
                super.protocolVersion);
        // The optional members are looked up in wire order: video, game, comic, then search score.
        // Each one stays null when absent.
        videoProductThinInfo = (VideoProductThinInfoTLV) parser
                .getOptionalInstance(Tag.VIDEO_PRODUCT_THIN_INFO_TLV);
        gameProductThinInfo = (GameProductThinInfoTLV) parser
                .getOptionalInstance(Tag.GAME_PRODUCT_THIN_INFO_TLV);
        comicProductThinInfo = (ComicProductThinInfoTLV) parser
                .getOptionalInstance(Tag.COMIC_PRODUCT_THIN_INFO_TLV);
        // searchScore is looked up only when protocol version 12 is supported. Otherwise it is not
        // consumed and remains null.
        if (super.isSupportedVersion(12)) {
            searchScore = (UInt32TLV) parser
                    .getOptionalInstance(Tag.SEARCH_SCORE_TLV);
        }
        return result;
    }

    /**
     * String representation
     *
     * @return String representation of ProductThinInfoTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);
        int l = level + 1;

        sb.append(indent);
        sb.append("productType:         "
                + productType + "\n");
        sb.append(indent);

        // Members are printed in the same order as they are parsed, and absent ones are skipped.
        if (videoProductThinInfo != null) {
            sb.append("videoProductThinInfo "
                    + videoProductThinInfo.toTlvString(l) + "\n");
        }
        if (gameProductThinInfo != null) {
            sb.append("gameProductThinInfo "
                    + gameProductThinInfo.toTlvString(l) + "\n");
        }
        if (comicProductThinInfo != null) {
            sb.append("comicProductThinInfo "
                    + comicProductThinInfo.toTlvString(l) + "\n");
        }
        if (searchScore != null) {
            sb.append("searchScore "
                    + searchScore.toTlvString(l) + "\n");
        }
        return sb.toString();
    }
}
