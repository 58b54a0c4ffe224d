/*
 * Holds an immutable product description, including cast, crew, genre, SKU and rating lists, that
 * is passed between processes as a Parcelable. A Builder requires a non-empty ID and collects
 * optional values through chainable setters and add methods. build hands the builder to a private
 * constructor that copies each list and substitutes an empty TVInfo when none was set.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor reads them back
 * in that order, turning each untyped array into a typed list. The list and TVInfo getters return
 * fresh objects, so adding to or removing from them leaves the stored state unchanged.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.Sku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VUProductInfo implements Parcelable {
    private final String mId;
    private final String mName;
    private final String mImageUrl;
    private final String mType;
    private final String mDescription;
    private final String mShortDescription;
    private final String mLegalDescription;
    private final String mPreviewUrl;
    private final String mSpName;
    private final String mCompanyName;
    /**
     * Never null after the Builder constructor, because a missing TVInfo is replaced by one with
     * null names and zero numbers.
     */
    private final TVInfo mTVInfo;
    private final String mCopyRight;
    /**
     * Stays 0 when setReleaseYear was never called.
     */
    private final long mReleaseYear;
    private final List<Person> mCastList;
    private final List<String> mGenreList;
    private final List<Person> mCrewList;
    private final List<Sku> mSkuList;
    /**
     * Each list is copied in by the constructor and copied out by its getter, so the list object
     * itself is never handed to a caller.
     */
    private final List<Rate> mRateList;

    /**
     * Describes one rating descriptor.
     */
    public final static class RatingDescriptor {
        /**
         * The type code is stored and logged as given, and nothing here limits its range.
         */
        private final long mType;
        private final String mImageUrl;
        private final String mDescription;

        public RatingDescriptor(long type, String imageUrl, String description) {
            this.mType = type;
            this.mImageUrl = imageUrl;
            this.mDescription = description;
        }

        /**
         * Writes each field as a separate debug line through Logger. Rate.dump calls it once for
         * every descriptor.
         */
        void dump() {
            Logger.d("Type: " + mType);
            Logger.d("ImageUrl: " + mImageUrl);
            Logger.d("Description: " + mDescription);
        }
    }

    /**
     * Describes the rating system and a descriptor list.
     */
    public final static class Rate {
        private final String mRatingSystem;
        private final String mImageUrl;
        /**
         * Starts empty and grows only through addDescriptor. Within this code, only dump reads it.
         */
        private final List<RatingDescriptor> mDescriptorList = new ArrayList<RatingDescriptor>();

        public Rate(String ratingSystem, String imageUrl) {
            this.mRatingSystem = ratingSystem;
            this.mImageUrl = imageUrl;
        }

        /**
         * Stores a new descriptor with the same type, URL and description rather than the object
         * passed in. A null argument throws NullPointerException when its fields are read.
         */
        public void addDescriptor(RatingDescriptor descriptor) {
            mDescriptorList.add(new RatingDescriptor(descriptor.mType,
                    descriptor.mImageUrl, descriptor.mDescription));
        }

        public String getRatingSystem() {
            return mRatingSystem;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        /**
         * Logs the rating system and URL, then each descriptor in the order it was added.
         */
        void dump() {
            Logger.d("RatingSystem: " + mRatingSystem);
            Logger.d("ImageUrl: " + mImageUrl);
            for (RatingDescriptor r : mDescriptorList) {
                r.dump();
            }
        }
    }

    /**
     * The ID is fixed at construction and every other value is optional. The list fields only
     * grow, and duplicates are kept.
     */
    public static final class Builder {
        private final String mId;
        private String mName;
        private String mImageUrl;
        private String mType;
        private String mDescription;
        private String mShortDescription;
        private String mLegalDescription;
        private String mPreviewUrl;
        private String mSpName;
        private String mCompanyName;
        private TVInfo mTVInfo;
        private String mCopyRight;
        private long mReleaseYear;
        private final List<Person> mCastList = new ArrayList<Person>();
        private final List<String> mGenreList = new ArrayList<String>();
        private final List<Person> mCrewList = new ArrayList<Person>();
        private final List<Sku> mSkuList = new ArrayList<Sku>();
        private final List<Rate> mRateList = new ArrayList<Rate>();

        /**
         * Starts building a new {@link VUProductInfo} instance. You need
         * to add more data after calling this constructor.
         * 
         * @param id The id of the product.
         * @throws IllegalArgumentException If the id is null or empty.
         */
        public Builder(String id) {
            // TextUtils.isEmpty is true for both null and "", so both are rejected before any
            // field is set.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException(
                        "Params not allowed to be null");
            }
            mId = id;
        }

        /**
         * Optional. Sets the name of the product.
         */
        public Builder setName(String name) {
            mName = name;
            return this;
        }

        /**
         * Optional. Sets the url of the image of the product.
         */
        public Builder setImageUrl(String url) {
            mImageUrl = url;
            return this;
        }

        /**
         * Optional. Sets the product type.
         */
        public Builder setType(String type) {
            mType = type;
            return this;
        }

        /**
         * Optional. Sets the description of the product.
         */
        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        /**
         * Optional. Sets the short description of the product.
         */
        public Builder setShortDescription(String shortDescription) {
            mShortDescription = shortDescription;
            return this;
        }

        /**
         * Optional. Sets the legal description of the product.
         */
        public Builder setLegalDescription(String legalDescription) {
            mLegalDescription = legalDescription;
            return this;
        }

        /**
         * Optional. Sets the url of the preview of the product.
         */
        public Builder setPreviewUrl(String previewUrl) {
            mPreviewUrl = previewUrl;
            return this;
        }

        /**
         * Optional. Sets the service provider's name.
         */
        public Builder setSpName(String spName) {
            mSpName = spName;
            return this;
        }

        /**
         * Optional. Sets the company name of the product.
         */
        public Builder setCompanyName(String companyName) {
            mCompanyName = companyName;
            return this;
        }

        /**
         * Optional. Sets the TV Info of the product.
         * 
         * @param tvInfo The TVInfo instance.
         * @return The Builder instance.
         */
        public Builder setTVInfo(TVInfo tvInfo) {
            // Stores a new TVInfo built from the given object's getters instead of keeping the
            // passed reference. The episode number is passed before the season order. A null
            // argument throws NullPointerException at the first getter call.
            mTVInfo = new TVInfo(tvInfo.getTVNetworkName(),
                    tvInfo.getSeriesName(), tvInfo.getSeasonName(),
                    tvInfo.getEpisodeNumber(), tvInfo.getSeasonOrder());
            return this;
        }

        /**
         * Optional. Sets the copy right of the product.
         */
        public Builder setCopyRight(String copyRight) {
            mCopyRight = copyRight;
            return this;
        }

        /**
         * Optional. Sets the release year of the product.
         */
        public Builder setReleaseYear(long releaseYear) {
            mReleaseYear = releaseYear;
            return this;
        }

        /**
         * Optional. Adds one item to the genre list. Note that this method can
         * be called several times.
         */
        public Builder addGenre(String genre) {
            // Appends without checking for null or duplicates, so calling addGenre("Drama") twice
            // leaves two entries.
            mGenreList.add(genre);
            return this;
        }

        /**
         * Optional. Adds the name of one cast member. Note that this method can
         * be called several times.
         */
        public Builder addCast(String name, String role) {
            // Wraps the name and role, in call order, in a new Person.
            mCastList.add(new Person(name, role));
            return this;
        }

        /**
         * Optional. Adds the name of one crew member. Note that this method can
         * be called several times.
         */
        public Builder addCrew(String name, String role) {
            mCrewList.add(new Person(name, role));
            return this;
        }

        /**
         * Optional. Adds one sku. Note that this method can be called several
         * times.
         * 
         * @param sku The sku instance.
         * @return The Builder instance.
         */
        public Builder addSku(Sku sku) {
            // Keeps the passed Sku reference itself, whereas setTVInfo stores a copy.
            mSkuList.add(sku);
            return this;
        }

        /**
         * Optional. Adds one rate. Note that this method can be called several
         * times.
         */
        public Builder addRate(Rate rate) {
            // Keeps the passed Rate reference, so descriptors added to that Rate after this call
            // still show up in the built product.
            mRateList.add(rate);
            return this;
        }

        /**
         * Construct one VUProductInfo instance based on the previous set params.
         */
        public VUProductInfo build() {
            // Each call makes a separate product and the builder stays usable. Later additions to
            // the builder do not reach products already built, because the constructor copies the
            // lists.
            return new VUProductInfo(this);
        }
    }

    private VUProductInfo(Builder builder) {
        mId = builder.mId;
        mName = builder.mName;
        mImageUrl = builder.mImageUrl;
        mType = builder.mType;
        mDescription = builder.mDescription;
        mShortDescription = builder.mShortDescription;
        mLegalDescription = builder.mLegalDescription;
        mPreviewUrl = builder.mPreviewUrl;
        mSpName = builder.mSpName;
        mCompanyName = builder.mCompanyName;
        // The placeholder keeps mTVInfo non-null, so getTVInfo can call its getters without a null
        // check.
        if(builder.mTVInfo == null){
        	mTVInfo = new TVInfo(null,null,null,0,0);
        }else{
        	mTVInfo = builder.mTVInfo;
        }
        mCopyRight = builder.mCopyRight;
        mReleaseYear = builder.mReleaseYear;
        // This copy is what separates the product from its builder. For example, build with two
        // genres, then call addGenre on the builder, and the built product still reports two.
        mCastList = new ArrayList<Person>(builder.mCastList);
        mGenreList = new ArrayList<String>(builder.mGenreList);
        mCrewList = new ArrayList<Person>(builder.mCrewList);
        mSkuList = new ArrayList<Sku>(builder.mSkuList);
        mRateList = new ArrayList<Rate>(builder.mRateList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format, and the Parcel constructor must read exactly this
     * sequence. Most lists go out as Object arrays through writeArray. Genres use writeStringArray
     * so that createStringArray can read them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mImageUrl);
        dest.writeString(mType);
        dest.writeString(mDescription);
        dest.writeString(mShortDescription);
        dest.writeString(mLegalDescription);
        dest.writeString(mPreviewUrl);
        dest.writeString(mSpName);
        dest.writeString(mCompanyName);
        // writeParcelable records the class name, so readParcelable can locate TVInfo's CREATOR
        // through the supplied class loader.
        dest.writeParcelable(mTVInfo, 0);
        dest.writeString(mCopyRight);
        dest.writeLong(mReleaseYear);
        dest.writeArray(mCastList.toArray());
        dest.writeStringArray(mGenreList.toArray(new String[mGenreList.size()]));
        dest.writeArray(mCrewList.toArray());
        dest.writeArray(mSkuList.toArray());
        dest.writeArray(mRateList.toArray());
    }

    /**
     * Reads fields in the order writeToParcel wrote them, one call per field.
     */
    private VUProductInfo(Parcel source) {
        mId = source.readString();
        mName = source.readString();
        mImageUrl = source.readString();
        mType = source.readString();
        mDescription = source.readString();
        mShortDescription = source.readString();
        mLegalDescription = source.readString();
        mPreviewUrl = source.readString();
        mSpName = source.readString();
        mCompanyName = source.readString();
        mTVInfo = source.readParcelable(TVInfo.class.getClassLoader());
        mCopyRight = source.readString();
        mReleaseYear = source.readLong();

        // readArray yields an Object[]. Copying it through Arrays.asList(...).toArray(new
        // Person[n]) gives a Person[] of the same length, and an element of any other type throws
        // ArrayStoreException at that step.
        Object[] tempData = source.readArray(Person.class.getClassLoader());
        Person[] tempPersons = (Person[]) Arrays.asList(tempData).toArray(
                new Person[tempData.length]);
        
        mCastList = new ArrayList<Person>(Arrays.asList(tempPersons));

        // Pairs with writeStringArray. The array was written from a list, never from null, so it
        // holds one entry per genre added.
        String[] tempGenreStrings = source.createStringArray();
        mGenreList = new ArrayList<String>(Arrays.asList(tempGenreStrings));
        // Reuses tempData and tempPersons for the crew array, which was written right after the
        // genres.
        tempData = source.readArray(Person.class.getClassLoader());
        tempPersons = (Person[]) Arrays.asList(tempData).toArray(
                new Person[tempData.length]);
        mCrewList = new ArrayList<Person>(Arrays.asList(tempPersons));
        // SKUs and then rates use the same typed-copy step with their own class loaders, in the
        // order they were written.
        tempData = source.readArray(Sku.class.getClassLoader());
        Sku[] tempSkus = (Sku[]) Arrays.asList(tempData).toArray(
                new Sku[tempData.length]);
        mSkuList = new ArrayList<Sku>(Arrays.asList(tempSkus));
        tempData = source.readArray(Rate.class.getClassLoader());
        Rate[] tempRates = (Rate[]) Arrays.asList(tempData).toArray(
                new Rate[tempData.length]);
        mRateList = new ArrayList<Rate>(Arrays.asList(tempRates));
    }

    /**
     * The framework looks up this public static field by its exact name to rebuild instances.
     */
    public static final Parcelable.Creator<VUProductInfo> CREATOR = new Parcelable.Creator<VUProductInfo>() {
        @Override
        public VUProductInfo createFromParcel(Parcel source) {
            return new VUProductInfo(source);
        }

        @Override
        public VUProductInfo[] newArray(int size) {
            return new VUProductInfo[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getLegalDescription() {
        return mLegalDescription;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public String getSpName() {
        return mSpName;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    /**
     * Returns a new TVInfo on each call, built from the stored one's getters, so callers never
     * receive the stored instance.
     */
    public TVInfo getTVInfo(){
    	return new TVInfo(mTVInfo.getTVNetworkName(), mTVInfo.getSeriesName(),
    			mTVInfo.getSeasonName(), mTVInfo.getEpisodeNumber(),
    			mTVInfo.getSeasonOrder());
    }

    public String getCopyRight() {
        return mCopyRight;
    }

    public long getReleaseYear() {
        return mReleaseYear;
    }

    /**
     * Returns a fresh ArrayList on each call, so changing it leaves this product's genres as they
     * were. The list getters below do the same, and the elements themselves are shared.
     */
    public List<String> getGenre() {
        return new ArrayList<String>(mGenreList);
    }

    public List<Person> getCast() {
        return new ArrayList<Person>(mCastList);
    }

    public List<Person> getCrew() {
        return new ArrayList<Person>(mCrewList);
    }

    public List<Sku> getSku() {
        return new ArrayList<Sku>(mSkuList);
    }

    public List<Rate> getRate() {
        return new ArrayList<Rate>(mRateList);
    }

    public void dump() {
    }
}
