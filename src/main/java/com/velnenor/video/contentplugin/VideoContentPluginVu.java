/*
 * Extends the plugin constants with extra item column names, first-playing codes and a
 * download-items resource. The download URI nests a two-segment path under a query type. Its Items
 * and Columns subclasses inherit every name and URI builder of the parent classes, so callers can
 * use one class for both.
 */
package com.velnenor.video.contentplugin;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Common constants for querying a video plugin's content, including downloadable items.
 */
public class VideoContentPluginVu extends VideoContentPlugin {

    /**
     * Default constructor to prevent external instantiation.
     */
    protected VideoContentPluginVu() {
    }

    /**
     * Columns defining video items in a plugin.
     */
    public static class Items extends VideoContentPlugin.Items {

        /**
         * Int codes for the first-playing state, with -1 meaning not supported.
         */
        public static final class FirstPlaying {
            public static final int NOT_SUPPORTED = -1;
            public static final int NOT_FIRST_PLAYING = 0;
            public static final int FIRST_PLAYING = 1;
        }

        /**
         * Columns defining video content in a plugin.
         */
        public static class Columns extends VideoContentPlugin.Items.Columns {
            /**
             * These four names are added to everything inherited from
             * VideoContentPlugin.Items.Columns.
             */
            public static final String ABS_ID = "abs_id";
            public static final String NUM_OF_DL_ITEMS = "num_of_dl_items";
            public static final String FIRST_PLAYING = "first_playing";
            public static final String FIRST_PLAY_EXPIRATION = "first_play_expiration";
        }
    }

    /**
     * Resources for downloading items.
     */
    public static class DownloadItems {

        /**
         * Contains a slash, so appendEncodedPath adds it as two segments, items and download.
         */
        public static final String PATH = "items/download";
        public static final String MATCHER = PATH + "/*";

        /**
         * Int codes for resolution: 0 for SD and 1 for HD.
         */
        public static final class Resolution {
            public static final int SD = 0;
            public static final int HD = 1;
        }

        public static final class Columns {
            public static final String _ID = "_id";
            public static final String CONTENT_URL = "content_url";
            public static final String SIZE = "size";
            public static final String RESOLUTION = "resolution";
            public static final String FILE_ID = "file_id";
        }

        public static final Uri getUri(String pluginAuthority, String type, String id) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(pluginAuthority)
                    .appendEncodedPath(type)
                    .appendEncodedPath(PATH)
                    .appendEncodedPath(id)
                    .build();
        }
    }
}
