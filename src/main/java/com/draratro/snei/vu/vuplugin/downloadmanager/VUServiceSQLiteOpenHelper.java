/*
 * Creates the plug-in's SQLite database, which holds one row per download to restore.
 * SQLiteOpenHelper calls onCreate on the first open and onUpgrade when DATABASE_VERSION rises.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plug-in's database. Its table downloadItem keeps the downloads to restore on the next
 * start; DLMgrHandler reads its columns by index, in this order.
 */
class VUServiceSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vuplugin.db";
    private static final int DATABASE_VERSION = 1;

    VUServiceSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so nothing here rejects two rows for the same contentId.
        db.execSQL("create table downloadItem (contentId TEXT, accountId TEXT, title TEXT,"
                + " cdnUrl TEXT, fileId TEXT, storage INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every saved download instead of migrating it.
        db.execSQL("drop table if exists downloadItem");
        onCreate(db);
    }
}
