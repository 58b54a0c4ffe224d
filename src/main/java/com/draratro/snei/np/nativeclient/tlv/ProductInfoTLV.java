package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * ProductInfoTLV
 *
 */
public class ProductInfoTLV extends TLV {
    public static final int PRODUCT_TYPE_LENGTH = 4;
    private long productType = 0;
    private VideoProductInfoTLV videoProductInfo = null;
    private GameProductInfoTLV gameProductInfo = null;
    private ComicProductInfoTLV comicProductInfo = null;

    public ProductInfoTLV() {
        this(Tag.PRODUCT_INFO_TLV);
    }

    /**
     * Constructor
     *
     */
    public ProductInfoTLV(final Tag tag) {
        super(tag);
    }

    /**
     * comic info getter
     *
     * @return ComicProductInfo if it has its value, otherwise null
     */
    public ComicProductInfoTLV getComicProductInfo() {
        return comicProductInfo;
    }

    /**
     * game info getter
     *
     * @return GameProductInfoTLV if it has its value, otherwise null
     */
    public GameProductInfoTLV getGameProductInfo() {
        return gameProductInfo;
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
     * VideoProductInfoTLV getter
     *
     * @return VideoProductInfoTLV if it has its value, otherwise null
     */
    public VideoProductInfoTLV getVideoProductInfo() {
        return videoProductInfo;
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

        // productType is an unsigned 32-bit value at offset 4. It is kept in a long so it stays
        // non-negative, and the nested TLVs start at 8.
        this.productType = BinaryUtil.getUInt32(bytes, index);

        index += PRODUCT_TYPE_LENGTH;
        TLVParser parser = new TLVParser(bytes, index,
                super.protocolVersion);
        // Every nested product info is optional and stays null when absent, so any combination,
        // including none, is accepted. They are looked up in the order video, game, comic, which
        // must match the wire order.
        videoProductInfo = (VideoProductInfoTLV) parser
                .getOptionalInstance(Tag.VIDEO_PRODUCT_INFO_TLV);
        gameProductInfo = (GameProductInfoTLV) parser
                .getOptionalInstance(Tag.GAME_PRODUCT_INFO_TLV);
        comicProductInfo = (ComicProductInfoTLV) parser
                .getOptionalInstance(Tag.COMIC_PRODUCT_INFO_TLV);
        return result;
    }

    /**
     * String representation
     *
     * @return String representation of ProductInfoTLV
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

        // Game is printed before video here, unlike the parse order. Only members that pack found
        // are printed.
        if (gameProductInfo != null) {
            sb.append("gameProductInfo "
                    + gameProductInfo.toTlvString(l) + "\n");
        }
        if (videoProductInfo != null) {
            sb.append("videoProductInfo "
                    + videoProductInfo.toTlvString(l) + "\n");
        }
        if (comicProductInfo != null) {
            sb.append("comicProductInfo "
                    + comicProductInfo.toTlvString(l) + "\n");
        }
        return sb.toString();
    }

}
