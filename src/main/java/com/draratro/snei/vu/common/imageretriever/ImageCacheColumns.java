package com.draratro.snei.vu.common.imageretriever;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constant values of image caches.<br>
 * 
 */
public class ImageCacheColumns implements BaseColumns {

    /**
     * Provider authority.
     */
    public static final String AUTHORITY = "com.draratro.snei.vu.common.imageretriever";

    /**
     * Path segment appended to the authority to form CONTENT_URI.
     */
    public static final String PATH_IMAGES = "images";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_IMAGES);

    /**
     * column name: java.lang.String _data path to the image file.
     */
    public static final String _DATA = "_data";

    /**
     * column name: java.lang.String url; HTTP Url for the image This is specified when request is received.
     */
    public static final String HTTP_URL = "url";

    /**
     * column name: java.lang.String timestamp; timestamp of the cached image.
     */
    public static final String TIMESTAMP = "timestamp";

    /**
     * column name: java.lang.String filesize; size of the image file expressed in bytes.
     */
    public static final String FILE_SIZE = "filesize";
}
