/*
 * Part of the stand-in servers (stubs/): the video CDN (video.dl.playstation.net/cdn/video/). An
 * image path (.png or .jpg) answers a 16x16 placeholder PNG of one colour taken from the path's
 * hash, so different images differ and every placeholder has the same size. A product's preview
 * (v/<productId>.mp4) and a SKU's content file (c/<contentId>.MNV or .mp4) answer a small MP4 of
 * one video track (ftyp, moov, mdat): the preview 320x180, the content sized by its resolution
 * and padded to the SKU's package size; a "Range: bytes=N-" request gets the rest from N (206).
 * The geo filter GET /cdn/video/<country>/g answers 200 for a country in the catalogue and 403
 * for any other. Anything else is 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class VideoCdn implements HttpHandler {

    static final int IMAGE_SIDE = 16;
    private static final Pattern GEO_FILTER = Pattern.compile("/cdn/video/([^/]+)/g");
    private static final Pattern VIDEO = Pattern.compile("/cdn/video/(v|c)/([^/]+)\\.(mp4|MNV)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    static final int PREVIEW_SIZE = 4096;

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
            Matcher video = VIDEO.matcher(path);
            byte[] mp4 = video.matches() ? video(video.group(1), video.group(2), video.group(3)) : null;
            if (mp4 == null) {
                StandInServers.send(exchange, 404, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            if (!range.matches()) {
                StandInServers.send(exchange, 200, mp4);
            } else if (Long.parseLong(range.group(1)) >= mp4.length) {
                StandInServers.send(exchange, 416, new byte[0]);
            } else {
                int start = Integer.parseInt(range.group(1));
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + (mp4.length - 1) + "/" + mp4.length);
                StandInServers.send(exchange, 206, Arrays.copyOfRange(mp4, start, mp4.length));
            }
        }
    }

    /** The preview of a catalogue product or the content file of a catalogue SKU; null for any other name. */
    private byte[] video(String kind, String name, String extension) {
        if (kind.equals("v")) {
            return extension.equals("mp4") && catalogue.products.containsKey(name) ? mp4(320, 180, PREVIEW_SIZE) : null;
        }
        for (Catalogue.Sku sku : catalogue.skus.values()) {
            if (sku.contentId.equals(name)) {
                boolean hd = sku.resolution.toUpperCase(Locale.ROOT).equals("HD");
                return mp4(hd ? 1280 : 640, hd ? 720 : 360, sku.size);
            }
        }
        return null;
    }

    /**
     * An MP4 of one video track of the given frame size (tkhd and the avc1 sample entry) without
     * samples, its mdat filled with zeros up to size bytes in all.
     */
    static byte[] mp4(int width, int height, long size) {
        ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(3).putInt(0).putInt(0).putInt(1);
        tkhd.position(40).putInt(0x10000).position(56).putInt(0x10000).position(72).putInt(0x40000000)
                .putInt(width << 16).putInt(height << 16);
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0)
                .putInt(0x10000).putShort((short) 0x100);
        mvhd.position(36).putInt(0x10000).position(52).putInt(0x10000).position(68).putInt(0x40000000)
                .position(96).putInt(2);
        ByteBuffer avc1 = ByteBuffer.allocate(78).putShort(6, (short) 1);
        avc1.position(24).putShort((short) width).putShort((short) height).putInt(0x480000).putInt(0x480000)
                .putInt(0).putShort((short) 1).position(74).putShort((short) 0x18).putShort((short) -1);
        byte[] empty = new byte[8];
        byte[] stbl = box("stbl", box("stsd", new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, box("avc1", avc1.array())),
                box("stts", empty), box("stsc", empty), box("stsz", new byte[12]), box("stco", empty));
        byte[] hdlr = ByteBuffer.allocate(25).putInt(8, 0x76696465).array(); // "vide", empty name
        byte[] minf = box("minf", box("vmhd", new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0}),
                box("dinf", box("dref", new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, box("url ", new byte[] {0, 0, 0, 1}))),
                stbl);
        byte[] mdia = box("mdia", box("mdhd", ByteBuffer.allocate(24).putInt(12, 1000).array()), box("hdlr", hdlr), minf);
        byte[] head = cat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 0, 2, 0},
                "isommp42".getBytes(StandardCharsets.US_ASCII)),
                box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()), mdia)));
        byte[] mp4 = Arrays.copyOf(head, (int) Math.max(size, head.length + 8));
        ByteBuffer.wrap(mp4, head.length, 8).putInt(mp4.length - head.length)
                .put("mdat".getBytes(StandardCharsets.US_ASCII));
        return mp4;
    }

    private static byte[] box(String type, byte[]... contents) {
        byte[] body = cat(contents);
        return cat(ByteBuffer.allocate(4).putInt(8 + body.length).array(), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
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
