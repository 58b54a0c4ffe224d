/*
 * Reads a cast entry whose value is only nested TLVs: a required name and an optional role. Both
 * are looked up by tag, so their order on the wire does not matter.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * A cast member of a video.
 * <pre>
 *     CastTLV
 *         +--castNameTLV    + // StringTLV CAST_NAME_TLV
 *         +--castRoleTLV    + // StringTLV CAST_ROLE_TLV
 * </pre>
 */
public class CastTLV extends TLV {

    private StringTLV castNameTLV;
    private StringTLV castRoleTLV;

    public CastTLV() {
        this(Tag.CAST_TLV);
    }

    public CastTLV(Tag tag) {
        super(tag);
    }

    public StringTLV getCastNameTLV() {
        return castNameTLV;
    }

    /**
     * Null when the role was absent.
     */
    public StringTLV getCastRoleTLV() {
        return castRoleTLV;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        TLVParser parser = new TLVParser(byteBuf, HEADER_SIZE, protocolVersion);
        // A missing name makes getInstance throw, which fails the whole pack; a missing role only
        // leaves castRoleTLV null.
        castNameTLV = (StringTLV) parser.getInstance(Tag.CAST_NAME_TLV);
        castRoleTLV = (StringTLV) parser.getOptionalInstance(Tag.CAST_ROLE_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        // Relies on a successful pack, which guarantees the name is set.
        sb.append(castNameTLV.toTlvString(indent + 1));
        if (castRoleTLV != null) {
            sb.append(castRoleTLV.toTlvString(indent + 1));
        }
        return sb.toString();
    }
}
