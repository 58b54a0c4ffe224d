/*
 * Reads two UINT32 numbers at bytes 4 and 8, then parses everything from byte 12 on as nested TLVs
 * and keeps only an optional title.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * The comic part of a product or SKU.
 * <pre>
 *     ComicsInfoTLV
 *         +--volumeNumber   + // UINT32
 *         +--pageCount      + // UINT32
 *         +--titleNameTLV   + // StringTLV TITLE_NAME / optional
 * </pre>
 */
public class ComicsInfoTLV extends TLV {

    public static final int NUMBER_LENGTH = 4;

    private long volumeNumber;
    private long pageCount;
    private StringTLV titleNameTLV;

    public ComicsInfoTLV() {
        this(Tag.COMIC_INFO_TLV);
    }

    public ComicsInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        volumeNumber = BinaryUtil.getUInt32(byteBuf, HEADER_SIZE);
        pageCount = BinaryUtil.getUInt32(byteBuf, HEADER_SIZE + NUMBER_LENGTH);
        // Nesting starts at 4 + 2 * 4 = 12. Every nested TLV there is parsed, so a malformed one
        // still fails pack, even though only TITLE_NAME is looked up.
        TLVParser parser = new TLVParser(byteBuf, HEADER_SIZE + 2 * NUMBER_LENGTH, protocolVersion);
        titleNameTLV = (StringTLV) parser.getOptionalInstance(Tag.TITLE_NAME);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        sb.append(super.getIndentStr(indent)).append("volumeNumber:  " + volumeNumber + "\n");
        sb.append(super.getIndentStr(indent)).append("pageCount:     " + pageCount + "\n");
        // The title is the only field that may be null after pack, so it is the only one checked.
        if (titleNameTLV != null) {
            sb.append(titleNameTLV.toTlvString(indent + 1));
        }
        return sb.toString();
    }
}
