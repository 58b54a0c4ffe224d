/*
 * Turns the whole value of a TLV into text, unlike the fixed-width slots read by TLV.createString.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.nio.charset.StandardCharsets;

/**
 * TLV whose value is a UTF-8 string; trailing NUL bytes are dropped.
 */
public class StringTLV extends TLV {

    private String value;

    /**
     * This is the only constructor, so Tag.newInstance always builds this class through its (Tag)
     * branch.
     */
    public StringTLV(Tag tag) {
        super(tag);
    }

    public String getValue() {
        return value;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        int end = byteBuf.length;
        // Only trailing NULs are dropped. With a header plus "ab" and two NULs, end falls from 8
        // to 6 and the value is "ab".
        while (end > HEADER_SIZE && byteBuf[end - 1] == 0) {
            end--;
        }
        value = new String(byteBuf, HEADER_SIZE, end - HEADER_SIZE, StandardCharsets.UTF_8);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        sb.append(super.getIndentStr(indent)).append(value).append("\n");
        return sb.toString();
    }
}
