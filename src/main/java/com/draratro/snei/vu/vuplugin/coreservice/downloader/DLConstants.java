package com.draratro.snei.vu.vuplugin.coreservice.downloader;

/**
 * Holds names, sizes and limits used by the downloader; none of it is created as an object.
 */
public class DLConstants {
    private DLConstants() {
    }

    /** ActionToken MIME type. */
    public static final String DRM_MIME_TYPE = "application/vnd.marlin.drm.actiontoken+xml";
    /** Video file MIME type. */
    public static final String VIDEO_MIME_TYPE = "video/vnd.sony.mnv";
    /** Closed caption(Sub-t) file MIME type. */
    public static final String CLOSED_CAPTION_MIME_TYPE = "application/vnd.sony.m4t";
    /** LICENSE directory name. */
    public static final String LICENSE_DIRECTORY_NAME = "LICENSE";
    /** Disk space reserved for the license file. */
    public static final long LICENSE_FILE_SPACE = 1048576;
    /** Disk space reserved for the closed caption(Sub-t) file. */
    public static final long CLOSED_CAPTION_FILE_SPACE = 5 * 1048576;
    /** VIDEO directory name. */
    public static final String VIDEO_FOLDER = "VIDEO";
    /** ROOT directory name. */
    public static final String LICENSE_ROOT_DIRECTORY_NAME = "MLN_ROOT";
    /** Video file extension. */
    public static final String CONTENT_EXTENSION = ".MNV";
    /** Temporary content file extension. */
    public static final String CONTENT_EXTENSION_TEMP = ".mnvtmp";
    /** Closed caption(Sub-t) file extension. */
    public static final String CLOSED_CAPTION_EXTENSION = ".M4T";
    /** License file extension. */
    public static final String LICENSE_EXTENSION = ".MNL";
    /** External storage name */
    public static final String VOLUME_NAME = "external";

    /** HTTP connection and read timeout */
    public static final int HTTP_TIMEOUT = 90 * 1000;
    /** HTTP connection retry count */
    public static final int HTTP_OPEN_MAX_RETRIES = 3;
    /** Stream access buffer size */
    public static final int STREAM_BUFFER_SIZE = 4096;
    /** End of stream code */
    public static final int END_OF_STREAM = -1;
    /** Number of wait retries */
    public static final long WAIT_RETRIES = 100;
}
