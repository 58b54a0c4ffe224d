/*
 * Reads a category summary: a 64-byte id slot followed by nested TLVs found by tag. Where the
 * nested part begins comes from getCommonTLVSize. Subclasses widen that value to fit their own
 * fixed fields in between, so the method must match each subclass's layout.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Short form of a category, as listed among the contents of its parent.
 * <pre>
 *     CategoryThinInfoTLV
 *         +--categoryId               + // String(64)
 *         +--categoryNameTLV          + // StringTLV PRODUCT_NAME_TLV
 *         +--categoryDescriptionTLV   + // StringTLV PRODUCT_SHORT_DESCRIPTION_TLV / optional
 *         +--imageUrlTLV              + // StringTLV IMAGE_URL_TLV / optional
 *         +--spNameTLV                + // StringTLV SP_NAME_TLV / optional
 * </pre>
 */
public class CategoryThinInfoTLV extends TLV {

    /**
     * Width of the NUL-padded id slot; an id that fills all 64 bytes has no terminating NUL.
     */
    public static final int CATEGORY_ID_LENGTH = 64;

    private String categoryId;
    private StringTLV categoryNameTLV;
    private StringTLV categoryDescriptionTLV;
    private StringTLV imageUrlTLV;
    private StringTLV spNameTLV;

    public CategoryThinInfoTLV() {
        this(Tag.CATEGORY_THIN_INFO_TLV);
    }

    public CategoryThinInfoTLV(Tag tag) {
        super(tag);
    }

    public String getCategoryId() {
        return categoryId;
    }

    public StringTLV getCategoryNameTLV() {
        return categoryNameTLV;
    }

    public StringTLV getCategoryDescriptionTLV() {
        return categoryDescriptionTLV;
    }

    public StringTLV getImageUrlTLV() {
        return imageUrlTLV;
    }

    public StringTLV getSpName() {
        return spNameTLV;
    }

    /**
     * @return the size of the fixed fields, where the nested TLVs begin.
     */
    protected int getCommonTLVSize() {
        // Gives 4 + 64 = 68 here; CategoryInfoTLV adds 8 for its counts.
        return HEADER_SIZE + CATEGORY_ID_LENGTH;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        // The id stops at the first NUL in the slot, so "abc" followed by 61 NULs reads as "abc".
        categoryId = createString(byteBuf, HEADER_SIZE, CATEGORY_ID_LENGTH);
        TLVParser parser = new TLVParser(byteBuf, getCommonTLVSize(), protocolVersion);
        // The name is carried under PRODUCT_NAME_TLV and is the only required entry; an absent
        // description, image URL or SP name stays null.
        categoryNameTLV = (StringTLV) parser.getInstance(Tag.PRODUCT_NAME_TLV);
        categoryDescriptionTLV = (StringTLV) parser.getOptionalInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV);
        imageUrlTLV = (StringTLV) parser.getOptionalInstance(Tag.IMAGE_URL_TLV);
        spNameTLV = (StringTLV) parser.getOptionalInstance(Tag.SP_NAME_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        sb.append(super.getIndentStr(indent)).append("categoryId:  " + categoryId + "\n");
        // Nested entries print in a fixed order, one level deeper than the id, and absent ones are
        // skipped.
        for (TLV tlv : new TLV[] {categoryNameTLV, categoryDescriptionTLV, imageUrlTLV, spNameTLV}) {
            if (tlv != null) {
                sb.append(tlv.toTlvString(indent + 1));
            }
        }
        return sb.toString();
    }
}
