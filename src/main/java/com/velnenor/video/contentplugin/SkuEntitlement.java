/*
 * Describes one DRM content package of a Sku as an immutable value, built through Builder or read
 * back from a Parcel. Unlike Sku, it keeps the DRM type as the raw code and maps it to DrmType
 * only when getDrmtype is called, so an unlisted code passes through parcels unchanged. Sku reads
 * this layout through SkuEntitlement.CREATOR, so the field order here is part of Sku's parcel
 * layout too.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entitlement of a {@link Sku}: the DRM content a purchase gives, with its size.
 */
public class SkuEntitlement implements Parcelable {

    /**
     * The DRM type of the entitlement's content. Any code other than the listed ones is UNKNOWN.
     */
    public enum DrmType {
        /**
         * The codes are not consecutive, and fromId matches them exactly: 6 is VIDEO_SD, 16 is
         * MPEG_DASH_SD, and any other value, such as 7, is UNKNOWN.
         */
        UNKNOWN(0),
        VIDEO_SD(6),
        MPEG_DASH_SD(16);

        private final long mId;

        private DrmType(long id) {
            mId = id;
        }

        public long id() {
            return mId;
        }

        static DrmType fromId(long id) {
            for (DrmType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private final String mContentId;
    private final String mPreviewUrl;
    private final String mResolution;
    /**
     * The raw code as set or parcelled; it is 0 when unset, which getDrmtype reports as UNKNOWN.
     */
    private final long mDrmType;
    private final long mSalesType;
    private final long mPlatformIds;
    private final long mRuntime;
    private final long mAspectRatio;
    private final long mSize;

    /**
     * Builds a SkuEntitlement; unset strings stay null and unset numbers 0.
     */
    public static class Builder {
        /**
         * No value is required; even the content id may be left unset.
         */
        private String mContentId;
        private String mPreviewUrl;
        private String mResolution;
        private long mDrmType;
        private long mSalesType;
        private long mPlatformIds;
        private long mRuntime;
        private long mAspectRatio;
        private long mSize;

        public Builder setContentId(String contentId) {
            mContentId = contentId;
            return this;
        }

        public Builder setPreviewUrl(String previewUrl) {
            mPreviewUrl = previewUrl;
            return this;
        }

        public Builder setResolution(String resolution) {
            mResolution = resolution;
            return this;
        }

        public Builder setDrmType(long drmType) {
            mDrmType = drmType;
            return this;
        }

        public Builder setSalesType(long salesType) {
            mSalesType = salesType;
            return this;
        }

        public Builder setPlatformIds(long platformIds) {
            mPlatformIds = platformIds;
            return this;
        }

        public Builder setRuntime(long runtime) {
            mRuntime = runtime;
            return this;
        }

        public Builder setAspectRatio(long aspectRatio) {
            mAspectRatio = aspectRatio;
            return this;
        }

        public Builder setSize(long size) {
            mSize = size;
            return this;
        }

        public SkuEntitlement build() {
            return new SkuEntitlement(this);
        }
    }

    /**
     * Copies every field unchanged; nothing is mapped or checked here.
     */
    private SkuEntitlement(Builder builder) {
        mContentId = builder.mContentId;
        mPreviewUrl = builder.mPreviewUrl;
        mResolution = builder.mResolution;
        mDrmType = builder.mDrmType;
        mSalesType = builder.mSalesType;
        mPlatformIds = builder.mPlatformIds;
        mRuntime = builder.mRuntime;
        mAspectRatio = builder.mAspectRatio;
        mSize = builder.mSize;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, three strings then six
     * longs; any change must be made in both places.
     */
    private SkuEntitlement(Parcel source) {
        mContentId = source.readString();
        mPreviewUrl = source.readString();
        mResolution = source.readString();
        mDrmType = source.readLong();
        mSalesType = source.readLong();
        mPlatformIds = source.readLong();
        mRuntime = source.readLong();
        mAspectRatio = source.readLong();
        mSize = source.readLong();
    }

    /**
     * Maps the stored code on each call, so the same object always answers with the same constant;
     * for a code of 16 this returns MPEG_DASH_SD.
     */
    public DrmType getDrmtype() {
        return DrmType.fromId(mDrmType);
    }

    /** @return the size of the DRM content package in bytes. */
    public long getSize() {
        return mSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentId);
        dest.writeString(mPreviewUrl);
        dest.writeString(mResolution);
        // The raw code is written, not the mapped constant, so a code such as 7 still reads back
        // as 7.
        dest.writeLong(mDrmType);
        dest.writeLong(mSalesType);
        dest.writeLong(mPlatformIds);
        dest.writeLong(mRuntime);
        dest.writeLong(mAspectRatio);
        dest.writeLong(mSize);
    }

    /**
     * Sku's createFromParcel uses this through createTypedArrayList to rebuild each entitlement.
     */
    public static final Parcelable.Creator<SkuEntitlement> CREATOR = new Creator<SkuEntitlement>() {
        @Override
        public SkuEntitlement createFromParcel(Parcel source) {
            return new SkuEntitlement(source);
        }

        @Override
        public SkuEntitlement[] newArray(int size) {
            return new SkuEntitlement[size];
        }
    };
}
