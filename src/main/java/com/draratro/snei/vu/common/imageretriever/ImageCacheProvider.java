/*
 * Exposes the image cache table over a single URI through ContentResolver. Every entry point first
 * rejects any other URI with an IllegalArgumentException. The database opens lazily through
 * DatabaseHelper on the first query, insert or delete. Rows are inserted and deleted but never
 * updated. An unfiltered delete also wipes the cache files from disk through ImageFileMgr, so the
 * table and the disk stay in step.
 */
package com.draratro.snei.vu.common.imageretriever;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The image cache's table, one row per cached file, under ImageCacheColumns.CONTENT_URI only.<br>
 * ImageRetriever reads the file paths from _data itself, so no file is opened here.
 */
public class ImageCacheProvider extends ContentProvider {

    private static final String DATABASE_NAME = "imagecache.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which currently changes nothing.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_IMAGES = "images";

    /**
     * Oldest first, so that ImageRetriever's size trim, which deletes in cursor order, removes the
     * oldest files first. The row id breaks ties between files of the same time.
     */
    private static final String DEFAULT_SORT_ORDER = ImageCacheColumns.TIMESTAMP + " ASC, "
            + ImageCacheColumns._ID + " ASC";

    /**
     * The match code for the images table URI; any other URI matches NO_MATCH and fails checkUri.
     */
    private static final int IMAGES = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(ImageCacheColumns.AUTHORITY, ImageCacheColumns.PATH_IMAGES, IMAGES);
    }

    private DatabaseHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All data columns are NOT NULL, so an insert that leaves out path, URL, timestamp or
            // size fails in insertOrThrow.
            db.execSQL("CREATE TABLE " + TABLE_IMAGES + " ("
                    + ImageCacheColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ImageCacheColumns._DATA + " TEXT NOT NULL, "
                    + ImageCacheColumns.HTTP_URL + " TEXT NOT NULL, "
                    + ImageCacheColumns.TIMESTAMP + " INTEGER NOT NULL, "
                    + ImageCacheColumns.FILE_SIZE + " INTEGER NOT NULL)");
            // The index on the URL column speeds up looking up a cached file by its HTTP URL.
            db.execSQL("CREATE INDEX images_url ON " + TABLE_IMAGES + " (" + ImageCacheColumns.HTTP_URL + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; the first
        // getReadable/getWritableDatabase call opens it, off the provider's start-up path.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        // Callers that pass their own order replace the oldest-first order, and with it the trim
        // order that ImageRetriever relies on.
        if (sortOrder == null) {
            sortOrder = DEFAULT_SORT_ORDER;
        }
        return mHelper.getReadableDatabase().query(TABLE_IMAGES, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        // Throws SQLException on a constraint failure instead of returning -1. For a new row with
        // id 7, the result is the table URI with "/7" appended.
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLE_IMAGES, null, values);
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    /**
     * A null selection empties the table, and then the "IR_" files go too, since no row then
     * counts them in the cache size.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        int count = mHelper.getWritableDatabase().delete(TABLE_IMAGES, selection, selectionArgs);
        // Only a null selection removes files. A selection that matches every row, such as "1",
        // empties the table but leaves the files on disk.
        if (selection == null) {
            ImageFileMgr.deleteAllCacheFiles(getContext());
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are replaced by deleting and inserting, so any update call fails loudly.
        throw new UnsupportedOperationException("Rows are not updated: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared, since the rows are read only through query.
        return null;
    }

    private static void checkUri(Uri uri) {
        // Any URI other than the images path, including one with a row id appended, is rejected,
        // even the URI that insert itself returns.
        if (URI_MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
