/*
 * Turns the platform's list of storage volumes into Storage objects. For each volume it copies the
 * path, description and removability into a builder, derives a type from whether the volume is
 * emulated, and keeps only results with a non-empty path. A null context or a null volume array
 * yields an empty list rather than an error.
 */
package com.draratro.snei.vu.vuplugin.device;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

class StorageManagerWrapper {
    private final Context mContext;

    public StorageManagerWrapper(Context context) {
        mContext = context;
    }

    public List<Storage> getVolumeList() {
        List<Storage> ret;
        if (mContext == null) {
            ret = new ArrayList<Storage>();
        } else {
            ret = new ArrayList<Storage>();
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

            StorageVolume[] volumeList = storageManager.getVolumeList();
            if (volumeList != null) {
                for (int i = 0; i < volumeList.length; i++) {
                    StorageVolume volume = volumeList[i];

                    Storage.Builder builder = new Storage.Builder();
                    builder.setStoragePath(volume.getPath());
                    builder.setDescription(volume.getDescription(mContext));
                    builder.setRemovable(volume.isRemovable());

                    try {
                        // Here StorageType means this class's private enum, which shadows
                        // Storage.StorageType, so the value must be mapped before it reaches the
                        // builder.
                        StorageType type = getVolumeType(volume);
                        builder.setStorageType(this.convertHiddenStorageTypeToOriginal(type));
                    } catch (FileNotFoundException e) {
                        Logger.w(this.getClass().getSimpleName() + " Getting mount point failed." + e.getMessage());
                    }
                    Storage storage = builder.build();
                    // A volume with a null or empty path is logged and left out of the result.
                    if (storage.isValid()) {
                        ret.add(storage);
                    } else {
                        Logger.w(this.getClass().getSimpleName() + " Cannot get collect storage info");
                    }
                }
            }
        }
        return ret;
    }

    /** The volume types of the platform's storage manager. */
    private enum StorageType { INTERNAL, EXTERNAL_CARD, EXTERNAL_USB }

    /**
     * The platform's volume type from the public volume API: emulated storage is internal, any
     * other volume a card.
     */
    private static StorageType getVolumeType(StorageVolume volume) throws FileNotFoundException {
        // Only an existing path is classified; a null path becomes the exception message as the
        // text "null".
        if (volume.getPath() == null || !new File(volume.getPath()).exists()) {
            throw new FileNotFoundException(String.valueOf(volume.getPath()));
        }
        return volume.isEmulated() ? StorageType.INTERNAL : StorageType.EXTERNAL_CARD;
    }

    /**
     * Maps each constant to the Storage.StorageType of the same name; a null argument matches none
     * and gives UNKNOWN.
     */
    private Storage.StorageType convertHiddenStorageTypeToOriginal(StorageType type) {
        Storage.StorageType ret = Storage.StorageType.UNKNOWN;

        if (type == StorageType.INTERNAL) {
            ret = Storage.StorageType.INTERNAL;
        } else if (type == StorageType.EXTERNAL_CARD) {
            ret = Storage.StorageType.EXTERNAL_CARD;
        } else if (type == StorageType.EXTERNAL_USB) {
            ret = Storage.StorageType.EXTERNAL_USB;
        }

        return ret;
    }
}
