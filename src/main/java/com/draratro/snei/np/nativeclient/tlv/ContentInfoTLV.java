/*
 * Reads a content-type number, then the nested TLVs, and keeps whichever category summary or
 * product summary is present. The two lookups are independent and both optional, and pack does not
 * check the type number against what it finds.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * One entry of a category's contents: a sub-category or a product.
 * <pre>
 *     ContentInfoTLV
 *         +--contentType          + // UINT32, 1 = category, 2 = product
 *         +--categoryThinInfo     + // CategoryThinInfoTLV, for a category
 *         +--productThinInfo      + // ProductThinInfoTLV, for a product
 * </pre>
 */
public class ContentInfoTLV extends TLV {

    public static final int CONTENT_TYPE_LENGTH = 4;

    /**
     * Stored as read; pack accepts values other than the two documented ones.
     */
    private long contentType;
    private CategoryThinInfoTLV categoryThinInfo;
    private ProductThinInfoTLV productThinInfo;

    public ContentInfoTLV() {
        this(Tag.CONTENT_INFO_TLV);
    }

    public ContentInfoTLV(Tag tag) {
        super(tag);
    }

    public long getContentType() {
        return contentType;
    }

    public CategoryThinInfoTLV getCategoryThinInfo() {
        return categoryThinInfo;
    }

    public ProductThinInfoTLV getProductThinInfo() {
        return productThinInfo;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        contentType = BinaryUtil.getUInt32(byteBuf, HEADER_SIZE);
        // Nested TLVs start right after the 4-byte type, at byte 8.
        TLVParser parser = new TLVParser(byteBuf, HEADER_SIZE + CONTENT_TYPE_LENGTH, protocolVersion);
        // Either summary, both or neither may be found. A missing one stays null, so its getter
        // can return null whatever contentType says.
        categoryThinInfo = (CategoryThinInfoTLV) parser.getOptionalInstance(Tag.CATEGORY_THIN_INFO_TLV);
        productThinInfo = (ProductThinInfoTLV) parser.getOptionalInstance(Tag.PRODUCT_THIN_INFO_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        sb.append(super.getIndentStr(indent)).append("contentType:  " + contentType + "\n");
        // Absent summaries are left out of the printout rather than shown as null.
        if (categoryThinInfo != null) {
            sb.append(categoryThinInfo.toTlvString(indent + 1));
        }
        if (productThinInfo != null) {
            sb.append(productThinInfo.toTlvString(indent + 1));
        }
        return sb.toString();
    }
}
