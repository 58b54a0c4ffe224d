package com.velnenor.video.contentplugin;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * This class provides common constants for querying a video plugin's content.
 */
public class VideoContentPlugin {

    /**
     * Default constructor to prevent external instantiation.
     */
    protected VideoContentPlugin() {
    }

    /**
     * Columns defining video content in a plugin.
     */
    public static class BaseColumns {
        /**
         * "_id" follows the Android convention for a row id column; Items.Columns inherits both
         * this and DATA.
         */
        public static final String _ID = "_id";
        public static final String DATA = "_data";
    }

    /**
     * Columns defining video items in a plugin.
     */
    public static class Items {

        /**
         * These QUERY_TYPE values become the first path segment of the URIs built below; several
         * nested classes use one of them directly.
         */
        public static final String QUERY_TYPE_AVAILABLE_MOVIES = "available_movies";
        public static final String QUERY_TYPE_DETAIL = "detail";
        public static final String QUERY_TYPE_PRODUCT_ID = "product_id";
        public static final String QUERY_TYPE_SKU = "sku";
        public static final String QUERY_TYPE_RELATED = "related";
        public static final String QUERY_TYPE_RECOMMEND = "recommend";
        public static final String QUERY_TYPE_AVAILABLE_TV_SERIES = "available_tv_series";
        public static final String QUERY_TYPE_CATEGORIES = "categories";
        public static final String QUERY_TYPE_RATING = "rating";
        public static final String QUERY_TYPE_SEARCH = "search";
        public static final String QUERY_TYPE_BANNER = "banner";
        public static final String QUERY_TYPE_COLLECTION = "collection";

        /**
         * Private, but visible to the nested classes; it becomes the second path segment in the
         * Items and Recommend URIs.
         */
        private static final String PATH = "items";
        /**
         * Holds the same string as PATH, "items", but is public.
         */
        public static final String MATCHER = PATH;

        public static final Uri getUri(String pluginAuthority, String type) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(pluginAuthority)
                    .appendEncodedPath(type)
                    .appendEncodedPath(VideoContentPlugin.Items.PATH)
                    .build();
        }

        public static final Uri getUri(String pluginAuthority, String type, String classId) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(pluginAuthority)
                    .appendEncodedPath(type)
                    .appendEncodedPath(VideoContentPlugin.Items.PATH)
                    .appendEncodedPath(classId)
                    .build();
        }

        /**
         * Puts the series name in a query parameter, which Uri.Builder encodes, so a name such as
         * "My Show" becomes ?tv_series=My%20Show instead of altering the path.
         */
        public static final Uri getUriForSeries(String pluginAuthority, String type,
                String tvSeries) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(pluginAuthority)
                    .appendEncodedPath(type)
                    .appendEncodedPath(VideoContentPlugin.Items.PATH)
                    .appendQueryParameter("tv_series", tvSeries)
                    .build();
        }

        /**
         * Column names shared by the query results below; each subclass adds its own names on top
         * of these and of _ID and DATA.
         */
        public static class BaseInfo extends BaseColumns {
            public static final String DURATION = "duration";
            public static final String TITLE = "title";
            public static final String TV_SEASON_ORDER = "tv_season_order";
            public static final String TV_SERIES = "tv_series";
            public static final String TV_SEASON = "tv_season";
            public static final String TV_EPISODE_NUMBER = "tv_episode_number";
            public static final String TV_NETWORK = "tv_network";
            public static final String COMPANY = "company";
            public static final String YEAR = "year";
            public static final String THUMBNAIL = "thumbnail";
            public static final String PREVIEW = "preview";
            public static final String SHORT_DESCRIPTION = "short_description";
        }

        /**
         * Items.Sku extends this class, so SKU queries share the detail column names.
         */
        public static class Detail extends Items.BaseInfo {
            public static final String PRODUCT_ID = "product_id";
            public static final String SKU = "sku";
            public static final String LEGAL = "legal";
            public static final String DESCRIPTION = "description";
            public static final String GENRE = "genre";
            public static final String SP_NAME = "sp_name";
            public static final String RATING_IMAGE = "rating_image";
            public static final String CAST = "cast";
            public static final String CREW = "crew";
            public static final String COPY_RIGHT = "copy_right";

            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_DETAIL)
                        .build();
            }
            public static Uri getUri(String pluginAuthority, String productID) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_DETAIL)
                        .appendEncodedPath(productID)
                        .build();
            }
        }

        /**
         * This nested Sku only holds column names and URIs and is a different type from the Sku
         * that SkuList parcels; inside Items, the name refers to this class.
         */
        public static class Sku extends Detail {
            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_SKU)
                        .build();
            }
            public static Uri getUri(String pluginAuthority, String productID) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_SKU)
                        .appendEncodedPath(productID)
                        .build();
            }
        }

        /**
         * Related rows carry the BaseInfo columns plus product_id.
         */
        public static class Related extends Items.BaseInfo {
            public static final String PRODUCT_ID = "product_id";

            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_RELATED)
                        .build();
            }

            public static Uri getUri(String pluginAuthority, String productId) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_RELATED)
                        .appendEncodedPath(productId)
                        .build();
            }

        }

        public static class Recommend extends Items.BaseInfo {

            public static final String ACTION = "action";
            public static final String CLASS = "class";
            public static final String CLASS_ID = "class_id";
            /**
             * Redeclared as protected so subclasses such as Categories can use PATH unqualified;
             * its value is the same "items".
             */
            protected static final String PATH = Items.PATH;

            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(Items.QUERY_TYPE_RECOMMEND)
                        .appendEncodedPath(PATH)
                        .build();
            }

            public static Uri getUri(String pluginAuthority, String classId) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(Items.QUERY_TYPE_RECOMMEND)
                        .appendEncodedPath(PATH)
                        .appendEncodedPath(classId)
                        .build();
            }

        }

        /**
         * Inherits the Recommend column names (action, class, class_id) and PATH, so its URIs
         * differ from Recommend's only in the first segment, categories.
         */
        public static class Categories extends Items.Recommend {
            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(Items.QUERY_TYPE_CATEGORIES)
                        .appendEncodedPath(PATH)
                        .build();
            }

            public static Uri getUri(String pluginAuthority, String classId) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(Items.QUERY_TYPE_CATEGORIES)
                        .appendEncodedPath(PATH)
                        .appendEncodedPath(classId)
                        .build();
            }
        }

        public static class TvSeries extends Items.BaseInfo {
            public static final String NUM_OF_CONTENTS = "num_of_contents";

            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_AVAILABLE_TV_SERIES)
                        .build();
            }
        }

        /**
         * Rating rows carry a score and a total count in addition to the BaseInfo columns.
         */
        public static class Rating extends Items.BaseInfo {
            public static final String SCORE = "score";
            public static final String TOTAL_COUNT = "total_count";

            public static Uri getUri(String pluginAuthority) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_RATING)
                        .build();
            }

            public static Uri getUri(String pluginAuthority, String productId) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_RATING)
                        .appendEncodedPath(productId)
                        .build();
            }
        }

        /**
         * Looks up a product id by file id; the file id travels as the file_id query parameter
         * rather than as a path segment.
         */
        public static class ProductId extends Items.BaseInfo {
            public static final String PRODUCT_ID = "product_id";
            public static final String KEY_FILE_ID = "file_id";

            public static Uri getUri(String pluginAuthority, String fileId) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendEncodedPath(QUERY_TYPE_PRODUCT_ID)
                        .appendQueryParameter(KEY_FILE_ID, fileId)
                        .build();
            }
        }

        public static class Search extends BaseInfo {
            public static final String PRODUCT_ID = "product_id";

            public static Uri getUri(String pluginAuthority, String userRange, String userText) {
                return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(pluginAuthority)
                        .appendPath(QUERY_TYPE_SEARCH)
                        .appendPath(userRange)
                        .appendPath(userText)
                        .build();
            }

            /**
             * Strings that can be passed as userRange to Search.getUri, where they become the
             * second path segment.
             */
            public static class Range {

                public static final String ALL = "videoAll";
                public static final String TITLE = "videoTitle";
                public static final String DESCRIPTION = "videoDescription";
                public static final String DIRECTOR_PRODUCER = "videoDirectorProducer";
                public static final String WRITER = "videoWriter";
                public static final String ACTOR = "videoActor";
            }
        }

        /**
         * Columns defining video content in a plugin.
         */
        public static class Columns extends BaseColumns {

            /**
             * These three names repeat the ones in Recommend; together with the item fields below,
             * they add to the inherited _ID and DATA.
             */
            public static final String CLASS = "class";
            public static final String CLASS_ID = "class_id";
            public static final String ACTION = "action";

            public static final String PRODUCT_ID = "product_id";
            public static final String TITLE = "title";
            public static final String THUMBNAIL = "thumbnail";
            public static final String DURATION = "duration";
            public static final String BOOKMARK = "bookmark";
            public static final String MIME_TYPE = "mime_type";
            public static final String SIZE = "size";
            public static final String DATE_EXPIRATION = "date_expiration";
        }

        /** Specifications for class column. */
        public static class Class {

            /**
             * The two values defined for the class column.
             */
            public static final String ITEM_VIDEO = "item_video";
            public static final String CONTAINER = "container";
        }

    }

}
