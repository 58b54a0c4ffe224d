/*
 * Caches the storage list for the whole process. getInstance hands out one lazily created
 * instance, and each lookup first loads the list from StorageManagerWrapper if the cache is still
 * empty. getInstance is synchronized on the class and the lookups on the instance, so loading and
 * reading do not interleave across threads. When logging is on, every loaded volume is dumped with
 * its state and sizes.
 */
package com.draratro.snei.vu.common.storage;

import android.content.Context;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    private static StorageUtil mOwnInstance;
    /**
     * Starts empty. Emptiness is the only sign that loading is still needed, so an empty result
     * from the wrapper means the next call loads again.
     */
    private List<Storage> mStorageList = new ArrayList<Storage>();

    private StorageUtil() {
        // nop
    }

    public static synchronized StorageUtil getInstance() {
        if (mOwnInstance == null) {
            mOwnInstance = new StorageUtil();
        }
        return mOwnInstance;
    }

    public synchronized List<Storage> getSupportedStorageList(Context context) {
        initializeIfNeeded(context);

        // Returns the cached list itself, not a copy, so callers see the same object on every
        // call.
        return mStorageList;
    }

    public synchronized Storage getStorage(Context context, Storage.StorageType storageType) {
        initializeIfNeeded(context);

        Storage storage = null;
        // The first volume in list order with the requested type wins. With no match, or with no
        // context on the first load, the result is null.
        for (int i = 0; i < mStorageList.size(); i++) {
            if (storageType == mStorageList.get(i).getStorageType()) {
                storage = mStorageList.get(i);
                break;
            }
        }

        if (null == storage) {
            SolsLog.d(getClass().getSimpleName() + "NOT found storage : " + storageType);
        }
        return storage;
    }

    /**
     * A null context leaves the cache empty and only logs a warning, so a later call with a
     * context can still load it.
     */
    private void initializeIfNeeded(Context context) {
        if (mStorageList.isEmpty()) {
            if (context != null) {
                StorageManagerWrapper storageManager = new StorageManagerWrapper(context);
                mStorageList = storageManager.getVolumeList();

                if (SolsConfig.logEnabled()) {
                    dumpAll(context);
                }
            } else {
                SolsLog.w(getClass().getSimpleName()
                        + "Cannot get storage information due to no context ");
            }
        }
    }

    private void dumpAll(Context context) {
        for (int i = 0; i < mStorageList.size(); i++) {
            SolsLog.d("----------------------------------------");
            Storage storage = mStorageList.get(i);
            SolsLog.d(getClass().getSimpleName() + " StoragePath : " + storage.getStoragePath());
            SolsLog.d(getClass().getSimpleName() + " StorageDescription : "
                    + storage.getStorageDescription());
            SolsLog.d(getClass().getSimpleName() + " StorageState : " + storage.getStorageState());
            SolsLog.d(getClass().getSimpleName() + " StorageType : " + storage.getStorageType());
            SolsLog.d(getClass().getSimpleName() + " isPrimary : " + storage.isPrimary());
            SolsLog.d(getClass().getSimpleName() + " isRemovable : " + storage.isRemovable());
            SolsLog.d(getClass().getSimpleName() + " TotalStorageSize : "
                    + storage.getTotalStorageSize());
            SolsLog.d(getClass().getSimpleName() + " AvailableStorageSize : "
                    + storage.getAvailableStorageSize());
            SolsLog.d("----------------------------------------");
        }
    }
}
