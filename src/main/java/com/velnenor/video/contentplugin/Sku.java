/*
 * Describes one sellable offer of a product as an immutable value that is built through Builder
 * and passed between processes as a Parcelable. Builder collects raw values; the private
 * constructor copies them and turns the raw sales type code into a SalesType; the getters hand
 * them out, lists as fresh copies. writeToParcel and CREATOR.createFromParcel must keep the same
 * field order, since the parcel carries no names. CREATOR rebuilds through Builder, so the same
 * conversions apply on both paths.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One SKU (stock keeping unit) of a product: price, sales type, availability and expiry, and
 * the entitlements, audio and subtitle languages it comes with. Times are as the store sends them;
 * the duration is in milliseconds.
 */
public class Sku implements Parcelable {

    /**
     * How the SKU is sold. Any id other than the listed ones is UNKNOWN.
     */
    public enum SalesType {
        /**
         * fromId compares these ids with the raw code. 0 is also what an unset Builder field
         * holds, so a Sku built without setSalesType reads as UNKNOWN.
         */
        UNKNOWN(0),
        /** Rental (video on demand). */
        VOD(1),
        /** Purchase (electronic sell-through). */
        EST(2);

        private final long mId;

        private SalesType(long id) {
            mId = id;
        }

        /**
         * The code written to parcels for this type; fromId maps it back.
         */
        public long id() {
            return mId;
        }

        /**
         * A linear scan of the three constants; for example, fromId(2) returns EST and fromId(7)
         * falls through to UNKNOWN.
         */
        static SalesType fromId(long id) {
            for (SalesType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * An audio track of the SKU: its language and the store's audio type code.
     */
    public static class AudioInfo implements Parcelable {
        private final String mLanguage;
        /**
         * Kept as the raw number; no mapping to a named type is done here.
         */
        private final long mType;

        public AudioInfo(String language, long type) {
            mLanguage = language;
            mType = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mLanguage);
            dest.writeLong(mType);
        }

        public static final Parcelable.Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                // Arguments are evaluated left to right, so the language string is read before the
                // long, the same order writeToParcel writes them.
                return new AudioInfo(source.readString(), source.readLong());
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };
    }

    /**
     * All fields are final and set once from a Builder; a Sku never changes after build.
     */
    private final String mSkuId;
    private final String mResolution;
    private final long mSize;
    private final long mAvailabilityStartDate;
    private final long mAvailabilityEndDate;
    private final long mExpirationAbsolute;
    private final long mFirstPlayExpiration;
    private final long mCountUntilExpiration;
    private final boolean mDownloadable;
    private final long mPrice;
    private final String mTranslatedPrice;
    private final long mDuration;
    /**
     * Only the mapped constant is kept, not the raw code. An unlisted code such as 5 becomes
     * UNKNOWN and is parcelled as 0, so it does not survive a round trip.
     */
    private final SalesType mSalesType;
    private final long mTimeUntilExpiration;
    private final long mSkuType;
    private final long mAnnotation;
    private final long mAspectRatio;
    /**
     * These lists come straight from the Builder and are not copied again; the getters copy them,
     * so callers cannot change what this Sku holds.
     */
    private final List<SkuEntitlement> mSkuEntitlementList;
    private final List<AudioInfo> mAudioInfoList;
    /**
     * Subtitle languages as plain strings, parcelled with writeStringList.
     */
    private final List<String> mSubtitleList;
    private final boolean mAbsCapability;

    /**
     * Builds a Sku; unset strings stay null, unset numbers 0 and unset lists empty.
     */
    public static class Builder {
        /**
         * The only value the Builder requires, fixed by its constructor; it may still be null, and
         * the Sku keeps it as given.
         */
        private final String mSkuId;
        private String mResolution;
        private long mSize;
        private long mAvailabilityStartDate;
        private long mAvailabilityEndDate;
        private long mExpirationAbsolute;
        private long mFirstPlayExpiration;
        private long mCountUntilExpiration;
        private boolean mDownloadable;
        private long mPrice;
        private String mTranslatedPrice;
        private long mDuration;
        /**
         * The raw code is held as a long until the Sku constructor maps it to a SalesType.
         */
        private long mSalesType;
        private long mTimeUntilExpiration;
        private long mSkuType;
        private long mAnnotation;
        private long mAspectRatio;
        /**
         * These start empty, so a Sku built without the list setters has empty lists, never null
         * ones.
         */
        private List<SkuEntitlement> mSkuEntitlementList = new ArrayList<SkuEntitlement>();
        private List<AudioInfo> mAudioInfoList = new ArrayList<AudioInfo>();
        private List<String> mSubtitleList = new ArrayList<String>();
        private boolean mAbsCapability;

        public Builder(String skuId) {
            mSkuId = skuId;
        }

        public Builder setResolution(String value) {
            mResolution = value;
            return this;
        }

        public Builder setSize(long value) {
            mSize = value;
            return this;
        }

        public Builder setAvailabilityStartDate(long value) {
            mAvailabilityStartDate = value;
            return this;
        }

        public Builder setAvailabilityEndDate(long value) {
            mAvailabilityEndDate = value;
            return this;
        }

        public Builder setExpirationAbsolute(long value) {
            mExpirationAbsolute = value;
            return this;
        }

        public Builder setFirstPlayExpiration(long value) {
            mFirstPlayExpiration = value;
            return this;
        }

        public Builder setCountUntilExpiration(long value) {
            mCountUntilExpiration = value;
            return this;
        }

        public Builder setDownloadable(boolean value) {
            mDownloadable = value;
            return this;
        }

        public Builder setPrice(long value) {
            mPrice = value;
            return this;
        }

        public Builder setTranslatedPrice(String value) {
            mTranslatedPrice = value;
            return this;
        }

        public Builder setDuration(long value) {
            mDuration = value;
            return this;
        }

        public Builder setSalesType(long value) {
            mSalesType = value;
            return this;
        }

        public Builder setTimeUntilExpiration(long value) {
            mTimeUntilExpiration = value;
            return this;
        }

        public Builder setSkuType(long value) {
            mSkuType = value;
            return this;
        }

        public Builder setAnnotation(long value) {
            mAnnotation = value;
            return this;
        }

        public Builder setAspectRatio(long value) {
            mAspectRatio = value;
            return this;
        }

        /**
         * Copies the given list, so later changes to the caller's list don't reach the Sku; a null
         * list throws NullPointerException from the ArrayList constructor.
         */
        public Builder setSkuEntitlement(List<SkuEntitlement> list) {
            mSkuEntitlementList = new ArrayList<SkuEntitlement>(list);
            return this;
        }

        public Builder setAudioLanguage(List<AudioInfo> list) {
            mAudioInfoList = new ArrayList<AudioInfo>(list);
            return this;
        }

        public Builder setSubtitleLanguage(List<String> list) {
            mSubtitleList = new ArrayList<String>(list);
            return this;
        }

        public Builder setAbsCapability(boolean absCapability) {
            mAbsCapability = absCapability;
            return this;
        }

        /**
         * Each call makes a new Sku. Skus built from the same Builder share list objects; neither
         * Sku nor the list setters ever change a list in place.
         */
        public Sku build() {
            return new Sku(this);
        }
    }

    private Sku(Builder builder) {
        mSkuId = builder.mSkuId;
        mResolution = builder.mResolution;
        mSize = builder.mSize;
        mAvailabilityStartDate = builder.mAvailabilityStartDate;
        mAvailabilityEndDate = builder.mAvailabilityEndDate;
        mExpirationAbsolute = builder.mExpirationAbsolute;
        mFirstPlayExpiration = builder.mFirstPlayExpiration;
        mCountUntilExpiration = builder.mCountUntilExpiration;
        mDownloadable = builder.mDownloadable;
        mPrice = builder.mPrice;
        mTranslatedPrice = builder.mTranslatedPrice;
        mDuration = builder.mDuration;
        // The only conversion in the constructor; every other field is copied unchanged.
        mSalesType = SalesType.fromId(builder.mSalesType);
        mTimeUntilExpiration = builder.mTimeUntilExpiration;
        mSkuType = builder.mSkuType;
        mAnnotation = builder.mAnnotation;
        mAspectRatio = builder.mAspectRatio;
        mSkuEntitlementList = builder.mSkuEntitlementList;
        mAudioInfoList = builder.mAudioInfoList;
        mSubtitleList = builder.mSubtitleList;
        mAbsCapability = builder.mAbsCapability;
    }

    public String getSkuId() {
        return mSkuId;
    }

    public String getResolution() {
        return mResolution;
    }

    public long getSize() {
        return mSize;
    }

    public long getAvailabilityStartDate() {
        return mAvailabilityStartDate;
    }

    public long getAvailabilityEndDate() {
        return mAvailabilityEndDate;
    }

    public long getExpirationAbsolute() {
        return mExpirationAbsolute;
    }

    public long getFirstPlayExpiration() {
        return mFirstPlayExpiration;
    }

    public long getCountUntilExpiration() {
        return mCountUntilExpiration;
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    public long getPrice() {
        return mPrice;
    }

    public String getTranslatedPrice() {
        return mTranslatedPrice;
    }

    public long getDuration() {
        return mDuration;
    }

    public SalesType getSalesType() {
        return mSalesType;
    }

    public long getTimeUntilExpiration() {
        return mTimeUntilExpiration;
    }

    public long getSkuType() {
        return mSkuType;
    }

    public long getAnnotation() {
        return mAnnotation;
    }

    public long getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Returns a new list on each call, so changing it leaves this Sku alone; the entries
     * themselves are shared.
     */
    public List<SkuEntitlement> getSkuEntitlementInfos() {
        return new ArrayList<SkuEntitlement>(mSkuEntitlementList);
    }

    public List<AudioInfo> getAudioInfo() {
        return new ArrayList<AudioInfo>(mAudioInfoList);
    }

    public List<String> getSubtitle() {
        return new ArrayList<String>(mSubtitleList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSkuId);
        dest.writeString(mResolution);
        dest.writeLong(mSize);
        dest.writeLong(mAvailabilityStartDate);
        dest.writeLong(mAvailabilityEndDate);
        dest.writeLong(mExpirationAbsolute);
        dest.writeLong(mFirstPlayExpiration);
        dest.writeLong(mCountUntilExpiration);
        // Booleans travel as the int 1 or 0, and CREATOR reads them back as readInt() == 1.
        dest.writeInt(mDownloadable ? 1 : 0);
        dest.writeLong(mPrice);
        dest.writeString(mTranslatedPrice);
        dest.writeLong(mDuration);
        // Writes the mapped constant's id, so only 0, 1 or 2 ever appear here.
        dest.writeLong(mSalesType.id());
        dest.writeLong(mTimeUntilExpiration);
        dest.writeLong(mSkuType);
        dest.writeLong(mAnnotation);
        dest.writeLong(mAspectRatio);
        // writeTypedList calls each entry's writeToParcel; SkuEntitlement.CREATOR and
        // AudioInfo.CREATOR must read the same layout back.
        dest.writeTypedList(mSkuEntitlementList);
        dest.writeTypedList(mAudioInfoList);
        dest.writeStringList(mSubtitleList);
        // Written last and read last; a new field must be added at the same spot in both methods.
        dest.writeInt(mAbsCapability ? 1 : 0);
    }

    public static final Parcelable.Creator<Sku> CREATOR = new Creator<Sku>() {
        @Override
        public Sku createFromParcel(Parcel source) {
            // The chain runs left to right and each setter consumes the next value, in the order
            // written above. Reordering the setters misreads every later field: moving setPrice
            // before setDownloadable, for example, would read the downloadable int and the price
            // long from the wrong offsets.
            return new Builder(source.readString()).setResolution(source.readString())
                    .setSize(source.readLong()).setAvailabilityStartDate(source.readLong())
                    .setAvailabilityEndDate(source.readLong()).setExpirationAbsolute(source.readLong())
                    .setFirstPlayExpiration(source.readLong())
                    .setCountUntilExpiration(source.readLong())
                    .setDownloadable(source.readInt() == 1).setPrice(source.readLong())
                    .setTranslatedPrice(source.readString()).setDuration(source.readLong())
                    .setSalesType(source.readLong()).setTimeUntilExpiration(source.readLong())
                    .setSkuType(source.readLong()).setAnnotation(source.readLong())
                    .setAspectRatio(source.readLong())
                    .setSkuEntitlement(source.createTypedArrayList(SkuEntitlement.CREATOR))
                    .setAudioLanguage(source.createTypedArrayList(AudioInfo.CREATOR))
                    .setSubtitleLanguage(source.createStringArrayList())
                    .setAbsCapability(source.readInt() == 1).build();
        }

        @Override
        public Sku[] newArray(int size) {
            return new Sku[size];
        }
    };
}
