/*
 * Serves a wish list stored in one SQLite table through a content provider, matching URIs for
 * either the whole table or a single numeric row. The public query, insert and delete open the
 * database through the shared helper and then delegate to private overloads. A corrupt database or
 * disk I/O error makes handleException close the helper and delete the file, so the next open
 * rebuilds an empty table. Inserts stop once the table holds MAXWISHLISTCOUNT rows, and each
 * successful insert or delete sends a broadcast with the row's user and product IDs. Update does
 * nothing.
 */
package com.draratro.snei.vu.storeclient.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.util.HashMap;

public class StoreClientWishListContentProvider extends ContentProvider {
    private static final int CONTENTS = 1;
    private static final int CONTENTS_ID	= 2;
    private static final String DATABASE_NAME = "wishlist.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Maps the table path to CONTENTS and the table path plus a numeric segment to CONTENTS_ID.
     * Any other URI yields NO_MATCH, and query, getType, insert and delete then throw
     * IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Identity map of every table column. Once it is set on the query builder, it restricts which
     * column names a caller may request.
     */
    private static final HashMap<String, String> sContentsProjectionMap;
    private static final String CONTENTS_TABLE_NAME = "wishlistcontents";
    /**
     * Built in onCreate and never replaced. After handleException closes it, its next
     * getReadableDatabase or getWritableDatabase call opens the database again and runs
     * DatabaseHelper.onCreate if the file was deleted.
     */
    private DatabaseHelper mOpenHelper = null;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(StoreClientWishListConstants.AUTHORITY, StoreClientWishListConstants.WishListContents.WISHLISTCONTENTS, CONTENTS);
        sUriMatcher.addURI(StoreClientWishListConstants.AUTHORITY, StoreClientWishListConstants.WishListContents.WISHLISTCONTENTS_ID, CONTENTS_ID);

        sContentsProjectionMap = new HashMap<String, String>();
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents._ID, StoreClientWishListConstants.WishListContents._ID);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.PRODUCT_ID, StoreClientWishListConstants.WishListContents.PRODUCT_ID);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.TITLE, StoreClientWishListConstants.WishListContents.TITLE);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.THUMBNAIL, StoreClientWishListConstants.WishListContents.THUMBNAIL);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.YEAR, StoreClientWishListConstants.WishListContents.YEAR);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.COMPANY, StoreClientWishListConstants.WishListContents.COMPANY);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.USER_ID, StoreClientWishListConstants.WishListContents.USER_ID);
        sContentsProjectionMap.put(StoreClientWishListConstants.WishListContents.DATA, StoreClientWishListConstants.WishListContents.DATA);
    }
    
    @Override
    public boolean onCreate() {
        // Only constructs the helper, so the database file is not opened or created until the
        // first query, insert or delete.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        try {
	        SQLiteDatabase db = open( mOpenHelper, true );
	        if ( db != null ) {
	        	ret = query( db, uri, projection, selection, selectionArgs, sortOrder );
	        }
    	} catch (SQLiteDatabaseCorruptException e) {
    		handleException(e);
    	} catch (SQLiteDiskIOException e) {
    		handleException(e);
        }  
        return ret;
    }

    private Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        switch (sUriMatcher.match(uri)) {
        case CONTENTS:
            qb.setTables(CONTENTS_TABLE_NAME);
            qb.setProjectionMap(sContentsProjectionMap);
            break;
        case CONTENTS_ID:
            qb.setTables(CONTENTS_TABLE_NAME);
            qb.setProjectionMap(sContentsProjectionMap);
            // Get the row ID from the URI.
            String _id = uri.getPathSegments().get(1);
            // For a URI ending in /5 this adds _id=5, which the builder ANDs with any selection
            // the caller passed.
            qb.appendWhere(StoreClientWishListConstants.WishListContents._ID + "=" + _id);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sort order falls back to titles in ascending order under UNICODE
        // collation.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = StoreClientWishListConstants.WishListContents.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        if ( c != null ) {
            // Registers the request URI so that notifyChange calls from insert or delete let
            // observers of this cursor reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory MIME type for the table URI and the single-item type for a row
        // URI.
        String s;
        switch (sUriMatcher.match(uri)) {
        case CONTENTS:
            s = StoreClientWishListConstants.WishListContents.CONTENT_TYPE;
            break;

        case CONTENTS_ID:
            s = StoreClientWishListConstants.WishListContents.CONTENT_ITEM_TYPE;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
        Uri ret = null;
        try {
	        SQLiteDatabase db = open( mOpenHelper, false );
	        if ( db != null ) {
	        	ret = insert( db, uri, initialValues );
	        }    
    	} catch (SQLiteDatabaseCorruptException e) {
    		handleException(e);
    	} catch (SQLiteDiskIOException e) {
    		handleException(e);
        }
        return ret;
    }

    private Uri insert(SQLiteDatabase db, Uri uri, ContentValues initialValues) {
        // Only the table URI accepts inserts; a row URI throws before any counting.
        if (sUriMatcher.match(uri) != CONTENTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Counts rows through the public query, which opens its own readable handle. With 20 rows,
        // 20 <= 20 holds, so it returns null and inserts nothing; with 19 rows the insert
        // proceeds. The table therefore never grows past 20 through this method.
        int dbcount = getDBlistCount();
        if( StoreClientWishListConstants.MAXWISHLISTCOUNT <= dbcount )
        {
        	return(null);
        }

        ContentValues values;
        if (initialValues != null) {
            // Copies the values so the defaults filled in below do not change the caller's object;
            // null values throw instead.
            values = new ContentValues(initialValues);
        } else {
            throw new IllegalArgumentException("Illegal Argument");
        }

        // Make sure that the fields are all set
        if (values.containsKey(StoreClientWishListConstants.WishListContents.TITLE) == false) {
            // Absent text columns default to empty strings and an absent thumbnail to SQL NULL.
            // PRODUCT_ID and USER_ID get no default and stay NULL if they are missing.
            values.put(StoreClientWishListConstants.WishListContents.TITLE, "");
        }

        if (values.containsKey(StoreClientWishListConstants.WishListContents.THUMBNAIL) == false) {
            values.put(StoreClientWishListConstants.WishListContents.THUMBNAIL, (byte[])null);
        }

        if (values.containsKey(StoreClientWishListConstants.WishListContents.YEAR) == false) {
            values.put(StoreClientWishListConstants.WishListContents.YEAR, "");
        }

        if (values.containsKey(StoreClientWishListConstants.WishListContents.COMPANY) == false) {
            values.put(StoreClientWishListConstants.WishListContents.COMPANY, "");
        }

        if (values.containsKey(StoreClientWishListConstants.WishListContents.DATA) == false) {
            values.put(StoreClientWishListConstants.WishListContents.DATA, "");
        }

        // SQLiteDatabase.insert returns -1 on failure, and the rowId > 0 test turns that into a
        // null result with no broadcast and no notification.
        long rowId = db.insert(CONTENTS_TABLE_NAME, StoreClientWishListConstants.WishListContents.USER_ID, values);
        if (rowId > 0) {
        	if ( values != null ) {
        		// A missing USER_ID is reported as 0 in the broadcast.
        		Long userId = values.getAsLong( StoreClientWishListConstants.WishListContents.USER_ID );
        		long long_userId = 0;
        		if( userId != null )
        		{
        			long_userId = userId;
        		}
        		String productId = values.getAsString( StoreClientWishListConstants.WishListContents.PRODUCT_ID );
        		sendWishListUpdateBroadcast( StoreClientWishListConstants.ACTION_INSERT_WISHLIST_CONTENTS_ID, long_userId, productId);
        	}
            
        	// Builds the new row's URI, for example one ending in /7 for row 7, and notifies
        	// observers of that URI before returning it.
        	Uri ret = ContentUris.withAppendedId(StoreClientWishListConstants.WishListContents.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(ret, null);
            return ret;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int ret = 0;
    	try {
	        SQLiteDatabase db = open( mOpenHelper, false );
	        if ( db != null ) {
	        	ret = delete( db, uri, where, whereArgs );
	        }
    	} catch (SQLiteDatabaseCorruptException e) {
    		handleException(e);
    	} catch (SQLiteDiskIOException e) {
    		handleException(e);
        }
        return ret;
    }

    private int delete(SQLiteDatabase db, Uri uri, String where, String[] whereArgs) {
        int count = 0;
        // These columns are read before deleting because the broadcast needs the user and product
        // IDs of a row that will no longer exist afterwards.
        String[] projection = new String[] { 
        	StoreClientWishListConstants.WishListContents._ID,
        	StoreClientWishListConstants.WishListContents.USER_ID,
        	StoreClientWishListConstants.WishListContents.PRODUCT_ID
        	};
        
        long userId = 0;
        String productId = null;
        int userIdColumnIndex = 0;
        int productIdColumnIndex = 0;        
        Cursor cursor;
        switch (sUriMatcher.match(uri)) {
        case CONTENTS:
            // With no where clause every row is deleted and no lookup is made. Otherwise only the
            // first matching row's IDs are read, so a clause that matches several rows reports
            // just that one.
            if (where != null) {
                cursor = query(uri, projection, where, whereArgs, null );
                if ( cursor != null ) {
                    try {
	                	// On an empty result moveToFirst leaves the cursor before the first row,
	                	// so the reads throw. The catch logs the error, leaving userId at 0 and
	                	// productId null.
	                	cursor.moveToFirst();
	                    userIdColumnIndex = cursor.getColumnIndex(StoreClientWishListConstants.WishListContents.USER_ID);
	                    userId = cursor.getLong( userIdColumnIndex );
	                    productIdColumnIndex = cursor.getColumnIndex(StoreClientWishListConstants.WishListContents.PRODUCT_ID);
	                    productId = cursor.getString( productIdColumnIndex );
                    } catch (Exception e) {
                    	StoreClientLogger.e( this, "storeclient database exception is occurred : " + e);
                    } finally {
                    	cursor.close();
                    }
                }
            }
            
            count = db.delete( CONTENTS_TABLE_NAME, where, whereArgs );
            // A delete-all always broadcasts the list-wide action with user 0 and no product,
            // whatever count the delete reports.
            if( where == null )
            {
            	sendWishListUpdateBroadcast( StoreClientWishListConstants.ACTION_DELETE_WISHLIST_CONTENTS, 0, null);
            }else if( count > 0 )
            {
            	sendWishListUpdateBroadcast( StoreClientWishListConstants.ACTION_DELETE_WISHLIST_CONTENTS_ID, userId, productId);
            }
            break;
        case CONTENTS_ID:
            // Reads the target row by its URI through the public query before the row is removed.
            cursor = query( uri, projection, null, null, null );
            if ( cursor != null ) {
                try {
	            	cursor.moveToFirst();
	                userIdColumnIndex = cursor.getColumnIndex(StoreClientWishListConstants.WishListContents.USER_ID);
	                userId = cursor.getLong( userIdColumnIndex );
	                productIdColumnIndex = cursor.getColumnIndex(StoreClientWishListConstants.WishListContents.PRODUCT_ID);
	                productId = cursor.getString( productIdColumnIndex );
                } finally {
                	cursor.close();
                }
            }
            
            
            // Get the row ID from the URI.
            String _id = uri.getPathSegments().get(1);
            // For a URI ending in /5 and a where of "userid=?", this becomes _id=5 AND (userid=?),
            // so whereArgs bind only to the caller's placeholders.
            String wherevalue = StoreClientWishListConstants.WishListContents._ID + "=" 
								+ _id
								+ ( !TextUtils.isEmpty( where ) ? " AND (" + where + ')' : "");
            count = db.delete( CONTENTS_TABLE_NAME, wherevalue, whereArgs );
            if( count > 0 )
            {
            	sendWishListUpdateBroadcast( StoreClientWishListConstants.ACTION_DELETE_WISHLIST_CONTENTS_ID, userId, productId);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the request URI are notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Changes nothing and reports zero rows updated for any URI.
        return(0);
    }
    
    // return Database counter
    private int getDBlistCount()
    {
        // Counts rows by fetching only _ID through the public query. A null cursor from a failed
        // open counts as 0, and values above MAXWISHLISTCOUNT are clamped, which does not change
        // the outcome of the insert limit check.
        String[] projection = new String[] { 
        		StoreClientWishListConstants.WishListContents._ID 
        	};

        Cursor cursor = query( StoreClientWishListConstants.WishListContents.CONTENT_URI, projection, null, null, null);

        int count = 0;
        if(cursor == null)
        {
        	count = 0;
        }else {
        	count = cursor.getCount();
        	if(count > StoreClientWishListConstants.MAXWISHLISTCOUNT)
        	{
        		count = StoreClientWishListConstants.MAXWISHLISTCOUNT;
        	}
        	
            // Ensure we free the cursor
            cursor.close();
        }
        return(count);
    }

    // send action 
    private void sendWishListUpdateBroadcast(String actionName, long userId, String productId) {
		// Receivers read the IDs from the extras user_id and product_id; the delete-all broadcast
		// carries 0 and null.
		Intent intent = new Intent(actionName);
		intent.putExtra("user_id", userId);
		intent.putExtra("product_id", productId);
		getContext().sendBroadcast(intent);
	}
    
    // Database open
    private SQLiteDatabase open( DatabaseHelper helper, boolean isReadOnly )
    {
    	// A SQLiteException while opening triggers handleException and returns null, which each
    	// public caller turns into null or 0.
    	SQLiteDatabase db = null;
    	try {
    		if ( isReadOnly ) {
    			db = helper.getReadableDatabase();
    		} else {
    			db = helper.getWritableDatabase();
    		}
    	} catch ( SQLiteException e ) {
    		handleException(e);
    	}
    	return db;
    }
    
    // Exception handler
    private void handleException( Exception e )
    {
    	// Logs the error, closes the helper and deletes wishlist.db, discarding every saved wish
    	// list row. The next open recreates the table empty.
    	StoreClientLogger.e( this, "storeclient database exception is occurred : " + e);
    	
    	mOpenHelper.close();
    	getContext().deleteDatabase(DATABASE_NAME);
    }
    
    /**
     * This class helps open, create, and upgrade the database file.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1 of wishlist.db. A higher version would make onUpgrade drop and recreate
            // the table, losing its rows.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Declares _ID as INTEGER PRIMARY KEY, so SQLite assigns the row IDs that insert
            // returns and that row URIs carry.
            db.execSQL("CREATE TABLE " + CONTENTS_TABLE_NAME + " ("
                    + StoreClientWishListConstants.WishListContents._ID + " INTEGER PRIMARY KEY,"
                    + StoreClientWishListConstants.WishListContents.PRODUCT_ID + " TEXT,"
                    + StoreClientWishListConstants.WishListContents.TITLE + " TEXT,"
                    + StoreClientWishListConstants.WishListContents.THUMBNAIL + " BLOB,"
                    + StoreClientWishListConstants.WishListContents.YEAR + " TEXT,"
                    + StoreClientWishListConstants.WishListContents.COMPANY + " TEXT,"
                    + StoreClientWishListConstants.WishListContents.USER_ID + " INTEGER,"
                    + StoreClientWishListConstants.WishListContents.DATA + " TEXT"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CONTENTS_TABLE_NAME);
            onCreate(db);
        }
    }

}
