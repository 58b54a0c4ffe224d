package com.draratro.snei.vu.common;

import android.content.Intent;

/**
 * This class contains all global constant strings.
 */
public class SolsConstants {
    /**
     * VU logtag
     */
    public static final String TAG = "SOLS";

    /**
     * Notification tag.
     */
    public static final String NOTIFICATION_TAG = "SOLSVDS_Notification";

    /**
     * Constant parameter : Number of retries for HTTP GET/POST when failed.
     */
    public static final int HTTP_RETRY_TIMES = 2;

    /** Constant parameter : Waiting time(milliseconds) required before HTTP GET/POST works again when failed. */
    public static final long HTTP_RETRY_WAITING_TIME = 3000;

    /** Constant parameter : Time(milliseconds) before a TIME OUT occurs while HTTP GET/POST data. */
    public static final int HTTP_TIMEOUT = 90 * 1000;

    /**
     * Constant parameter : Waiting time(milliseconds) required after the VU Plugin detects that a license has been
     * successfully installed.
     */
    public static final int DRM_ONINFO_TIMEOUT = 4000;

    /**
     * Constants for Movie application
     */
    
    /**
     * Constant parameter : A command for movie player to start ABS streaming
     */
    public final static String PLAYER_INTENT_ACTION_STREAMING = "com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK";
    
    /**
     * Constant parameter : A command for movie player to start (ProgressivePlayback-Streaming)
     */
    public final static String PLAYER_INTENT_ACTION_PROGRESSIVE = "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK";

    /**
     * Preview playback - A command for movie player to start playing
     */
    public final static String PLAYER_INTENT_ACTION_PREVIEW = "com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK";

    /**
     * Constant parameter :A command for movie player to start downloading
     */
    public final static String MOVIE_INTENT_ACTION_DOWNLOAD = "com.sonyericsson.video.action.START_DOWNLOAD";

    /**
     * Constant parameter :A command for movie player to show my collection
     */
    public final static String MOVIE_INTENT_ACTION_MY_COLLECTION = "com.sonyericsson.video.action.SHOW_COLLECTION";

    /**
     * Constant parameter : Product ID. This constant is corresponded to product ID of the content.
     */
    public static final String MOVIE_INTENT_EXTRA_PRODUCT_ID = "com.sonyericsson.video.extra.PRODUCT_ID";

    /**
     * Constant parameter : Content ID for movie player.
     */
    public static final String MOVIE_INTENT_EXTRA_CONTENT_ID = "com.sonyericsson.video.extra.CONTENT_ID";

    /**
     * Constant parameter : Content id list with "_" delimiter
     */
    public static final String MOVIE_INTENT_EXTRA_FILE_ID = "com.sonyericsson.video.extra.FILE_ID";

    /**
     * Constant parameter : Content url list. Each content has different resolution list e.g. SD , HD "http://...abs_sd",
     * "http://...abs_hd"
     */
    public static final String MOVIE_INTENT_EXTRA_CONTENT_URL = "com.sonyericsson.video.extra.CONTENT_URL";
    
    /**
     * Constant parameter : MPD URL to be played in ABS streaming. For ABS streaming only. In Progressive streaming case, this is not used.
     */
    public final static String PLAYER_INTENT_EXTRA_MPD_URL = "com.sonyericsson.video.extra.MPD_URL";

    /**
     * Constant parameter : Containing each content's expiration date. Countdown date. Expected format is
     * "yyyy-MM-dd HH:mm:ss" e.g. "2010-08-30 11:00:01_2011-08-30 11:00:01"
     */
    public static final String MOVIE_INTENT_EXTRA_EXPIRATION = "com.sonyericsson.video.extra.EXPIRATION";

    /**
     * Constant parameter : Containing content size
     */
    public static final String MOVIE_INTENT_EXTRA_CONTENT_SIZE = "com.sonyericsson.video.extra.SIZE";

    /**
     * Constant parameter : Containing streaming available information regarding each contents as list. "true/false"
     */
    public static final String MOVIE_INTENT_EXTRA_STREAMING_AVAILABLE = "com.sonyericsson.video.extra.STREAMING_AVAILABLE";

    /**
     * Constant parameter : Content type descriptor. This string must be always "video/vnd.sony.mnv".
     */
    public final static String PLAYER_INTENT_MIMETYPE_FOR_MNV = "video/vnd.sony.mnv";

    /**
     * Constant parameter : Content type descriptor. This string must be always "video/mp4".
     */
    public final static String PLAYER_INTENT_MIMETYPE_FOR_PREVIEW = "video/mp4";

    /**
     * Constant parameter : Content ID descriptor. Refer to @MOVIE_INTENT_EXTRA_CONTENT_ID
     */
    public final static String INTENT_EXTRA_CONTENT_ID = "com.draratro.snei.vu.extra.CONTENT_ID";

    /**
     * Constant parameter : Contain the content title information.
     */
    public static final String PLAYER_INTENT_EXTRA_TITLE = Intent.EXTRA_TITLE;

    /**
     * Constant parameter : Play starting position. Play from the position in second. Some contents can do streaming
     * seek operation.
     */
    public final static String PLAYER_INTENT_EXTRA_START_POSITION = "com.sonyericsson.video.extra.START_POSITION";

    /**
     * Constant parameter : Container size string in byte
     */
    public final static String PLAYER_INTENT_EXTRA_SIZE = "com.sonyericsson.video.extra.SIZE";

    /**
     * Constant parameter : Prefix of ABS playback URI
     */
    public final static String PLAYER_INTENT_ABS_PREFIX = "abs://";

    /**
     * Constant parameter : Always "file://"
     */
    public final static String PLAYER_INTENT_FILEPATH_PREFIX = "file://";

    /**
     * Constant parameter : Value pair with VU_PLUGNIN_VERSION
     */
    public static final int SUPPORTED_MOVIE_MAIN_VERSION = 4;
    
    /**
     * Constant parameter : Movie's Settings provider interface. Key for version code
     */
    public static final String VU_PLUGNIN_VERSION = "com.draratro.snei.vu.vuplugin.VERSION";
    
    /**
     * Constant parameter : Value pair with PLAYER_ABS_VERSION
     */
    public static final int SUPPORTED_MOVIE_ABS_VERSION = 1;
    
    /**
     * Constant parameter : Movie's ABS version interface. Key for version code
     */
    public static final String PLAYER_ABS_VERSION = "com.sonyericsson.video.abs.VERSION";
    /**
     * Constant parameter : Value pair with VERSION_COLUMN_NAME
     */
    public static final int SUPPORTED_MOVIE_SETTING_PROVIDER_VERSION = 2;

    /**
     * Constant parameter : Movie's intent format. Key for version code
     */
    public static final String PLAYER_INTENT_VERSION = "com.sonyericsson.video.intent.VERSION";
    /**
     * Constant parameter : This constant is used for for Movie player HD/SD auto selection.
     */
    public static final String MOVIE_SETTING_PROVIDER_NAME = "com.sonyericsson.video.settings.VUSettingsProvider";

    /**
     * Constant parameter : This constant is used for for Movie player to identify first or a second time playing.
     */
    public static final String PLAYER_INTENT_EXTRA_FIRST_TIME_PLAYING = "com.sonyericsson.video.extra.FIRST_TIME_PLAYING";

    /**
     * Constant parameter : This constant is used for for Movie player to identify 2nd Expire time in seconds. Delete
     * playback item from library if playback count is over Y and opt1 Y is over 0. Wont be deleted if 0.
     */
    public static final String PLAYER_INTENT_EXTRA_FIRST_PLAY_EXPIRE_TIME = "com.sonyericsson.video.extra.EXPIRE_TIME_AFTER_PLAYED";

    /**
     * Constant parameter : fixed string for package name
     */
    public static final String PLAYER_PACKAGE_NAME = "com.sonyericsson.video";

    /**
     * Constant parameter : fixed string for package name
     */
    public static final String PLAYER_CLASS_NAME = "com.sonyericsson.video.player.PlayerActivity";

    /**
     * Constant parameter : fixed string for Facebook package name
     */
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * Constant parameter : fixed string for Resume requisition
     */
    public static final String PLAYER_INTENT_EXTRA_RESUMEPLAY = "com.sonyericsson.video.extra.RESUME_PLAY";

    /**
     * Constant parameter : used to requesting the download of content
     */
    public static final String INTENT_ACTION_REQUEST_DOWNLOAD = "com.draratro.snei.vu.action.REQUEST_DOWNLOAD";

    /**
     * SOLS help URL
     */
    public static final String SOLS_HELP_WEB_PAGE = "http://www.sonyentertainmentnetwork.com/support";
}
