package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.ParseException;

/**
 * This parser provides MP4 box parsing.
 */
final class MediaFileBoxParser {
    
    /**
     * Size of a box header in bytes.
     */
    private static final int BOX_HEADER_SIZE = 8;

    /**
     * Media Data Box
     */
    private static final String MEDIA_DATA_BOX = "mdat";
    
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private MediaFileBoxParser() {

    }

    /**
     * Check MNV file healthy. <br>
     * (Check to finished the download file)<br>
     * <ul>
     * <li>Move the seek pointer on the current MP4 file according to the size
     * of the box structure.</li>
     * <li>Check the box structure.</li>
     * </ul>
     * The channel is closed when this method returns.
     * 
     * @param channel
     *            {@link FileChannel}
     * 
     * @return if the mdat exists, return <code>true</code>
     * @throws ParseException {@link ParseException}
     */
    static boolean isMdatExist(FileChannel channel) throws ParseException {
        if (channel == null) {
            throw new IllegalArgumentException("channel cannot be null");
        }

        boolean exists = false;
        long size = 0;
        long parsed = 0;
        // Stays -1 if reading the position fails on the first box, and then -1 becomes the error
        // offset.
        long offset = -1;

        try {
            size = channel.size();
        } catch (IOException e) {
            closeChannel(channel);
            // cannot parse to file. Maybe this is an illegal file. Throw a
            // ParseException
            throw new ParseException("Cannot open stream!", 0);
        }

        // Walks top-level boxes only. Each pass reads one header at the current position and jumps
        // over the body, so an mdat nested inside another box is never found.
        while (parsed < size) {
            try {
                offset = channel.position();
                // Throws EOFException when fewer than 8 bytes remain, including after a skip moved
                // past the end. The loop then ends and false is returned rather than an error.
                ByteBuffer bb = readBuffer(channel, BOX_HEADER_SIZE);

                long boxSize = readUInt32(bb); 
                // readUInt32 never returns a negative value, so only a size of 0 is rejected here.
                // This ParseException is caught by the generic handler below, which closes the
                // channel again and throws its own ParseException instead.
                if (boxSize <= 0) {
                    closeChannel(channel);
                    throw new ParseException("Box size is cannot read!", (int) offset);
                }
                String boxName = readFourCC(bb);
                
                // The 8 header bytes are already consumed, so a 24-byte box leaves 16 bytes to
                // skip.
                long skip = boxSize - BOX_HEADER_SIZE;
                parsed += boxSize;
                
                if (boxName.equals(MEDIA_DATA_BOX)) {
                    // mdat exists, parse finished.
                    exists = true;
                    break;
                }

                // skip to next box
                channel.position(channel.position() + skip);
            } catch (EOFException e) {
                // Reach the file end.
                break;
            } catch (Exception e) {
                // A problem occurred during filtering, it will be judged abnormal.
                // A problem occurs, throw an exception.
                Logger.e("Parsed is not correct! cause: ", e);
                closeChannel(channel);

                throw new ParseException("Parsed is not correct!", (int) offset);
            }
        }
        // Every exit path closes the channel, as the method contract states.
        closeChannel(channel);
        return exists;
    }

    /**
     * Close file channel.
     * 
     * @param channel
     *            {@link FileChannel}
     */
    private static void closeChannel(FileChannel channel) {
        // Close failures are only logged, so the caller's result or ParseException is not
        // replaced.
        try {
            channel.close();
        } catch (IOException e) {
            Logger.e("A problem occurs while closing channel! " + e);
        }
    }

    /**
     * Read data to a byte buffer
     * 
     * @param source
     *            {@link ReadableByteChannel} to read from
     * @param size
     *            length in Byte
     * @return the {@link ByteBuffer} filled with data
     * @throws IOException
     *             if input errors occurred during building
     */
    private static ByteBuffer readBuffer(ReadableByteChannel source, long size) throws IOException {
        if ((source == null) || (size < 0)) {
            throw new IllegalArgumentException("Args cannot be null");
        }

        // (int) check
        ByteBuffer dst = ByteBuffer.allocate((int) size);

        // A single read may return fewer bytes than asked, so reading repeats until the buffer is
        // full or the channel reports end of stream.
        int totalRead = 0;
        int dstRemaining = dst.remaining(), rd;
        do {
            rd = source.read(dst);
            if (-1 == rd) {
                break;
            }
            totalRead += rd;
        } while (totalRead != dstRemaining);

        // A partial read followed by end of stream is also treated as end of file, and the partial
        // bytes are dropped.
        if (rd == -1) {
            // End of file
            throw new EOFException("End of file");
        }
        // Moves the position back to 0 so the getters read from the first byte.
        dst.rewind();

        // (int) check
        if (dst.capacity() != size) {
            // Reached only when the int cast above truncated a size larger than Integer.MAX_VALUE.
            throw new IllegalStateException("Read buffer is incomplete");
        }

        return dst;
    }

    /**
     * Read a box size as long
     * 
     * @param bb
     *            buffer to read box size from
     * @return box size as long
     */
    private static long readUInt32(ByteBuffer bb) {
        // size is a signed integer.
        // This means that it has a range of [-2^31, 2^31-1].
        // To make it an unsigned integer with a range of [0, 2^32-1],
        // the value obtained by integer is cast as a long.
        long i = bb.getInt();
        // Bytes FF FF FF FF read as -1 become -1 + 2^32 = 4294967295. ByteBuffer defaults to
        // big-endian, which matches the box header.
        if (i < 0) {
            i += (1L << 32);
        }
        return i;
    }

    /**
     * Convert the 4-cc to string.
     * 
     * @param bb {@link ByteBuffer}
     * @return String of 4-cc (ex. "mdat" or "moov" etc...)
     * @throws UnsupportedEncodingException {@link UnsupportedEncodingException}
     */
    private static String readFourCC(ByteBuffer bb) throws UnsupportedEncodingException {
        // Takes the 4 bytes after the size. Box types written in ASCII decode to the same
        // characters under UTF-8.
        byte[] b = new byte[4];
        bb.get(b);
        return new String(b, "UTF-8");
    }
}
