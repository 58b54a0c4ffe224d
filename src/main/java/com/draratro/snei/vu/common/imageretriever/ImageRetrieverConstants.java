package com.draratro.snei.vu.common.imageretriever;

/**
 * This class contains constant values.
 */
public class ImageRetrieverConstants {

    public static final String CACHE_PREFIX = "IR_";

    public static final int IMAGE_QUALITY = 80; // Image quality (%)

    /**
     * An image is large only when both width and height reach these values.
     */
    public static final int LARGE_IMAGE_WIDTH = 480; // Large image (pixel)

    public static final int LARGE_IMAGE_HEIGHT = 480; // Large image (pixel)

    /**
     * This is compared in bytes with the summed filesize column.
     */
    public static final int CACHE_MAX_FILE_SIZE = 15 * 1024 * 1024; // 15 MB
}
