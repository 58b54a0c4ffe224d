/*
 * Holds an immutable record of content metadata that can be passed between processes as an Android
 * Parcelable. Callers fill a Builder, then call build, which copies every builder field into a
 * final field. The Builder constructor takes the five core values, and void setters add the
 * optional ones. writeToParcel and the Parcel constructor must visit the fields in the same order
 * and with the same types, because a Parcel carries no field names. CREATOR is what the framework
 * calls to rebuild an instance on the receiving side.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Support user customized metadata. Metadata is in an immutable form.
 * 
 */
public final class VUMetadata implements Parcelable {

	// contentType
	/** VUMetadata type - category. */
	public final static int CATEGORY = 1;

	/** VUMetadata type - product. */
	public final static int PRODUCT = 2;

	/**
	 * The content type is stored as given and never checked, so any int can be kept and parceled,
	 * not only CATEGORY or PRODUCT.
	 */
	private final int mContentType;
	private final String mId;
	private final String mTitle;
	private final String mDescription;
	private final String mImageUrl;
	private final String mSpName;
	private final String mCompanyName;
	private final String mReleaseYear;
	private final String mPreviewUrl;
	private final String mTvNetworkName;				
	private final String mTvSeriesName;					
	private final String mTvSeasonName;					
	/**
	 * The two long fields are 0 and the optional strings are null when their Builder setters are
	 * never called, because Java zero-initializes builder fields.
	 */
	private final long mTvSeasonOrder;										
	private final long mTvEpisodeNumber;								
			
	/**
	 * Reads the builder's private fields directly, which the nested class allows. A builder can
	 * build more than once, and each result captures the builder's values at that moment.
	 */
	private VUMetadata(Builder builder) {
		mContentType = builder.mContentType;
		mId = builder.mId;
		mTitle = builder.mTitle;
		mDescription = builder.mDescription;
		mImageUrl = builder.mImageUrl;
		mSpName = builder.mSpName;
		mCompanyName = builder.mCompanyName;
		mReleaseYear = builder.mReleaseYear;
		mPreviewUrl = builder.mPreviewUrl;
		mTvNetworkName = builder.mTvNetworkName;
		mTvSeriesName = builder.mTvSeriesName;		
		mTvSeasonName = builder.mTvSeasonName;
		mTvSeasonOrder = builder.mTvSeasonOrder;	
		mTvEpisodeNumber = builder.mTvEpisodeNumber;
	}

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes 1 int, 11 strings and 2 longs in declaration order. writeString accepts null and
     * readString returns it, so unset optional fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mContentType);
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mImageUrl);
        dest.writeString(mSpName);
        dest.writeString(mCompanyName);
        dest.writeString(mReleaseYear);
        dest.writeString(mPreviewUrl);
        dest.writeString(mTvNetworkName);
        dest.writeString(mTvSeriesName);
        dest.writeString(mTvSeasonName);
        dest.writeLong(mTvSeasonOrder);
        dest.writeLong(mTvEpisodeNumber);
    }
    
    /**
     * Mirrors writeToParcel step for step. For example, writing an extra string before mId would
     * make mId receive that string and mTitle receive the id, shifting every later read.
     */
    private VUMetadata(Parcel in) {
    	mContentType = in.readInt();
    	mId = in.readString();
    	mTitle = in.readString();
    	mDescription = in.readString();
    	mImageUrl = in.readString();
    	mSpName = in.readString();
    	mCompanyName = in.readString();
    	mReleaseYear = in.readString();
    	mPreviewUrl = in.readString();
    	mTvNetworkName = in.readString();
    	mTvSeriesName = in.readString();
    	mTvSeasonName = in.readString();
    	mTvSeasonOrder = in.readLong();
    	mTvEpisodeNumber = in.readLong();
    }
    
    /**
     * The framework finds this field by its exact name when unparceling, so it must stay public,
     * static and named CREATOR.
     */
    public final static Parcelable.Creator<VUMetadata> CREATOR = new 
    		Parcelable.Creator<VUMetadata>() {
				@Override
				public VUMetadata createFromParcel(Parcel source) {
					return new VUMetadata(source);
				}

				@Override
				public VUMetadata[] newArray(int size) {
					// Returns an array of nulls of the requested size, which the framework then
					// fills.
					return new VUMetadata[size];
				}
	};
	
	public int getContentType() {
		return mContentType;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDiscription() {
		return mDescription;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getSpName() {
		return mSpName;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public String getReleaseYear() {
		return mReleaseYear;
	}

	public String getPreviewUrl() {
		return mPreviewUrl;
	}

	public String getTvNetworkName() {
		return mTvNetworkName;
	}

	public String getTvSeriesName() {
		return mTvSeriesName;
	}

	public String getTvSeasonName() {
		return mTvSeasonName;
	}

	public long getTvSeasonOrder() {
		return mTvSeasonOrder;
	}

	public long getTvEpisodeNumber() {
		return mTvEpisodeNumber;
	}
	/**
	 * The five constructor values stay final. The setters return void, so calls cannot be chained,
	 * and none of them checks its argument.
	 */
	public static class Builder {

		private final int mContentType;
		private final String mId;
		private final String mTitle;
		private final String mDescription;
		private final String mImageUrl;
		private String mSpName;
		private String mCompanyName;
		private String mReleaseYear;
		private String mPreviewUrl;
		private String mTvNetworkName;
		private String mTvSeriesName;
		private String mTvSeasonName;
		private long mTvSeasonOrder;
		private long mTvEpisodeNumber;

		public Builder(int contentType, String id, String title,
				String description, String imageUrl) {
			this.mContentType = contentType;
			this.mId = id;
			this.mTitle = title;
			this.mDescription = description;
			this.mImageUrl = imageUrl;
		}

		public VUMetadata build() {
			return new VUMetadata(this);
		}

		public void setSpName(String spName) {
			this.mSpName = spName;
		}

		public void setCompanyName(String companyName) {
			this.mCompanyName = companyName;
		}

		public void setReleaseYear(String releaseYear) {
			this.mReleaseYear = releaseYear;
		}

		public void setPreviewUrl(String previewUrl) {
			this.mPreviewUrl = previewUrl;
		}

		public void setTvNetworkName(String tvNetworkName) {
			this.mTvNetworkName = tvNetworkName;
		}

		public void setTvSeriesName(String tvSeriesName) {
			this.mTvSeriesName = tvSeriesName;
		}
		
		public void setTvSeasonName(String tvSeasonName) {
			this.mTvSeasonName = tvSeasonName;
		}

		public void setTvSeasonOrder(long tvSeasonOrder) {
			this.mTvSeasonOrder = tvSeasonOrder;
		}

		public void setTvEpisodeNumber(long tvEpisodeNumber) {
			this.mTvEpisodeNumber = tvEpisodeNumber;
		}
	}
}
