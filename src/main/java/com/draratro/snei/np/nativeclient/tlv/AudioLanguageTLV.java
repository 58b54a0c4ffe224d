/*
 * Reads one audio track entry: a six-byte language slot and a UINT32 type right after the TLV
 * header, so the whole TLV takes at least 14 bytes.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * An audio track of a SKU.
 * <pre>
 *     AudioLanguageTLV
 *         +--audioLanguage  + // String(6)
 *         +--audioType      + // UINT32
 * </pre>
 */
public class AudioLanguageTLV extends TLV {

    public static final int AUDIO_LANGUAGE_LENGTH = 6;

    private String audioLanguage;
    private long audioType;

    public AudioLanguageTLV() {
        this(Tag.AUDIO_LANGUAGE_TLV);
    }

    public AudioLanguageTLV(Tag tag) {
        super(tag);
    }

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public long getAudioType() {
        return audioType;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        // The language slot spans bytes 4 to 9 and stops early at its first NUL; the type starts
        // at byte 10, which is 4 + AUDIO_LANGUAGE_LENGTH.
        audioLanguage = createString(byteBuf, HEADER_SIZE, AUDIO_LANGUAGE_LENGTH);
        audioType = BinaryUtil.getUInt32(byteBuf, HEADER_SIZE + AUDIO_LANGUAGE_LENGTH);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        // Each field prints on its own line at the header's indent.
        sb.append(super.getIndentStr(indent)).append("audioLanguage:  " + audioLanguage + "\n");
        sb.append(super.getIndentStr(indent)).append("audioType:      " + audioType + "\n");
        return sb.toString();
    }
}
