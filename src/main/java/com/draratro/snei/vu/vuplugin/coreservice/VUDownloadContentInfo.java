package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.vuplugin.coreservice.downloader.DownloaderUtil;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;

import java.io.File;
import java.util.Locale;

/**
 * VUDownloadContentInfo class.
 */
public final class VUDownloadContentInfo implements Parcelable {

    /**
     * Fallback layout, used only when DownloaderUtil returns no directory. Example: storage "/sd"
     * and fileId "ABC" give "/sd/VIDEO/ABC" plus the extension, so the content file is
     * "/sd/VIDEO/ABC.MNV".
     */
    private static final String CONTENT_FILE_PATH_FORMAT_BASE = "%s" + File.separator + "VIDEO" + File.separator + "%s";
    private static final String CONTENT_FILE_PATH_FORMAT = CONTENT_FILE_PATH_FORMAT_BASE + ".MNV";
    private static final String CLOSED_CAPTION_PATH_FORMAT = CONTENT_FILE_PATH_FORMAT_BASE + ".M4T";
    private static final String CONTENT_FILE_TMP_PATH_FORMAT = CONTENT_FILE_PATH_FORMAT_BASE + ".mnvtmp";
    /**
     * Example fallback: storage "/sd" and fileId "ABC" give "/sd/MLN_ROOT/LICENSE/ABC.MNL".
     */
    private static final String LICENSE_FILE_PATH_FORMAT = "%s" + File.separator + "MLN_ROOT" + File.separator + "LICENSE" + File.separator + "%s.MNL";

    private final String mContentId;
    private final String mTitle;
    private final String mCdnUrl;
    private final String mFileId;
    private final Storage.StorageType mStorageType;
    private final String mStoragePath;
    private final String mContentPath;
    private final String mClosedCaptionUrl;
    private final String mClosedCaptionPath;
    private final String mLicensePath;
    private final String mContentTmpPath;

    private VUDownloadContentInfo(Builder builder) {
        this.mContentId = builder.mContentId;
        this.mTitle = builder.mTitle;
        this.mCdnUrl = builder.mCdnUrl;
        this.mFileId = builder.mFileId;
        this.mStorageType = builder.mStorageType;
        this.mStoragePath = builder.mStoragePath;
        // Replaces every case-sensitive ".MNV" in the URL. For example, ".../ABC.MNV" becomes
        // ".../ABC.M4T". If the URL has no ".MNV", the caption URL equals the content URL.
        this.mClosedCaptionUrl = this.mCdnUrl.replace(".MNV", ".M4T");
        // These helpers read mStoragePath and mFileId, so they must run after those fields are
        // assigned.
        this.mContentPath = this.createContentPath();
        this.mContentTmpPath = this.createContentTmpPath();
        this.mLicensePath = this.createLicensePath();
        this.mClosedCaptionPath = this.createClosedCaptionPath();
    }


		private String createContentPath() {
        return createContentPath(this.mStoragePath, this.mFileId);
    }

    private String createContentTmpPath() {
        return createContentTmpPath(this.mStoragePath, this.mFileId);
    }

    /**
     * Looks up the same directory as the content path, so the caption sits beside the .MNV file
     * under the same file ID.
     */
    private String createClosedCaptionPath() {
        String path = DownloaderUtil.getVideoDirectoryPath(this.mStoragePath);
        if (path != null) {
            return path + File.separator + this.mFileId + ".M4T";
        }

        return String.format(Locale.US, CLOSED_CAPTION_PATH_FORMAT, this.mStoragePath, this.mFileId);
    }

    private String createLicensePath() {
        String path = DownloaderUtil.getLicenseDirectoryPath(this.mStoragePath);
        if (path != null) {
            return path + File.separator + this.mFileId + ".MNL";
        }

        return String.format(Locale.US, LICENSE_FILE_PATH_FORMAT, this.mStoragePath, this.mFileId);
    }

    /**
     * Returns content ID.
     *
     * @return content ID
     */
    public String getContentId() {
        return this.mContentId;
    }

    /**
     * Returns title of content.
     *
     * @return title of content
     */
    public String getTitle() {
        return this.mTitle;
    }

    /**
     * Returns CDN URL from which media file can be dowlnoaded.
     *
     * @return CDN URL
     */
    public String getCdnUrl() {
        return this.mCdnUrl;
    }

    /**
     * Returns media file ID.
     *
     * @return media file ID
     */
    public String getFileId() {
        return this.mFileId;
    }

    /**
     * Returns storage type where media file will be saved.
     * One of {@link Storage.StorageType#INTERNAL}, {@link Storage.StorageType#EXTERNAL_CARD}
     *
     * @return storage type
     */
    public Storage.StorageType getStorageType() {
        return this.mStorageType;
    }

    /**
     * Returns storage path where content and license will be saved.
     *
     * @return storage path where content and license will be saved
     */
    public String getStoragePath() {
        return this.mStoragePath;
    }

    /**
     * Returns path where media file will be saved.
     *
     * @return content path
     */
    public String getContentPath() {
        return this.mContentPath;
    }

    /**
     * Returns CDN URL from which Closed Caption file can be downloaded.
     *
     * @return CDN URL
     */
    public String getClosedCaptionUrl() {
        return this.mClosedCaptionUrl;
    }

    /**
     * Returns path where Closed Caption file will be saved.
     *
     * @return Closed Caption path
     */
    public String getCloseCaptionPath() {
        return this.mClosedCaptionPath;
    }

    /**
     * Returns path where license will be saved.
     *
     * @return licence path
     */
    public String getLicensePath() {
        return this.mLicensePath;
    }

    /**
     * Returns path where content temp file will be saved.
     *
     * @return content temp path
     */
    public String getContentTmpPath() {
        return this.mContentTmpPath;
    }

    /**
     * Builder for {@link VUDownloadContentInfo}
     */
    public static class Builder {

        private final String mContentId;
        private final String mTitle;
        private final String mCdnUrl;
        private final String mFileId;
        private final Storage.StorageType mStorageType;
        private final String mStoragePath;

        /**
         * Constructor.
         *
         * @param context Context
         * @param contentId content id
         * @param title title
         * @param cdnUrl url for media file
         * @param fileId media file id
         * @param storageType selected storage
         * @throws IllegalArgumentException if any parameter is null,
         * fileId contains a path separator
         * or storageType is neither INTERNAL nor EXTERNAL_CARD
         * @throws IllegalStateException if the selected storage was not found
         */
        public Builder(Context context, String contentId, String title, String cdnUrl, String fileId, Storage.StorageType storageType) {
            // A null storageType fails both equals checks, so it is rejected as well. Every
            // failure here uses the same "null" message, including an unsupported storage type.
            if (context == null
                    || contentId == null
                    || title == null
                    || cdnUrl == null
                    || fileId == null
                    || !(Storage.StorageType.INTERNAL.equals(storageType) || Storage.StorageType.EXTERNAL_CARD.equals(storageType))) {
                throw new IllegalArgumentException("args cannot be null");
            }
            // fileId is appended as a bare name to the video and license directories. A separator
            // would move the files into another directory. Both the platform separator and '/' are
            // checked.
            if (fileId.indexOf(File.separatorChar) >= 0 || fileId.indexOf('/') >= 0) {
                throw new IllegalArgumentException("fileId must be a file name");
            }

            this.mContentId = contentId;
            this.mTitle = title;
            this.mCdnUrl = cdnUrl;
            this.mFileId = fileId;
            this.mStorageType = storageType;

            StorageUtil util = new StorageUtil(context);
            // Storage is resolved when the Builder is created. If the selected storage is not
            // present at that moment, construction fails.
            Storage storage = util.getStorage(this.mStorageType);

            if (storage == null) {
                throw new IllegalStateException("Selected storage was not found");
            }

            // Every path in the built object derives from this value.
            this.mStoragePath = storage.getStoragePath();
        }

        /**
         * Creates {@link VUDownloadContentInfo} object.
         *
         * @return {@link VUDownloadContentInfo} object
         */
        public VUDownloadContentInfo build() {
            return new VUDownloadContentInfo(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mContentId);
        out.writeString(this.mTitle);
        out.writeString(this.mCdnUrl);
        out.writeString(this.mFileId);
        out.writeInt(this.mStorageType.ordinal());
        out.writeString(this.mStoragePath);
        out.writeString(this.mContentPath);
        out.writeString(this.mClosedCaptionUrl);
        out.writeString(this.mClosedCaptionPath);
        out.writeString(this.mLicensePath);
        out.writeString(this.mContentTmpPath);
    }

    /**
     * No Builder checks run on this path. Fields are taken exactly as read.
     */
    private VUDownloadContentInfo(Parcel in) {
        this.mContentId = in.readString();
        this.mTitle = in.readString();
        this.mCdnUrl = in.readString();
        this.mFileId = in.readString();
        this.mStorageType = Storage.StorageType.fromInt(in.readInt());
        this.mStoragePath = in.readString();
        this.mContentPath = in.readString();
        this.mClosedCaptionUrl = in.readString();
        this.mClosedCaptionPath = in.readString();
        this.mLicensePath = in.readString();
        this.mContentTmpPath = in.readString();
    }

    /**
     * @hide
     * Used by Parcelable.
     */
    public static final Parcelable.Creator<VUDownloadContentInfo> CREATOR = new Parcelable.Creator<VUDownloadContentInfo>() {
        @Override
        public VUDownloadContentInfo createFromParcel(Parcel in) {
            return new VUDownloadContentInfo(in);
        }

        @Override
        public VUDownloadContentInfo[] newArray(int size) {
            return new VUDownloadContentInfo[size];
        }
    };

    /**
     * Static so a path can be computed from a storage path and file ID alone. The instance helper
     * delegates here, so both give the same result.
     */
    static String createContentPath(String storagePath, String fileId) {
        String path = DownloaderUtil.getVideoDirectoryPath(storagePath);
        if (path != null) {
            return path + File.separator + fileId + ".MNV";
        }

        return String.format(Locale.US, CONTENT_FILE_PATH_FORMAT, storagePath, fileId);
    }

    /**
     * Same directory as createContentPath. Only the extension differs: ".mnvtmp" instead of
     * ".MNV".
     */
    static String createContentTmpPath(String storagePath, String fileId) {
        String path = DownloaderUtil.getVideoDirectoryPath(storagePath);
        if (path != null) {
            return path + File.separator + fileId + ".mnvtmp";
        }

        return String.format(Locale.US, CONTENT_FILE_TMP_PATH_FORMAT, storagePath, fileId);
    }
}
