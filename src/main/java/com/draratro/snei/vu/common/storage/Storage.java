/*
 * Describes one storage volume: its path, description, type, and whether it is primary and
 * removable. Code in this package fills these in through the protected setters, and callers read
 * them through the public getters. Mount state is not stored but is worked out from file access on
 * each call. Both size queries check that state first and return 0 unless the volume counts as
 * mounted or mounted read-only; otherwise they read sizes from StatFs on the stored path.
 */
package com.draratro.snei.vu.common.storage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Storage {

    public enum StorageState {
        MOUNTED,
        MOUNTED_READ_ONLY,
        UNMOUNTED,
        UNKNOWN,
    }

    public enum StorageType {
        INTERNAL,
        EXTERNAL_CARD,
        EXTERNAL_USB,
        UNKNOWN,
    }

    /**
     * Mount point. isValid requires it to be non-null and non-empty, and both StatFs and the state
     * check read it.
     */
    private String mStoragePath;
    private String mDescription;
    private StorageType mStorageType;
    /**
     * Only ever turned on, by setPrimary when the mount point matches the primary external storage
     * path.
     */
    private boolean mIsPrimary = false;
    private boolean mIsRemovable = false;

    protected Storage() {
        // nop
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public StorageState getStorageState() {
        StorageState state = StorageState.UNKNOWN;

        // Non-removable volumes are reported as mounted without touching the file system.
        // Removable ones are probed: readable and writable gives MOUNTED, readable only gives
        // MOUNTED_READ_ONLY, and anything else, including writable but not readable, gives
        // UNMOUNTED.
        if (!mIsRemovable) {
            state = StorageState.MOUNTED;
        } else {
            File file = new File(mStoragePath);

            boolean readable = file.canRead();
            boolean writable = file.canWrite();
            if (readable && writable) {
                state = StorageState.MOUNTED;
            } else if (readable && !writable) {
                state = StorageState.MOUNTED_READ_ONLY;
            } else {
                state = StorageState.UNMOUNTED;
            }
        }
        return state;
    }

    public long getTotalStorageSize() {
        long size = 0;
        // For an unmounted volume no StatFs is created and the result stays 0.
        if (StorageState.MOUNTED == getStorageState()
                || StorageState.MOUNTED_READ_ONLY == getStorageState()) {
            StatFs stat = new StatFs(mStoragePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getTotalBytes();
            } else {
                // Block size and count are held as long so the product does not overflow int:
                // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                size = totalBlocks * blockSize;
            }
        }
        return size;
    }

    public long getAvailableStorageSize() {
        long size = 0;
        if (StorageState.MOUNTED == getStorageState()
                || StorageState.MOUNTED_READ_ONLY == getStorageState()) {
            StatFs stat = new StatFs(mStoragePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                size = stat.getAvailableBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                size = availableBlocks * blockSize;
            }
        }
        return size;
    }

    public StorageType getStorageType() {
        return mStorageType;
    }

    public String getStorageDescription() {
        return mDescription;
    }

    public boolean isRemovable() {
        return mIsRemovable;
    }

    public boolean isPrimary() {
        return mIsPrimary;
    }

    protected void setStoragePath(String mMountPoint) {
        this.mStoragePath = mMountPoint;
    }

    protected void setStorageDescription(String description) {
        this.mDescription = description;
    }

    protected void setStorageType(StorageType storageType) {
        this.mStorageType = storageType;
    }

    /**
     * Uses an exact string comparison with the absolute primary external storage path; a mismatch
     * leaves the flag as it was rather than clearing it.
     */
    protected void setPrimary(String mountPoint) {
        String primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (primaryStoragePath != null) {
            if (primaryStoragePath.equals(mountPoint)) {
                mIsPrimary = true;
            }
        }
    }

    protected void setRemovable(boolean isRemovable) {
        this.mIsRemovable = isRemovable;
    }

    protected boolean isValid() {
        boolean isValid = false;

        if (mStoragePath != null && !mStoragePath.isEmpty()) {
            isValid = true;
        }
        return isValid;
    }
}
