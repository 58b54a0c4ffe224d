/*
 * Drops items from a content list when a matching file is already in the device's media store and
 * its DRM rights have not expired. The entry point builds the list of stored file ids once. It
 * queries MediaStore video rows of one MIME type, checks each file's rights status and cuts each
 * path to its base name without extension. It then walks the content list and removes every item
 * whose download file id is in that list.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.provider.MediaStore;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to filter downloaded contents from the Available content list.
 *
 */
public class AvailableListFilter {
    private AvailableListFilter() {
    }

    /**
     * Remove downloaded contents from the Available content list.
     * @param context    The context.
     * @param availableList    The Available content list.
     */
    static void removeDownloadedContent(Context context, List<VUContentMetadata> availableList) {
        if (availableList != null) {

            List<String> downloadedList = getDownloadedContentFileIdList(context);

            Iterator<VUContentMetadata> itr = availableList.iterator();

            while (itr.hasNext()) {
                VUContentMetadata contentMetadata = itr.next();

                String fileId = contentMetadata.getFileIdForDl();

                // Items with a null file id are always kept. The contains call is a linear scan,
                // so each item costs one pass over the stored ids.
                if (fileId != null && downloadedList.contains(fileId)) {
                    // Removing through the iterator lets the caller's list shrink in place while
                    // it is being walked.
                    itr.remove();
                }
            }
        }
    }

    private static final String SELECTION = "mime_type = ?";
    private static final String[] PROJECTION = new String [] {"_data"};
    private static final String[] SELECTION_ARGS = new String [] {"video/vnd.sony.mnv"};
    private static List<String> getDownloadedContentFileIdList(Context context) {
        DrmManagerClient drmClient = new DrmManagerClient(context);

        List<String> downloadedList = new ArrayList<String>();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try{
            cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    SELECTION,
                    SELECTION_ARGS,
                    null);

            if (cursor != null) {
                while(cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex(
                            MediaStore.Video.VideoColumns.DATA));
                    // Files whose rights have expired are left out, so their items stay in the
                    // Available list.
                    if (!isStoredContentExpired(drmClient, data)) {
                        downloadedList.add(getFileIdFromStoredFile(data));
                    }
                }
            }

        }catch(SQLiteException se){
            // After a failed query the ids collected so far are still returned. This can be an
            // empty list, and then nothing is removed.
            Logger.e("SQLiteException: ", se);
        }
        catch(UnsupportedOperationException ue){
            Logger.e("UnsupportedOperationException: ", ue);
        }finally{
            // The DRM client is created before the try, so it is released on every path, including
            // after a caught exception.
            if (drmClient != null) {
                drmClient.release();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadedList;
    }

    private static boolean isStoredContentExpired(DrmManagerClient drmClient, String filePath) {
        boolean ret = false;

        // Only RIGHTS_EXPIRED counts as expired; any other status is treated as still valid.
        if (drmClient.checkRightsStatus(filePath, DrmStore.Action.DEFAULT) ==
                    DrmStore.RightsStatus.RIGHTS_EXPIRED) {
            ret = true;
        }

        return ret;
    }

    private static String getFileIdFromStoredFile(String filePath) {
        String fileName = new File(filePath).getName();

        final String fileId;

        // For example, "/sdcard/ab.cd.mnv" has the name "ab.cd.mnv" and its last dot at 5, which
        // yields "ab.cd".
        int extPos = fileName.lastIndexOf(".");

        if (extPos != -1) {
            fileId = fileName.substring(0, extPos);
        } else {
            // No extension: use the whole file name
            fileId = fileName;
        }

        return fileId;
    }
}
