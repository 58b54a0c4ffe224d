package com.draratro.snei.vu.vuplugin;

/**
 * VU Plugin related Intents.
 */
public class VUPluginIntent {
    /**
     * Action to start VU Plugin service.
     */
    public static final String ACTION_VU_SERVICE = "com.draratro.snei.vu.vuplugin.action.VU_SERVICE";
    /**
     * Extra key for Content ID.
     */
    public static final String EXTRA_CONTENT_ID = "com.draratro.snei.vu.vuplugin.extra.CONTENT_ID";
    /**
     * Action key -- The intent has been received when downloading has just started.
     */
    public static final String ACTION_DOWNLOAD_START = "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_START";
    /**
     * Action key -- The intent has been received when progress message needs to be sent.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_PROGRESS";
    /**
     * Received when any error has been occurred.
     */
    public static final String ACTION_DOWNLOAD_ERROR = "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_ERROR";
    /**
     * Action key --  Received when download task has been completed.
     */
    public static final String ACTION_DOWNLOAD_COMPLETION = "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION";
    /**
     * Extra key for content path.
     */
    public static final String EXTRA_CONTENT_PATH = "com.draratro.snei.vu.vuplugin.extra.CONTENT_PATH";
    /**
     * Extra key for Downloaded size.
     */
    public static final String EXTRA_DOWNLOADED_SIZE = "com.draratro.snei.vu.vuplugin.extra.DOWNLOADED_SIZE";
    /**
     * Extra key for Total size
     */
    public static final String EXTRA_TOTAL_SIZE = "com.draratro.snei.vu.vuplugin.extra.TOTAL_SIZE";
    /**
     * Extra key for the ready-to-play flag
     */
    public static final String EXTRA_READY_TO_PLAY = "com.draratro.snei.vu.vuplugin.extra.READY_TO_PLAY";

    /**
     * Extra key for Error code or status mentioning VUError
     */
    public static final String EXTRA_ERROR_CODE = "com.draratro.snei.vu.vuplugin.extra.ERROR_CODE";

    /**
     * This class holds only constants, and the private constructor prevents instances. The string
     * values, not the field names, travel inside an Intent. Editing a value breaks any sender or
     * receiver still matching the old string. The shared package prefix keeps these names apart
     * from other apps' actions and extras.
     */
    private VUPluginIntent() {
    };
}
