/*
 * Splits a buffer into consecutive TLVs. Each one is copied out, created through its Tag and
 * parsed at once, so building a parser parses the whole nested tree beneath it. The constructor
 * does all the work, and the lookup methods only search the resulting list, returning matches in
 * wire order. The mandatory variants turn an empty result into an exception.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the TLVs that follow each other from an offset to the end of a buffer. Each is made as
 * the class its tag names; lookups find a tag anywhere at this level, in any order, and TLVs of
 * unknown tags are skipped.
 */
public class TLVParser {

    /**
     * The known TLVs in the order they appear; filled once by the constructor.
     */
    private final List<TLV> tlvs = new ArrayList<TLV>();

    public TLVParser(byte[] buf, int offset, int protocolVersion) throws NativeClientException {
        if (buf == null) {
            throw new NativeClientException("ERR_BYTE_ARRAY_IS_NULL");
        }
        int pos = offset;
        while (pos < buf.length) {
            // Fewer than 4 remaining bytes cannot hold a tag and a length, so the remainder is
            // rejected rather than ignored.
            if (buf.length - pos < TLV.HEADER_SIZE) {
                throw new NativeClientException("ERR_TRUNCATED_TLV_HEADER:" + pos);
            }
            // The size counts the header too: a length field of 5 at pos 68 gives a size of 9, and
            // the next TLV starts at 77.
            int size = TLV.HEADER_SIZE + BinaryUtil.getUInt16(buf, pos + 2);
            if (pos + size > buf.length) {
                throw new NativeClientException("ERR_TLV_LENGTH_OVER_BUFFER:"
                        + BinaryUtil.toHexStringForDebug(buf, pos, TLV.HEADER_SIZE));
            }
            // Unknown codes give null and are skipped below, but pos still moves past them.
            Tag tag = Tag.getTag(BinaryUtil.getUInt16(buf, pos));
            if (tag != null) {
                // A slice holding exactly this TLV is needed, because TLV.checkTagAndLength
                // compares the length field with the size of the whole array.
                byte[] slice = new byte[size];
                System.arraycopy(buf, pos, slice, 0, size);
                TLV tlv = tag.newInstance();
                // Set before pack, since nested classes hand protocolVersion to the parsers they
                // create.
                tlv.setVersion(protocolVersion);
                // A failure in any nested TLV's pack propagates, so one bad entry fails the whole
                // constructor.
                tlv.pack(slice);
                tlvs.add(tlv);
            }
            pos += size;
        }
    }

    /**
     * @return the first TLV of the tag.
     * @throws NativeClientException when there is none.
     */
    public TLV getInstance(Tag tag) throws NativeClientException {
        return mandatory(getOptionalInstance(tag), tag);
    }

    /**
     * @return the first LIST or RANGE whose elements carry innerTag.
     * @throws NativeClientException when there is none.
     */
    public TLV getInstance(Tag tag, Tag innerTag) throws NativeClientException {
        return mandatory(getOptionalInstance(tag, innerTag), tag);
    }

    public TLV getOptionalInstance(Tag tag) {
        for (TLV tlv : tlvs) {
            if (tlv.getTag() == tag) {
                return tlv;
            }
        }
        return null;
    }

    public TLV getOptionalInstance(Tag tag, Tag innerTag) {
        for (TLV tlv : getOptionalInstances(tag)) {
            if (innerTagOf(tlv) == innerTag) {
                return tlv;
            }
        }
        return null;
    }

    /**
     * @return every TLV of the tag.
     * @throws NativeClientException when there is none.
     */
    public List<TLV> getInstances(Tag tag) throws NativeClientException {
        List<TLV> list = getOptionalInstances(tag);
        mandatory(list.isEmpty() ? null : list, tag);
        return list;
    }

    public List<TLV> getOptionalInstances(Tag tag) {
        List<TLV> list = new ArrayList<TLV>();
        for (TLV tlv : tlvs) {
            if (tlv.getTag() == tag) {
                list.add(tlv);
            }
        }
        return list;
    }

    private static Tag innerTagOf(TLV tlv) {
        if (tlv instanceof ListTLV) {
            return ((ListTLV) tlv).getInnerTag();
        }
        if (tlv instanceof RangeTLV) {
            return ((RangeTLV) tlv).getInnerTag();
        }
        return null;
    }

    private static <T> T mandatory(T found, Tag tag) throws NativeClientException {
        if (found == null) {
            throw new NativeClientException("ERR_MANDATORY_TLV_NOT_FOUND:" + tag);
        }
        return found;
    }
}
