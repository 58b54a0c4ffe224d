/*
 * Part of the stand-in servers (stubs/): the video CDN (video.dl.playstation.net/cdn/video/). An
 * image path (.png or .jpg) answers a 16x16 placeholder PNG of one colour taken from the path's
 * hash, so different images differ and every placeholder has the same size. The geo filter
 * GET /cdn/video/<country>/g answers 200 for a country in the catalogue and 403 for any other.
 * Anything else is 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class VideoCdn implements HttpHandler {

    static final int IMAGE_SIDE = 16;
    private static final Pattern GEO_FILTER = Pattern.compile("/cdn/video/([^/]+)/g");

    private final Catalogue catalogue;
    private final AtomicInteger imagesServed = new AtomicInteger();

    VideoCdn(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** @return how many images this CDN has answered. */
    public int imagesServed() {
        return imagesServed.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServers.send(exchange, 404, new byte[0]);
            return;
        }
        Matcher geo = GEO_FILTER.matcher(path);
        if (geo.matches()) {
            StandInServers.send(exchange, catalogue.countries.containsKey(geo.group(1)) ? 200 : 403, new byte[0]);
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            imagesServed.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            StandInServers.send(exchange, 200, placeholder(path.hashCode()));
        } else {
            StandInServers.send(exchange, 404, new byte[0]);
        }
    }

    /** A PNG of one palette colour (the low 24 bits of rgb), one bit a pixel, all pixels index 0. */
    static byte[] placeholder(int rgb) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(IMAGE_SIDE).putInt(IMAGE_SIDE)
                .put((byte) 1).put((byte) 3).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        // Each row is a filter byte (0) and IMAGE_SIDE bits of index 0.
        byte[] rows = new byte[IMAGE_SIDE * (1 + (IMAGE_SIDE + 7) / 8)];
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] buffer = new byte[256];
        int length = deflater.deflate(buffer);
        deflater.end();
        chunk(png, "IDAT", Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(typeBytes);
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
