/*
 * Base for every TLV class. pack keeps the raw buffer and validates its header, and subclasses
 * then read their fields at offsets past HEADER_SIZE. TLVParser sets the protocol version before
 * pack, so subclasses can pass it on to the parsers they create for nested TLVs. toString renders
 * the tree through toTlvString, indenting each level further.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.nio.charset.StandardCharsets;

/**
 * Base of every TLV: a 16-bit tag, a 16-bit length of the value and the value, all big-endian.
 * {@link #pack(byte[])} receives the whole TLV, header included.
 */
public abstract class TLV {

    /** Size of the tag and length fields in front of the value. */
    protected static final int HEADER_SIZE = 4;

    protected Tag tag;
    /**
     * The buffer given to pack, held by reference; getBytes returns that same array.
     */
    protected byte[] bytes;
    /**
     * Zero until setVersion is called.
     */
    protected int protocolVersion;

    public TLV(Tag tag) {
        this.tag = tag;
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setVersion(int version) {
        this.protocolVersion = version;
    }

    /**
     * Keeps the buffer and checks its header.
     * @return the length of the value.
     */
    public int pack(byte[] bytes) throws NativeClientException {
        // The buffer is stored before the check, so it stays set even when the check throws.
        this.bytes = bytes;
        return checkTagAndLength(bytes);
    }

    /**
     * Checks that the buffer holds a whole TLV of this tag whose length field matches its size.
     * @return the length of the value.
     */
    protected int checkTagAndLength(byte[] bytes) throws NativeClientException {
        if (bytes == null) {
            throw new NativeClientException("ERR_BYTE_ARRAY_IS_NULL");
        }
        if (bytes.length < HEADER_SIZE) {
            throw new NativeClientException("ERR_BYTE_ARRAY_IS_TOO_SHORT");
        }
        // An unknown code gives a null tag, which also fails this comparison.
        if (Tag.getTag(bytes) != this.tag) {
            throw new NativeClientException("ERR_TAG_MISMATCH:" + Tag.getTag(bytes) + ":" + this.tag);
        }
        // The length field must equal the buffer size minus the header. A 10-byte buffer needs a
        // length field of 6, so extra bytes and missing bytes both fail.
        int length = bytes.length - HEADER_SIZE;
        if (BinaryUtil.getUInt16(bytes, 2) != length) {
            throw new NativeClientException("ERR_LENGTH_MISMATCH:" + BinaryUtil.getUInt16(bytes, 2) + ":" + length);
        }
        return length;
    }

    /**
     * @return true when the protocol version of this TLV is at least the given one.
     */
    protected boolean isSupportedVersion(int version) {
        // With protocolVersion 3, versions 2 and 3 are supported and 4 is not.
        return version <= this.protocolVersion;
    }

    /**
     * Reads a fixed-width string slot: UTF-8 padded with NUL bytes up to width.
     */
    protected String createString(byte[] bytes, int offset, int width) throws NativeClientException {
        if (bytes == null || offset < 0 || bytes.length < offset + width) {
            throw new NativeClientException("ERR_BYTE_ARRAY_IS_TOO_SHORT");
        }
        int end = offset;
        // Stops at the first NUL or at the width, whichever comes first: width 6 over "en" and
        // four NULs gives "en", and a slot with no NUL gives all 6 bytes.
        while (end < offset + width && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }

    protected String getIndentStr(int indent) {
        StringBuilder sb = new StringBuilder();
        // Four spaces per level, so indent 2 gives eight spaces.
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }

    protected StringBuilder toTlvHeaderString(int indent) {
        StringBuilder sb = new StringBuilder();
        sb.append(getIndentStr(indent)).append("[").append(tag).append("]\n");
        return sb;
    }

    public abstract String toTlvString(int indent);

    @Override
    public String toString() {
        return toTlvString(0);
    }
}
