/*
 * Stand-in for the device's media decoder behind MediaMetadataRetriever, which Robolectric does not
 * model (its own shadow decodes nothing): a Robolectric shadow that opens an http(s) data source
 * with the request headers given and reads the MP4 there up to its moov box. A video track (a trak
 * whose handler is "vide") gives a frame of the track's size (tkhd width and height), blank; an MP4
 * without one gives no frame; a source that cannot be read, or is not MP4, is refused with
 * IllegalArgumentException, as the platform refuses it.
 */
package standin.device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private static final int MAX_MOOV = 1 << 20;
    private static final int MOOV = 0x6d6f6f76, TRAK = 0x7472616b, TKHD = 0x746b6864, MDIA = 0x6d646961,
            HDLR = 0x68646c72, VIDE = 0x76696465;

    /** The frame size of the video track read; 0 when there is none. */
    private int width, height;

    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        width = 0;
        height = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                readMovie(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("setDataSource failed: " + uri, e);
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        // The bitmap is left blank, and only its size comes from the tkhd box; the platform
        // decodes an actual frame of the video.
        return width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }

    /** Walks the top-level boxes to the moov box and reads its video track's size. */
    private void readMovie(DataInputStream in) throws IOException {
        while (true) {
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            // Anything that does not parse as MP4 boxes is refused here, whereas the platform's
            // retriever also reads other containers such as WebM.
            if (size < header || (type == MOOV && size > MAX_MOOV)) {
                throw new IOException("not an MP4 box");
            }
            if (type != MOOV) {
                in.skipNBytes(size - header);
                continue;
            }
            byte[] moov = new byte[(int) size - header];
            in.readFully(moov);
            ByteBuffer movie = ByteBuffer.wrap(moov);
            for (ByteBuffer trak = child(movie, TRAK); trak != null; trak = child(movie, TRAK)) {
                ByteBuffer mdia = child(trak.duplicate(), MDIA);
                ByteBuffer hdlr = mdia == null ? null : child(mdia, HDLR);
                ByteBuffer tkhd = child(trak.duplicate(), TKHD);
                if (hdlr != null && hdlr.remaining() >= 12 && hdlr.getInt(hdlr.position() + 8) == VIDE
                        && tkhd != null && tkhd.remaining() >= 84) {
                    // version 0: the 16.16 width and height close the box
                    width = tkhd.getInt(tkhd.position() + 76) >>> 16;
                    height = tkhd.getInt(tkhd.position() + 80) >>> 16;
                    return;
                }
            }
            return;
        }
    }

    /**
     * The contents of the next child box of the type, from the parent's position on; the parent's
     * position moves past it. Null when there is none.
     */
    private static ByteBuffer child(ByteBuffer parent, int type) {
        while (parent.remaining() >= 8) {
            int start = parent.position();
            long size = parent.getInt(start) & 0xffffffffL;
            if (size < 8 || size > parent.remaining()) {
                return null;
            }
            parent.position(start + (int) size);
            if (parent.getInt(start + 4) == type) {
                ByteBuffer content = parent.duplicate();
                content.position(start + 8).limit(start + (int) size);
                return content;
            }
        }
        return null;
    }
}
