/*
 * Caches the device's storage volumes and answers lookups by type or by path. Each public method
 * is synchronized on the instance and first loads the list through StorageManagerWrapper if the
 * list is empty.
 */
package com.draratro.snei.vu.vuplugin.device;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    private final Context mContext;
    private List<Storage> mStorageList = new ArrayList<Storage>();

    /**
     * Rejecting null here means every later load hands the wrapper a real context.
     */
    public StorageUtil(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("args cannot be null");
        }

        mContext = context;
    }

    /**
     * Returns the cached list object itself, not a copy.
     */
    public synchronized List<Storage> getSupportedStorageList() {
        initializeIfNeeded(mContext);
        return mStorageList;
    }

    /**
     * Returns the first volume of the given type in platform order, or null when none matches.
     */
    public synchronized Storage getStorage(Storage.StorageType type) {
        initializeIfNeeded(mContext);

        Storage storage = null;
        for (int i = 0; i < mStorageList.size(); i++) {
            if (type == mStorageList.get(i).getStorageType()) {
                storage = mStorageList.get(i);
                break;
            }
        }

        return storage;
    }

    /**
     * Paths are compared by exact string equality, so a trailing slash or a subdirectory of a
     * volume yields UNKNOWN.
     */
    public synchronized Storage.StorageType getStorageType(String storagePath) {
        if (storagePath == null) {
            throw new IllegalArgumentException("storagePath cannot be null");
        }

        initializeIfNeeded(mContext);

        Storage.StorageType type = Storage.StorageType.UNKNOWN;
        for (int i = 0; i < mStorageList.size(); i++) {
            if (storagePath.equals(mStorageList.get(i).getStoragePath())) {
                type = mStorageList.get(i).getStorageType();
                break;
            }
        }

        return type;
    }

    private void initializeIfNeeded(Context context) {
        // Emptiness doubles as the "not loaded" flag, so on a device that reports no usable
        // volumes the platform is queried again on every call.
        if (mStorageList.isEmpty()) {
            StorageManagerWrapper wrapper = new StorageManagerWrapper(context);
            mStorageList = wrapper.getVolumeList();
        }
    }

    private void dumpAll(Context context) {
        synchronized (this) {
            for (Storage storage : mStorageList) {
                Logger.d("----------------------------------------");
                Logger.d("StoragePath : " + storage.getStoragePath());
                Logger.d("StorageDescription : " + storage.getStorageDescription());
                Logger.d("StorageState : " + storage.getStorageState());
                Logger.d("StorageType : " + storage.getStorageType());
                Logger.d("isPrimary : " + storage.isPrimary());
                Logger.d("isRemovable : " + storage.isRemovable());
                Logger.d("TotalStorageSize : " + storage.getTotalStorageSize());
                Logger.d("AvailableStorageSize : " + storage.getAvailableStorageSize());
                Logger.d("----------------------------------------");
            }
        }
    }
}
