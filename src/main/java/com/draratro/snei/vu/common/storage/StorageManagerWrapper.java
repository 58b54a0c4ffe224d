/*
 * Builds the list of Storage objects that StorageUtil caches. With no context the list is empty.
 * When SolsConfig says the storage manager is not supported, the list holds a single entry for the
 * primary external storage from Environment; otherwise it holds one entry per volume the platform
 * StorageManager reports. Each entry gets its path, description, removable flag and primary flag
 * from the platform, and a type that is derived through the private StorageType enum and converted
 * to Storage.StorageType.
 */
package com.draratro.snei.vu.common.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StorageManagerWrapper {

    /**
     * May be null, in which case getVolumeList returns an empty list.
     */
    private Context mContext;

    protected StorageManagerWrapper(Context context) {
        mContext = context;
    }

    public List<Storage> getVolumeList() {
        List<Storage> volumeList;
        
        if (mContext == null) {
            // no volume list
            volumeList = new ArrayList<Storage>();
        } else {
            volumeList = new ArrayList<Storage>();

            if (!SolsConfig.isStorageManagerSupported(mContext)) {
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                boolean isRemovable = Environment.isExternalStorageRemovable();
                // Emulated primary storage is labelled as internal storage and anything else as an
                // SD card; the type and the description both follow this one flag.
                boolean isInternal = Environment.isExternalStorageEmulated();
                Storage.StorageType storageType = isInternal ? Storage.StorageType.INTERNAL
                        : Storage.StorageType.EXTERNAL_CARD;
                String description = isInternal ? "Internal storage" : "SD card";
                Storage storage = new Storage();
                storage.setStoragePath(storagePath);
                storage.setStorageDescription(description);
                storage.setRemovable(isRemovable);
                storage.setPrimary(storagePath);
                storage.setStorageType(storageType);
                volumeList.add(storage);
            } else {
                StorageManager storageManager = (StorageManager)mContext.getSystemService(Context.STORAGE_SERVICE);
                // A null array leaves the list empty.
                StorageVolume[] storageVolumes = storageManager.getVolumeList();
 
                if (storageVolumes != null) {
                    for (int i = 0; i < storageVolumes.length; i++) {
                        StorageVolume volume = storageVolumes[i];
                        Storage storage = new Storage();
                        storage.setStoragePath(volume.getPath());
                        storage.setStorageDescription(volume.getDescription(mContext));
                        storage.setRemovable(volume.isRemovable());
                        storage.setPrimary(volume.getPath());
                        // A volume whose path is null or missing on disk still gets a type,
                        // UNKNOWN, after a warning, so the entry is kept as long as its path
                        // passes isValid.
                        try {
                            StorageType type = getVolumeType(volume);
                            storage.setStorageType(convertHiddenStorageTypeToOriginal(type));
                        } catch (FileNotFoundException ex) {
                            SolsLog.w(getClass().getSimpleName() + " Getting mount point failed." + ex.getMessage());
                            storage.setStorageType(Storage.StorageType.UNKNOWN);
                        }
                        // Volumes with a null or empty path are dropped here, after all the
                        // setters have run, so the list only holds entries with a usable mount
                        // point.
                        if (storage.isValid()) {
                            volumeList.add(storage);
                        } else {
                            SolsLog.w(getClass().getSimpleName() + " Cannot get collect storage info");
                        }
                    }
                }
            }
        }
        
        return volumeList;
    }
    
    /** The volume types of the platform's storage manager. */
    private enum StorageType { INTERNAL, EXTERNAL_CARD, EXTERNAL_USB }

    /**
     * The platform's volume type from the public volume API: emulated storage is internal, any
     * other volume a card.
     */
    private static StorageType getVolumeType(StorageVolume volume) throws FileNotFoundException {
        if (volume.getPath() == null || !new File(volume.getPath()).exists()) {
            throw new FileNotFoundException(String.valueOf(volume.getPath()));
        }
        return volume.isEmulated() ? StorageType.INTERNAL : StorageType.EXTERNAL_CARD;
    }

    /**
     * Maps each private type to the public enum value of the same name; UNKNOWN is only the
     * starting value, kept when nothing matches.
     */
    private Storage.StorageType convertHiddenStorageTypeToOriginal(StorageType type) {
        Storage.StorageType convertedType = Storage.StorageType.UNKNOWN;
        if (type == StorageType.INTERNAL) {
            convertedType = Storage.StorageType.INTERNAL;
        } else if (type == StorageType.EXTERNAL_CARD) {
            convertedType = Storage.StorageType.EXTERNAL_CARD;
        } else if (type == StorageType.EXTERNAL_USB) {
            convertedType = Storage.StorageType.EXTERNAL_USB;
        }
        return convertedType;
    }
}
