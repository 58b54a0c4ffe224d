/*
 * Extends the short category form with two UINT32 counts placed between the category id and the
 * nested TLVs. The superclass parses the id and the nested TLVs. This class only moves the point
 * where nesting starts and reads the counts.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * A category with the counts of what it holds.
 * <pre>
 *     CategoryInfoTLV
 *         +--categoryId              + // String(64)
 *         +--countOfProduct          + // UINT32
 *         +--countOfSubCategory      + // UINT32
 *         +--the nested TLVs of {@link CategoryThinInfoTLV}
 * </pre>
 */
public class CategoryInfoTLV extends CategoryThinInfoTLV {

    public static final int COUNT_LENGTH = 4;

    private long countOfProduct;
    private long countOfSubCategory;

    public CategoryInfoTLV() {
        this(Tag.CATEGORY_INFO_TLV);
    }

    public CategoryInfoTLV(Tag tag) {
        super(tag);
    }

    public long getCountOfProduct() {
        return countOfProduct;
    }

    public long getCountOfSubCategory() {
        return countOfSubCategory;
    }

    public StringTLV getSpNameTLV() {
        return getSpName();
    }

    @Override
    protected int getCommonTLVSize() {
        // The superclass's pack calls this override, so its parser starts at 4 + 64 + 8 = 76
        // instead of 68 and never reads the counts as a TLV header.
        return super.getCommonTLVSize() + 2 * COUNT_LENGTH;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        int offset = HEADER_SIZE + CATEGORY_ID_LENGTH;
        // The counts are read after super.pack has checked the header; they sit at bytes 68 and
        // 72.
        countOfProduct = BinaryUtil.getUInt32(byteBuf, offset);
        countOfSubCategory = BinaryUtil.getUInt32(byteBuf, offset + COUNT_LENGTH);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        // The counts print after the nested TLVs, because the superclass text already ends with
        // those.
        StringBuilder sb = new StringBuilder(super.toTlvString(indent));
        sb.append(super.getIndentStr(indent)).append("countOfProduct:      " + countOfProduct + "\n");
        sb.append(super.getIndentStr(indent)).append("countOfSubCategory:  " + countOfSubCategory + "\n");
        return sb.toString();
    }
}
