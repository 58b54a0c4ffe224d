package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Holds a subset of the VUProductInfo fields and follows the same rules for id, TVInfo and
 * parceling.
 */
public final class VUProductThinInfo implements Parcelable {
	private final String mId;
	private final String mName;
	private final String mImageUrl;
	private final String mShortDescription;
	private final String mPreviewUrl;
	private final String mCompanyName;
	private final TVInfo mTVInfo;
	private final long mReleaseYear;

	public final static class Builder {
		private final String mId;
		private String mName;
		private String mImageUrl;
		private String mShortDescription;
		private String mPreviewUrl;
		private String mCompanyName;
		private TVInfo mTVInfo;
		private long mReleaseYear;

		/**
		 * Starts building a new VUProductThinInfo instance. You need to add
		 * more data after calling this constructor.
		 * 
		 * @param id
		 *            The id of the product.
		 * @throws IllegalArgumentException
		 *             If the id is null or empty.
		 */
		public Builder(String id) {
			// Null and empty ids are rejected. Every other field is optional and may stay null,
			// and the release year stays 0 unless set.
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
			this.mName = name;
			return this;
		}

		/**
		 * Optional. Sets the url of the image of the product.
		 */
		public Builder setImageUrl(String url) {
			this.mImageUrl = url;
			return this;
		}

		/**
		 * Optional. Sets the short description of the product.
		 */
		public Builder setShortDescription(String shortDescription) {
			this.mShortDescription = shortDescription;
			return this;
		}

		/**
		 * Optional. Sets the url of the preview of the product.
		 */
		public Builder setPreviewUrl(String previewUrl) {
			this.mPreviewUrl = previewUrl;
			return this;
		}

		/**
		 * Optional. Sets the company name of the product.
		 */
		public Builder setCompanyName(String companyName) {
			this.mCompanyName = companyName;
			return this;
		}

		/**
		 * Optional. Sets the TV Info of the product.
		 * 
		 * @param tvInfo
		 *            The TVInfo instance.
		 * @return The Builder instance.
		 */
		public Builder setTVInfo(TVInfo tvInfo) {
			// Keeps its own TVInfo instead of the caller's. A null argument throws
			// NullPointerException. The episode number comes before the season order.
			this.mTVInfo = new TVInfo(tvInfo.getTVNetworkName(),
					tvInfo.getSeriesName(), tvInfo.getSeasonName(),
					tvInfo.getEpisodeNumber(), tvInfo.getSeasonOrder());
			return this;
		}
		
		public Builder setReleaseYear(long releaseYear){
			this.mReleaseYear = releaseYear;
			return this;
		}
		/**
		 * Construct one VUProductThinInfo instance based on the previous set
		 * params.
		 */
		public VUProductThinInfo build() {
			return new VUProductThinInfo(this);
		}
	}

	private VUProductThinInfo(Builder builder) {
		mId = builder.mId;
		mName = builder.mName;
		mImageUrl = builder.mImageUrl;
		mShortDescription = builder.mShortDescription;
		mPreviewUrl = builder.mPreviewUrl;
		mCompanyName = builder.mCompanyName;
		// A missing TVInfo becomes an empty one, so mTVInfo is never null and getTVInfo can copy
		// it without a check.
		if (builder.mTVInfo == null) {
			mTVInfo = new TVInfo(null, null, null, 0, 0);
		} else {
			mTVInfo = builder.mTVInfo;
		}
		mReleaseYear = builder.mReleaseYear;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Six strings, then TVInfo, then a long. The Parcel constructor must read in exactly this
		// order.
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mImageUrl);
		dest.writeString(mShortDescription);
		dest.writeString(mPreviewUrl);
		dest.writeString(mCompanyName);
		dest.writeParcelable(mTVInfo, 0);
		dest.writeLong(mReleaseYear);
	}

	private VUProductThinInfo(Parcel source) {
		mId = source.readString();
		mName = source.readString();
		mImageUrl = source.readString();
		mShortDescription = source.readString();
		mPreviewUrl = source.readString();
		mCompanyName = source.readString();
		mTVInfo = source.readParcelable(TVInfo.class.getClassLoader());
		mReleaseYear = source.readLong();
	}

	public static final Creator<VUProductThinInfo> CREATOR = new Creator<VUProductThinInfo>() {

		@Override
		public VUProductThinInfo createFromParcel(Parcel source) {
			return new VUProductThinInfo(source);
		}

		@Override
		public VUProductThinInfo[] newArray(int size) {
			return new VUProductThinInfo[size];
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

	public String getShortDescription() {
		return mShortDescription;
	}

	public String getPreviewUrl() {
		return mPreviewUrl;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	/**
	 * Returns a new TVInfo on each call.
	 */
	public TVInfo getTVInfo() {
		return new TVInfo(mTVInfo.getTVNetworkName(),
				mTVInfo.getSeriesName(), mTVInfo.getSeasonName(),
				mTVInfo.getEpisodeNumber(), mTVInfo.getSeasonOrder());
	}

	public long getReleaseYear() {
		return mReleaseYear;
	}

	public void dump() {
	}
}
