package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.coreservice.downloader.DownloaderUtil;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.Storage.StorageType;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;

import java.io.File;
import java.util.Locale;

/**
 * Class for obtaining the license file path.
 */
class LicenseLocation {
    /**
     * Fallback layout used when DownloaderUtil gives no license directory; with '/' as separator,
     * storage "/sdcard" and ID "ABC" give "/sdcard/MLN_ROOT/LICENSE/ABC.MNL".
     */
    private static final String LICENSE_FILE_PATH_FORMAT = "%s" + File.separator + "MLN_ROOT"
            + File.separator + "LICENSE" + File.separator + "%s.MNL";

    /**
     * Constructor.
     */
    private LicenseLocation() {
    }

    /**
     * Returns the storage containing the specified license file.
     * 
     * @param context Context.
     * @param contentId Content ID.
     * @return Storage containing the license file.
     */
    static StorageType get(final Context context, final String contentId) {
        // Stays UNKNOWN when neither storage is available or neither holds the license file.
        StorageType type = StorageType.UNKNOWN;
        final StorageUtil storageUtil = new StorageUtil(context);
        final String internal = getStoragePath(storageUtil, StorageType.INTERNAL);

        // Internal storage is checked first, so a license present on both storages reports
        // INTERNAL, and external storage is looked at only when the internal check fails.
        if (internal != null && new File(createLicensePath(internal, contentId)).exists()) {
            type = StorageType.INTERNAL;
        } else {
            final String external = getStoragePath(storageUtil, StorageType.EXTERNAL_CARD);
            if (external != null && new File(createLicensePath(external, contentId)).exists()) {
                type = StorageType.EXTERNAL_CARD;
            }
        }

        return type;
    }

    /**
     * Returns the storage path of the specified storage.
     * 
     * @param storageUtil Storage.
     * @param type Storage type.
     * @return Storage path.
     */
    private static String getStoragePath(final StorageUtil storageUtil, final StorageType type) {
        String ret = null;
        // A storage type the device does not report yields null, and the caller then skips that
        // storage.
        final Storage storage = storageUtil.getStorage(type);
        if (storage != null) {
            ret = storage.getStoragePath();
        }
        return ret;
    }

    /**
     * Local method for creating a license file path.
     * 
     * @param storagePath Storage path.
     * @param contentId Content ID.
     * @return License file path.
     */
    private static String createLicensePath(final String storagePath, final String contentId) {
        String path = DownloaderUtil.getLicenseDirectoryPath(storagePath);
        if (path != null) {
            // Both branches end in "<contentId>.MNL"; only the directory part differs.
            path += File.separator + contentId + ".MNL";
        } else {
            // Locale.US keeps the formatted path the same whatever the device locale is.
            path = String.format(Locale.US, LICENSE_FILE_PATH_FORMAT, storagePath, contentId);
        }

        return path;
    }
}
