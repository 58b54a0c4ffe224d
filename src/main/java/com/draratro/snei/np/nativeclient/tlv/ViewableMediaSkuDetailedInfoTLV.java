/*
 * Extends the SKU info record with detailed-only nested TLVs: product name, image URL, spName,
 * production company, and TV or comic info. pack first lets ViewableMediaSkuInfoTLV parse
 * everything it handles. It then starts a second TLVParser at the same offset, the end of the
 * common fields, and picks out these entries. isDetailedInfo reports true for this type.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Video SKU And Comic SKU Detailed Information TLV
 *
 */
public class ViewableMediaSkuDetailedInfoTLV extends ViewableMediaSkuInfoTLV {
    /**
     * The four string TLVs are filled with getInstance. tvInfo or comicInfo is filled only on the
     * branch isVideo selects.
     */
    private StringTLV productNameTLV = null;
    private StringTLV imageUrlTLV = null;
    private StringTLV spNameTLV = null;
    private StringTLV productionCompany = null;
    private TvInfoTLV tvInfo = null;
    private ComicsInfoTLV comicInfo = null;

    /** Constructor */
    public ViewableMediaSkuDetailedInfoTLV(Tag tag) {
        super(tag);
    }

    public ComicsInfoTLV getComicInfo() {
        return comicInfo;
    }

    public StringTLV getImageUrlTLV() {
        return imageUrlTLV;
    }

    // Getter

    public StringTLV getProductNameTLV() {
        return productNameTLV;
    }

    public StringTLV getProductionCompany() {
        return productionCompany;
    }

    public StringTLV getSpNameTLV() {
        return spNameTLV;
    }

    public TvInfoTLV getTvInfo() {
        return tvInfo;
    }

    @Override
    public boolean isDetailedInfo() {
        // Always true here, marking the detailed variant.
        return true;
    }

    @Override
    public int pack(byte[] buf) throws NativeClientException {
        // offset holds the parent's return value and is returned unchanged; it is not used as the
        // parse start.
        int offset = super.pack(buf);

        int commonSize = super.getCommonTLVSize(); // Parse from the end of the common fields.

        // The parse starts at getCommonTLVSize rather than where the parent's parser stopped, so
        // the nested area is scanned again from its beginning.
        TLVParser parser = new TLVParser(buf, commonSize, protocolVersion);

        // The four entries are requested in this order: name, image URL, spName, production
        // company.
        this.productNameTLV = (StringTLV) parser.getInstance(Tag.PRODUCT_NAME_TLV);
        this.imageUrlTLV = (StringTLV) parser.getInstance(Tag.IMAGE_URL_TLV);
        this.spNameTLV = (StringTLV) parser.getInstance(Tag.SP_NAME_TLV);
        this.productionCompany = (StringTLV) parser.getInstance(Tag.PRODUCTION_COMPANY_TLV);

        // Only the info TLV matching isVideo is requested, as an optional entry.
        if (isVideo()) {
            tvInfo = (TvInfoTLV) parser.getOptionalInstance(Tag.TV_INFO_TLV);
        } else {
            comicInfo = (ComicsInfoTLV) parser.getOptionalInstance(Tag.COMIC_INFO_TLV);
        }

        return offset;
    }

    @Override
    public String toTlvString(int indentLevel) {
        StringBuilder sb = super.toTlvHeaderString(indentLevel);
        String indentStr = super.getIndentStr(indentLevel);

        // The parent's full dump follows the header, and the detailed fields come after it.
        sb.append(super.toTlvString(indentLevel));

        indentLevel++;
        // These lines assume pack has filled the fields and print one level deeper than
        // indentLevel.
        sb.append(indentStr).append("productNameTLV:      " + this.productNameTLV.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("imageUrlTLV:         " + this.imageUrlTLV.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("spNameTLV:           " + this.spNameTLV.toTlvString(indentLevel) + "\n");
        sb.append(indentStr).append("productionCompany:   " + productionCompany.toTlvString(indentLevel) + "\n");

        if (tvInfo != null) {
            sb.append(indentStr).append("tvInfoTLV:           " + tvInfo.toTlvString(indentLevel) + "\n");
        }
        if (comicInfo != null) {
            sb.append(indentStr).append("comicInfoTLV:        " + comicInfo.toTlvString(indentLevel) + "\n");
        }

        return sb.toString();
    }
}
