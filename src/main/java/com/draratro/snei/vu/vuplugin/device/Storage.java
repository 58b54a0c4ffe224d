/*
 * Describes one storage volume. The builder fixes its path, description, type and flags, while its
 * mount state and sizes are read from the file system on every call. Instances are immutable and
 * can cross process boundaries as Parcelables: the fields are written one by one and read back in
 * the same order by the private parcel constructor.
 */
package com.draratro.snei.vu.vuplugin.device;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class Storage implements Parcelable {

    private final String mStoragePath;
    private final StorageType mStorageType;
    private final String mDescription;
    private final boolean mIsPrimary;
    private final boolean mIsRemovable;

    /**
     * Each constant carries an explicit integer code, 0, 1, 2 and 4, which toInt returns and
     * fromInt matches against.
     */
    public static enum StorageType {
        INTERNAL(0),
        EXTERNAL_CARD(1),
        EXTERNAL_USB(2),
        UNKNOWN(4);

        private int mTypeInt;

        StorageType(int type) {
            mTypeInt = type;
        }

        /**
         * Integer representation of this instance.
         * 
         * @return integer value
         */
        public int toInt() {
            return mTypeInt;
        }

        /**
         * Convert from an integer to a StorageType instance.
         * 
         * @param typeInt integer value representing by StorageType.toInt
         * @return storage type corresponding to typeInt.
         *         If specified typeInt doe not match with any defined StorageTypes,
         *         this method returns UNKNOWN.
         */
        public static StorageType fromInt(int typeInt) {
            StorageType ret = UNKNOWN;
            // Linear search over the constants: fromInt(2) yields EXTERNAL_USB, while fromInt(3)
            // matches no code and yields UNKNOWN.
            for (StorageType type : StorageType.values()) {
                if (typeInt == type.toInt()) {
                    ret = type;
                    break;
                }
            }
            return ret;
        }
    }

    public enum StorageState {
        MOUNTED,
        MOUNTED_READ_ONLY,
        UNMOUNTED,
        UNKNOWN
    }

    private Storage(Builder builder) {
        mStoragePath = builder.mStoragePath;
        mDescription = builder.mDescription;
        mStorageType = builder.mStorageType;
        mIsPrimary   = builder.mIsPrimary;
        mIsRemovable = builder.mIsRemovable;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    /**
     * Non-removable storage is reported as MOUNTED without touching the file system; removable
     * storage is judged by access to its root directory.
     */
    public StorageState getStorageState() {
        StorageState ret = StorageState.UNKNOWN;

        if (!mIsRemovable) {
            ret = StorageState.MOUNTED;
        }else{
            File direcotry = new File(mStoragePath);
            boolean canRead  = direcotry.canRead();
            boolean canWrite = direcotry.canWrite();

            // Readable and writable gives MOUNTED, readable only gives MOUNTED_READ_ONLY, and
            // anything unreadable, even if writable, counts as UNMOUNTED.
            if (canRead && canWrite) {
                ret = StorageState.MOUNTED;
            }else if (canRead && !canWrite) {
                ret = StorageState.MOUNTED_READ_ONLY;
            }else{
                ret = StorageState.UNMOUNTED;
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the storage is not mounted, so this value alone cannot tell an unmounted
     * volume from an empty one.
     */
    public long getTotalStorageSize() {
        long ret = 0;

        if (StorageState.MOUNTED == getStorageState() || StorageState.MOUNTED_READ_ONLY == getStorageState()) {
            StatFs statFs = new StatFs(mStoragePath);
            long blockSize  = statFs.getBlockSize();
            long totalBlock = statFs.getBlockCount();
            // Both factors are held as long before multiplying, so the product does not wrap as an
            // int would: 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
            ret =  blockSize * totalBlock;
        }

        return ret;
    }

    /**
     * Follows the same mount rule as the total size but counts only the available blocks, so it
     * also returns 0 when unmounted.
     */
    public long getAvailableStorageSize() {
        long ret = 0;

        if (StorageState.MOUNTED == getStorageState() || StorageState.MOUNTED_READ_ONLY == getStorageState()) {
            StatFs statFs = new StatFs(mStoragePath);
            long blockSize  = statFs.getBlockSize();
            long availableBlock = statFs.getAvailableBlocks();
            ret =  blockSize * availableBlock;
        }

        return ret;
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

    /**
     * Package-private check that lets callers drop volumes whose path is null or empty.
     */
    boolean isValid() {
        if (TextUtils.isEmpty(mStoragePath)) {
            return false;
        }
        return true;
    }

    //=================================================
    // Parcelable interface
    //=================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStoragePath);
        dest.writeInt(mStorageType.ordinal());
        dest.writeString(mDescription);
        // Booleans travel as the ints 1 and 0, and the reader treats any nonzero value as true.
        dest.writeInt(mIsPrimary ? 1 : 0);
        dest.writeInt(mIsRemovable ? 1 : 0);
    }

    public static final Parcelable.Creator<Storage> CREATOR = new Parcelable.Creator<Storage>() {

        @Override
        public Storage createFromParcel(Parcel source) {
            return new Storage(source);
        }

        @Override
        public Storage[] newArray(int size) {
            return new Storage[size];
        }
    };

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because a parcel
     * carries no field names.
     */
    private Storage(Parcel in) {
        mStoragePath = in.readString();
        mStorageType = StorageType.fromInt(in.readInt());
        mDescription = in.readString();
        mIsPrimary   = (in.readInt() != 0) ? true : false;
        mIsRemovable = (in.readInt() != 0) ? true : false;
    }

    /**
     * Unset fields keep their defaults: a null path and description, UNKNOWN type, not primary and
     * not removable.
     */
    public static class Builder {
        private String mStoragePath;
        private String mDescription;
        private StorageType mStorageType = StorageType.UNKNOWN;
        private boolean mIsPrimary = false;
        private boolean mIsRemovable = false;

        /**
         * Setting the path also recomputes the primary flag, so the flag always reflects the
         * latest path given.
         */
        public void setStoragePath(String storagePath) {
            mStoragePath = storagePath;
            mIsPrimary   = setPrimary(storagePath);
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public void setStorageType(StorageType storageType) {
            mStorageType = storageType;
        }

        public void setRemovable(boolean isRemovable) {
            mIsRemovable = isRemovable;
        }

        public Storage build() {
            return new Storage(this);
        }

        /**
         * Sets nothing itself; returns true only when mountPoint equals the absolute path of the
         * primary external storage directory.
         */
        private boolean setPrimary(String mountPoint) {
            boolean ret = false;

            String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (primaryPath != null && primaryPath.equals(mountPoint)) {
                ret = true;
            }

            return ret;
        }
    }
}
