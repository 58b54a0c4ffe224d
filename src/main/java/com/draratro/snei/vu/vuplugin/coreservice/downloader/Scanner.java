/*
 * Registers downloaded files with the Android media scanner under fixed MIME types, and removes
 * their MediaStore rows again. Each of the three scan methods passes a one-element path array and
 * a matching one-element MIME array to MediaScannerConnection.scanFile, together with a shared
 * listener that ignores completion. Each of the two delete methods builds a content URI and a
 * selection, then hands them to deleteEntry. deleteEntry queries first and deletes only when rows
 * match. The scan and delete paths share nothing but the Context given at construction.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

public class Scanner {
    private final Context mContext;

    public Scanner(Context context) {
        mContext = context;
    }

    /**
     * Completion callback shared by every scan. Its body is empty, so callers are never told when
     * a scan finished or which URI the scanner assigned.
     */
    private final MediaScannerConnection.OnScanCompletedListener mScanCompletedListener
            = new MediaScannerConnection.OnScanCompletedListener() {

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    };

    /**
     * scanFile pairs each path with the MIME type at the same index in the second array, so both
     * arrays hold one entry.
     */
    public void scanLicenseFile(String path) {
        MediaScannerConnection
                .scanFile(
                        mContext,
                        new String[] {
                            path
                        },
                        new String[] {
                            "application/vnd.marlin.drm.actiontoken+xml"
                        },
                        mScanCompletedListener);
    }

    public void scanContentFile(String path) {
        MediaScannerConnection
                .scanFile(
                        mContext,
                        new String[] {
                            path
                        },
                        new String[] {
                            "video/vnd.sony.mnv"
                        },
                        mScanCompletedListener);
    }

    public void scanClosedCaptionFile(String path) {
        MediaScannerConnection
                .scanFile(
                        mContext,
                        new String[] {
                            path
                        },
                        new String[] {
                            "application/vnd.sony.m4t"
                        },
                        mScanCompletedListener);
    }

    public VUError deleteEntryForContent(String filePath) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The path and MIME type are bound as arguments. A row with the same path but a different
        // MIME type is left in place.
        String where = "_data=? AND mime_type = ?";
        String[] args = new String[] {
                filePath, "video/vnd.sony.mnv"
        };
        return deleteEntry(uri, where, args);
    }

    public VUError deleteEntryForClosedCaption(String filePath) {
        Uri uri = MediaStore.Files.getContentUri("external");
        // The path is quoted into the selection text by sqlEscapeString instead of being bound, so
        // deleteEntry gets null args. No MIME type is matched here, so any row for this path under
        // the external files URI is removed.
        String where = MediaStore.Files.FileColumns.DATA + "=" + DatabaseUtils.sqlEscapeString(filePath);
        return deleteEntry(uri, where, null);
    }

    private VUError deleteEntry(final Uri uri, final String where, final String[] args) {
        // The result stays SUCCESS unless the query or delete throws SQLiteException or
        // UnsupportedOperationException, which both map to ERROR_FATAL. Other exceptions propagate
        // to the caller after the cursor is closed.
        VUError reason = VUError.SUCCESS;
        ContentResolver resolver = mContext.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, where, args, null);
            // Querying first means a path with no row returns SUCCESS without any delete call. A
            // null cursor is handled the same as an empty one.
            if (cursor != null && cursor.getCount() > 0) {
                // If the scanned file exist on the MediaProvider database, remove this file.
                int num = resolver.delete(uri, where, args);
                // A delete that removes nothing after a non-empty query only logs a warning, and
                // the result stays SUCCESS.
                if (num == 0) {
                    Logger.w("Cannot find item");
                }
            }

        } catch (SQLiteException sqe) {
            // Caught the exception
            reason = VUError.ERROR_FATAL;
            Logger.e("MediaDB SQLiteException", sqe);
        } catch (UnsupportedOperationException ue) {
            // Caught the exception
            reason = VUError.ERROR_FATAL;
            Logger.e("MediaDB UnsupportedOperationException", ue);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reason;
    }
}
