package com.velnenor.video.contentplugin;

/**
 * This class contains constants for registering a video content plug-in with the Video app.
 */
public class VideoContentPluginRegistration {
    /**
     * For intent filtering to register a plug-in.
     */
    public static final String ACTION_LAUNCH = "com.velnenor.video.contentplugin.ACTION_LAUNCH";

    /**
     * Specifies the name of the plug-in. Use as meta-data to specify a string.
     */
    public static final String NAME = "com.velnenor.video.contentplugin.NAME";

    /**
     * Specifies the content plug-in icon. Use as meta-data to specify an icon resource.
     */
    public static final String ICON = "com.velnenor.video.contentplugin.ICON";

    /**
     * Specifies the plug-in version as an integer. Use as meta-data to specify an integer.
     */
    public static final String VERSION = "com.velnenor.video.contentplugin.VERSION";

    /**
     * Private constructor to prevent creation of this class.
     */
    private VideoContentPluginRegistration() { }

    /**
     * Data for this API version.
     */
    public static final class APIVersion {

        /**
         * Current version number.
         */
        public static final int VERSION_NUMBER = 4;

        /**
         * Private constructor to prevent creation of this class.
         */
        private APIVersion() { }

    }

}
