/*
 * Stand-in for the device maker's media library (com.velnenor.android.media.internal), which no
 * registry serves: reads the tracks of an MP4 file (moov/trak boxes). Each track gets "mime" from
 * its handler ("vide" gives video/mp4, "soun" audio/mp4) and, when its sample description holds a
 * protection box (sinf), "ipmp" with that box's bytes. A file that is not MP4 has no tracks.
 */
package com.velnenor.android.media.internal;

import com.velnenor.android.media.MetaData;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MediaParser {

    private static final long MAX_MOOV = 16 * 1024 * 1024;

    private final String mPath;
    private final List<MetaData> mTracks = new ArrayList<MetaData>();

    public MediaParser(String path) {
        mPath = path;
    }

    /** @return true when the file is MP4 (has a moov box) */
    public boolean parse() {
        mTracks.clear();
        try (RandomAccessFile file = new RandomAccessFile(mPath, "r")) {
            long pos = 0;
            long length = file.length();
            while (pos + 8 <= length) {
                file.seek(pos);
                long size = file.readInt() & 0xffffffffL;
                String type = fourcc(file.readInt());
                int header = 8;
                if (size == 1) {
                    size = file.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < header || pos + size > length) {
                    return false;
                }
                if ("moov".equals(type)) {
                    if (size > MAX_MOOV) {
                        return false;
                    }
                    byte[] moov = new byte[(int) size - header];
                    file.readFully(moov);
                    for (ByteBuffer trak : children(ByteBuffer.wrap(moov), "trak")) {
                        mTracks.add(readTrack(trak));
                    }
                    return true;
                }
                pos += size;
            }
        } catch (IOException e) {
            mTracks.clear();
        }
        return false;
    }

    public int getTrackCount() {
        return mTracks.size();
    }

    public MetaData getTrackMetaData(int index) {
        return mTracks.get(index);
    }

    private static MetaData readTrack(ByteBuffer trak) {
        MetaData meta = new MetaData();
        ByteBuffer mdia = first(trak, "mdia");
        if (mdia == null) {
            return meta;
        }
        ByteBuffer hdlr = first(mdia, "hdlr");
        if (hdlr != null && hdlr.remaining() >= 12) {
            String handler = fourcc(hdlr.getInt(hdlr.position() + 8));
            if ("vide".equals(handler)) {
                meta.put("mime", "video/mp4");
            } else if ("soun".equals(handler)) {
                meta.put("mime", "audio/mp4");
            }
        }
        ByteBuffer minf = first(mdia, "minf");
        ByteBuffer stbl = minf != null ? first(minf, "stbl") : null;
        ByteBuffer stsd = stbl != null ? first(stbl, "stsd") : null;
        if (stsd != null) {
            byte[] sinf = findBox(stsd, "sinf");
            if (sinf != null) {
                meta.put("ipmp", sinf);
            }
        }
        return meta;
    }

    /** The child boxes (contents only) of the given type. */
    private static List<ByteBuffer> children(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<ByteBuffer>();
        int pos = parent.position();
        int end = parent.limit();
        while (pos + 8 <= end) {
            long size = parent.getInt(pos) & 0xffffffffL;
            if (size < 8 || pos + size > end) {
                break;
            }
            if (type.equals(fourcc(parent.getInt(pos + 4)))) {
                ByteBuffer content = parent.duplicate();
                content.limit(pos + (int) size);
                content.position(pos + 8);
                found.add(content);
            }
            pos += (int) size;
        }
        return found;
    }

    private static ByteBuffer first(ByteBuffer parent, String type) {
        List<ByteBuffer> found = children(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A whole box (header included) of the given type nested anywhere in the sample description;
     * sample entries hold fixed fields before their child boxes, so the type is searched for and
     * the size before it checked.
     */
    private static byte[] findBox(ByteBuffer stsd, String type) {
        byte[] wanted = type.getBytes(StandardCharsets.US_ASCII);
        int end = stsd.limit();
        for (int pos = stsd.position(); pos + 8 <= end; pos++) {
            if (stsd.get(pos + 4) == wanted[0] && stsd.get(pos + 5) == wanted[1]
                    && stsd.get(pos + 6) == wanted[2] && stsd.get(pos + 7) == wanted[3]) {
                long size = stsd.getInt(pos) & 0xffffffffL;
                if (size >= 8 && pos + size <= end) {
                    byte[] box = new byte[(int) size];
                    ByteBuffer copy = stsd.duplicate();
                    copy.position(pos);
                    copy.get(box);
                    return box;
                }
            }
        }
        return null;
    }

    private static String fourcc(int value) {
        return new String(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16),
                (byte) (value >>> 8), (byte) value}, StandardCharsets.US_ASCII);
    }
}
