/*
 * Holds the state of one download as DLMgrHandler tracks it: the core service's task id, content
 * id and title, fixed at creation, plus progress, content path and last error, which change with
 * progress and error events. It is Parcelable so it can cross a binder boundary, and writeToParcel
 * and the private Parcel constructor use the same field order.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.vuplugin.VUError;

public class DownloadItemInfo implements Parcelable {
    private final int mTaskId;
    private final String mContentId;
    private final String mTitle;
    private long mTotalSize;
    private long mDownloadedSize;
    private boolean mReadyToPlay;
    private String mContentPath;
    private VUError mError;

    /**
     * A new item starts with no progress, not ready to play, a null content path and SUCCESS as
     * its error.
     */
    DownloadItemInfo(int taskId, String contentId, String title) {
        mTaskId = taskId;
        mContentId = contentId;
        mTitle = title;

        mTotalSize = 0;
        mDownloadedSize = 0;
        mReadyToPlay = false;
        mError = VUError.SUCCESS;
    }

    /**
     * Copies every field, so the copy does not change when the original is updated later.
     */
    DownloadItemInfo(DownloadItemInfo item) {
        mTaskId = item.mTaskId;
        mContentId = item.mContentId;
        mTitle = item.mTitle;
        mTotalSize = item.mTotalSize;
        mDownloadedSize = item.mDownloadedSize;
        mReadyToPlay = item.mReadyToPlay;
        mContentPath = item.mContentPath;
        mError = item.mError;
    }

    /**
     * Replaces all four values together; nothing checks that downloadedSize stays within
     * totalSize.
     */
    void setProgress(long totalSize, long downloadedSize, boolean readyToPlay,
            String contentPath) {
        mTotalSize = totalSize;
        mDownloadedSize = downloadedSize;
        mReadyToPlay = readyToPlay;
        mContentPath = contentPath;
    }

    void setError(VUError error) {
        mError = error;
    }

    int getTaskId() {
        return mTaskId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public boolean readyToPlay() {
        return mReadyToPlay;
    }

    public String getContentPath() {
        return mContentPath;
    }

    public VUError getError() {
        return mError;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in DownloadItemInfo(Parcel) exactly, since Parcel
        // values are read back by position.
        dest.writeInt(mTaskId);
        dest.writeString(mContentId);
        dest.writeString(mTitle);
        dest.writeLong(mTotalSize);
        dest.writeLong(mDownloadedSize);
        // The boolean is stored as 1 or 0 and read back as true for any non-zero value.
        dest.writeInt(mReadyToPlay ? 1 : 0);
        dest.writeString(mContentPath);
        // The error travels as its code and is rebuilt with VUError.fromCode, so mError must not
        // be null here.
        dest.writeInt(mError.code());
    }

    public static final Parcelable.Creator<DownloadItemInfo> CREATOR = new Parcelable.Creator<DownloadItemInfo>() {

        @Override
        public DownloadItemInfo createFromParcel(Parcel source) {
            return new DownloadItemInfo(source);
        }

        @Override
        public DownloadItemInfo[] newArray(int size) {
            return new DownloadItemInfo[size];
        }
    };

    private DownloadItemInfo(Parcel in) {
        mTaskId = in.readInt();
        mContentId = in.readString();
        mTitle = in.readString();
        mTotalSize = in.readLong();
        mDownloadedSize = in.readLong();
        mReadyToPlay = in.readInt() != 0;
        mContentPath = in.readString();
        mError = VUError.fromCode(in.readInt());
    }

}
