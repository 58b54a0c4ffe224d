/*
 * Decodes a pivot record. A 49-byte fixed-width ID string sits right after the 4-byte header,
 * followed by nested name and type string TLVs read through a TLVParser. toTlvString prints the ID
 * and renders both nested TLVs, so it expects pack to have filled them first.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Pivot Info TLV
 *
 */
public class PivotInfoTLV extends TLV {
    /**
     * The ID occupies bytes 4 through 52, so the parser for the nested TLVs begins at offset 4 +
     * 49 = 53.
     */
    public static final int PIVOT_ID_LENGTH = 49; // ASCII_CHAR(49)

    private String PivotId = null;
    private StringTLV pivotName = null;
    private StringTLV pivotType = null;

    public PivotInfoTLV() {
        this(Tag.PIVOT_INFO_TLV);
    }

    public PivotInfoTLV(final Tag tag) {
        super(tag);
    }

    /**
     * @return Pivot Id
     */
    public String getPivotId() {
        return PivotId;
    }

    /**
     * @return PivotName(StringTLV)
     */
    public StringTLV getPivotName() {
        return pivotName;
    }

    /**
     * @return pivot type
     */

    public StringTLV getPivotType() {
        return pivotType;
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

        PivotId = super.createString(bytes, index, PIVOT_ID_LENGTH);
        index += PIVOT_ID_LENGTH;

        TLVParser parser = new TLVParser(bytes, index, super.protocolVersion);
        // Name is requested before type, matching the order these tags are expected to follow the
        // ID.
        pivotName = (StringTLV) parser.getInstance(Tag.PIVOT_NAME_TLV);
        pivotType = (StringTLV) parser.getInstance(Tag.PIVOT_TYPE_TLV);
        return result;
    }

    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);
        int l = level + 1;

        sb.append(indent).append(
                "PivotId:        " + 
                        PivotId + "\n");
        sb.append(indent).append(
                "pivotName:        " + 
                        pivotName.toTlvString(l) + "\n");
        // The type line is rendered at level + 2, one level deeper than the name, and is appended
        // without the indent prefix.
        l++;
        sb.append(
                "pivotType:        " + 
                        pivotType.toTlvString(l) + "\n");
        l++;
        return sb.toString();
    }
}
