package com.draratro.snei.vu.storeclient.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class StoreClientWishListConstants {
	
	/**
	 * Action names broadcast by the wish list provider after inserts and deletes. Receivers match
	 * on these exact strings.
	 */
	public static final String 	ACTION_INSERT_WISHLIST_CONTENTS_ID = "com.draratro.snei.vu.storeclient.contentprovider.INSERT_WISHLIST_CONTENTS_ID";
	/**
	 * Sent when a delete has no where clause, with user id 0 and a null product id.
	 */
	public static final String 	ACTION_DELETE_WISHLIST_CONTENTS = "com.draratro.snei.vu.storeclient.contentprovider.DELETE_WISHLIST_CONTENTS";
	/**
	 * Sent when a filtered or single-row delete removed at least one row.
	 */
	public static final String 	ACTION_DELETE_WISHLIST_CONTENTS_ID = 	"com.draratro.snei.vu.storeclient.contentprovider.DELETE_WISHLIST_CONTENTS_ID";
	/**
	 * The provider refuses inserts once the table holds this many rows.
	 */
	public static final int		MAXWISHLISTCOUNT = 20;
    /**
     * CONTENT_URI and the provider's URI matcher both build on this value, so the two stay in
     * step.
     */
    public static final String AUTHORITY = "com.draratro.snei.vu.storeclient.contentprovider";
    
    /**
     * WishList table
     */
    public static final class WishListContents implements BaseColumns {
        
        /**															 
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/wishlistcontents");
        
        /**
         * ID of product
         * <P>Type: TEXT</P>
         */
        public static final String PRODUCT_ID = "productid";

        /**
         * Title
         * <P>Type: TEXT</P>
         */
        public static final String TITLE = "title";

        /**
         * Thumbnail
         * <P>Type: BLOB(BYTE[])</P>
         */
        public static final String THUMBNAIL = "thumbnail";

        /**
         * Year
         * <P>Type: TEXT</P>
         */
        public static final String YEAR = "year";

        /**
         * Company
         * <P>Type: TEXT</P>
         */
        public static final String COMPANY = "company";

        /**
         * used User ID
         * <P>Type: INTEGER</P>
         */
        public static final String USER_ID = "userid";

        /**
         * DATA
         * <P>Type: TEXT</P>
         */
        public static final String DATA = "_data";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of wish list items.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sony.snei.vu.wishlistcontents";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single wish list item.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sony.snei.vu.wishlistcontents";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "title COLLATE UNICODE ASC";

        /**
         * Table path for the matcher. The "/#" form matches one numeric row id as the second path
         * segment.
         */
        public static final String WISHLISTCONTENTS = "wishlistcontents";
        public static final String WISHLISTCONTENTS_ID = WISHLISTCONTENTS + "/#";
    }
}
