package com.draratro.snei.vu.vuplugin.absmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.vuplugin.VUError;

/**
 * {@link AbsServiceInfo} class has information of AbsManager Service.
 * It is returned by the AbsMgr API of {@link IAbsMgr} interface.
 */
public class AbsServiceInfo implements Parcelable {

	/**
	 * Name of the AbsManager service for external applications.
	 */
	public static final String ABS_SERVICE = "com.draratro.snei.vu.vuplugin.absservice.AbsService.SERVICE_FOR_EXTERNAL"; 

	/**
	 * Version information of {@link AbsServiceInfo} class.
	 */
	public static final int API_VERSION = 1;

	private static final boolean ALLOW_PLAY_DEFAULT = false;
	private static final long RESUME_POSITION_DEFAULT = 0;
	/**
	 * -1 marks a track index that was not recorded.
	 */
	private static final long TRACK_INDEX_DEFAULT = -1;
	/**
	 * -1 marks an HTTP status or MDS error code that was not set.
	 */
	private static final int INVALID_STATUS = -1;

	private final int mErrorCode;
	private final int mMDSErrorCode;
	private final String mBeaconUrl;
	private final String mBeaconToken;
	private final String mMpdUrl;
	private final boolean mAllowPlay;
	private final long mPosition;
	private final long mAudioTrackIndex;
	private final long mTextTrackIndex;
	private final String mLine;
	private final String mAccountId;
	private final String mHashedAccountId;
	private final String mCountryCode;
	private final String mLanguageCode;
	private final int mHttpStatus; // INVALID_STATUS(-1) if not set.
	
	/**
	 * Copies the builder's values, so changing the builder later does not affect an object already
	 * built.
	 */
	private AbsServiceInfo(final Builder builder) {
		mErrorCode = builder.mErrorCode;				
		mMDSErrorCode = builder.mMDSErrorCode;
		mBeaconUrl = builder.mBeaconUrl;
		mBeaconToken = builder.mBeaconToken;
		mMpdUrl = builder.mMpdUrl;
		mAllowPlay = builder.mAllowPlay;
		mPosition = builder.mPosition;
		mAudioTrackIndex = builder.mAudioTrackIndex;
		mTextTrackIndex = builder.mTextTrackIndex;
		mLine = builder.mLine;
		mAccountId = builder.mAccountId;
		mHashedAccountId = builder.mHashedAccountId;
		mCountryCode = builder.mCountryCode;
		mLanguageCode = builder.mLanguageCode;
		mHttpStatus = builder.mHttpStatus;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to one side needs the
	 * same change to the other.
	 */
	private AbsServiceInfo(Parcel source) {

		mErrorCode = source.readInt();
		mMDSErrorCode = source.readInt();
		mBeaconUrl = source.readString();
		mBeaconToken = source.readString();
		mMpdUrl = source.readString();
		// The boolean travels as a one-element array. readBooleanArray expects the same length
		// that writeToParcel wrote.
		boolean[] result = new boolean[1];
		source.readBooleanArray(result);
		mAllowPlay = result[0];
		mPosition = source.readLong();
		mAudioTrackIndex = source.readLong();
		mTextTrackIndex = source.readLong();
		mLine = source.readString();
		mAccountId = source.readString();
		mHashedAccountId = source.readString();
		mCountryCode = source.readString();
		mLanguageCode = source.readString();
		mHttpStatus = source.readInt();
	}
	
	public static final Parcelable.Creator<AbsServiceInfo> CREATOR = new Parcelable.Creator<AbsServiceInfo>() {

		@Override
		public AbsServiceInfo createFromParcel(Parcel source) {
			return new AbsServiceInfo(source);
		}

		@Override
		public AbsServiceInfo[] newArray(int size) {
			return new AbsServiceInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order must match the Parcel constructor above, field for field.
		dest.writeInt(mErrorCode);
		dest.writeInt(mMDSErrorCode);
		dest.writeString(mBeaconUrl);
		dest.writeString(mBeaconToken);
		dest.writeString(mMpdUrl);
		// Written as a one-element array to match readBooleanArray on the reading side.
		dest.writeBooleanArray(new boolean[] { mAllowPlay });
		dest.writeLong(mPosition);
		dest.writeLong(mAudioTrackIndex);
		dest.writeLong(mTextTrackIndex);
		dest.writeString(mLine);
		dest.writeString(mAccountId);
		dest.writeString(mHashedAccountId);
		dest.writeString(mCountryCode);
		dest.writeString(mLanguageCode);
		dest.writeInt(mHttpStatus);
	}

	/*
	 * Accessor
	 */
	/**
	 * Get error code.
	 *
	 * @return The error code.
	 */
	public int getErrorCode() {
		// This is the code of ERROR_UNKNOWN when the builder never set one.
		return mErrorCode;
	}
	
	/**
	 * Get MDS error code of license download.
	 *
	 * @return MDS error code, -1 if it is not set.
	 */
	public int getLicenseDownloadMDSErrorCode() {
		return mMDSErrorCode;
	}
	

	/**
	 * Get beacon url.
	 * 
	 * @return beacon url
	 */
	public String getBeaconUrl() {
		return mBeaconUrl;
	}

	/**
	 * Get beacon token.
	 * 
	 * @return beacon token
	 */
	public String getBeaconToken() {
		return mBeaconToken;
	}

	/**
	 * Get MPD URL.
	 * @return MPD URL
	 */
	public String getMpdUrl() {
		return mMpdUrl;
	}

	/**
	 * Get true if there is no problem to play a video.
	 * @return true if there is no problem to play a video.
	 */
	public boolean getAllowPlay() {
		// False when the builder never set it.
		return mAllowPlay;
	}

	/**
	 * Get resume position of video content.
	 * 
	 * @return resume position
	 */
	public long getPosition() {
		// 0 when the builder never set it.
		return mPosition;
	}

	/**
	 * Get recorded audio track index.
	 * 
	 * @return audio track index. -1 is set if not recorded.
	 */
	public long getAudioTrackIndex() {
		return mAudioTrackIndex;
	}

	/**
	 * Get recorded text track index.
	 * 
	 * @return text track index. -1 is set if not recorded.
	 */
	public long getTextTrackIndex() {
		return mTextTrackIndex;
	}

	/**
	 * Get line name.
	 * 
	 * @return line name
	 */
	public String getLine() {
		return mLine;
	}

	/**
	 * Get AccountId if it is acquired.
	 * 
	 * @return AccountId
	 */
	public String getAccountId() {
		return mAccountId;
	}

	/**
	 * Get hashed AccountId if it is acquired.
	 *
	 * @return Hashed AccountId
	 */
	public String getHashedAccountId() {
		return mHashedAccountId;
	}

	/**
	 * Get device region code if it is acquired.
	 *
	 * @return region code
	 */
	public String getCountryCode() {
		return mCountryCode;
	}

	/**
	 * Get device language code if it is acquired.
	 * 
	 * @return language code
	 */
	public String getLanguageCode() {
		return mLanguageCode;
	}

	/**
	 * Get HTTP status.
	 * 
	 * @return HTTP status, INVALID_STATUS(-1) if it is not set.
	 */
	public int getHttpStatus() {
		return mHttpStatus;
	}

	/**
	 * You can use Builder class to create {@link AbsServiceInfo} object
	 * using method chain.
	 * {@code
	 * AbsServiceInfo info = new AbsServiceInfo.Builder()
	 * .setErrorCode(errorCode)
	 * .setBeaconUrl(beaconUrl)
	 * .setBeaconToken(beaconToken)
	 * .setMpdUrl(mpdUrl)
	 * .setAllowPlay(allowPlay)
	 * .setPosition(position)
	 * .setAudioTrackIndex(audioTrackIndex)
	 * .setTextTrackIndex(textTrackIndex)
	 * .setLine(line)
	 * .build();
	 * }
	 */
	public static class Builder {
		
		/**
		 * Defaults to ERROR_UNKNOWN, so an info built without setErrorCode reads as a failure.
		 */
		private int mErrorCode = VUError.ERROR_UNKNOWN.code();
		private int mMDSErrorCode = INVALID_STATUS;
		/**
		 * String fields left unset stay null; they are written to the parcel as null and read back
		 * as null.
		 */
		private String mBeaconUrl;
		private String mBeaconToken;
		private String mMpdUrl;
		private boolean mAllowPlay = ALLOW_PLAY_DEFAULT;
		private long mPosition = RESUME_POSITION_DEFAULT;
		private long mAudioTrackIndex = TRACK_INDEX_DEFAULT;
		private long mTextTrackIndex = TRACK_INDEX_DEFAULT;
		private String mLine;
		private String mAccountId;
		private String mHashedAccountId;
		private String mCountryCode;		
		private String mLanguageCode;
		private int mHttpStatus = INVALID_STATUS;
		
		/**
		 * Builds an {@link AbsServiceInfo} object.
		 * @return {@link AbsServiceInfo} object
		 */
		public AbsServiceInfo build() {
			return new AbsServiceInfo(this);
		}
		/**
		 * Sets error code.
		 * 
		 * @param errorCode error code
		 * @return this {@link Builder} instance
		 */
		public Builder setErrorCode(int errorCode) {
			mErrorCode = errorCode;
			return this;
		}
		
		/**
		 * Sets MDS Error code.
		 *
		 * @param mdsErrorCode MDS Error Code
		 * @see com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo#getLicenseDownloadMDSErrorCode()
		 * @return this {@link Builder} instance
		 */
		public Builder setLicenseDownloadMDSErrorCode(final int mdsErrorCode) {
			mMDSErrorCode = mdsErrorCode;
			return this;
		}


		/**
		 * Sets beacon url.
		 * 
		 * @param beaconUrl beacon url
		 * @return this {@link Builder} instance
		 */
		public Builder setBeaconUrl(String beaconUrl) {
			mBeaconUrl = beaconUrl;
			return this;
		}

		/**
		 * Sets beacon token.
		 * 
		 * @param beaconToken beacon token
		 * @return this {@link Builder} instance
		 */
		public Builder setBeaconToken(String beaconToken) {
			mBeaconToken = beaconToken;
			return this;
		}

		/**
		 * Sets MPD url.
		 * 
		 * @param mpdUrl MPD url
		 * @return this {@link Builder} instance
		 */
		public Builder setMpdUrl(String mpdUrl) {
			mMpdUrl = mpdUrl;
			return this;
		}

		/**
		 * Sets true if there is no problem to play a video.
		 * 
		 * @param allowPlay allow play
		 * @return this {@link Builder} instance
		 */
		public Builder setAllowPlay(boolean allowPlay) {
			mAllowPlay = allowPlay;
			return this;
		}

		/**
		 * Sets resume position of video content.
		 * 
		 * @param position resume position
		 * @return this {@link Builder} instance
		 */
		public Builder setPosition(long position) {
			mPosition = position;
			return this;
		}

		/**
		 * Sets recorded audio track index.
		 * 
		 * @param audioTrackIndex audio track index
		 * @return this {@link Builder} instance
		 */
		public Builder setAudioTrackIndex(long audioTrackIndex) {
			mAudioTrackIndex = audioTrackIndex;
			return this;
		}

		/**
		 * Sets recorded text track index.
		 * 
		 * @param textTrackIndex text track index
		 * @return this {@link Builder} instance
		 */
		public Builder setTextTrackIndex(long textTrackIndex) {
			mTextTrackIndex = textTrackIndex;
			return this;
		}

		/**
		 * Sets line name.
		 * 
		 * @param line line name
		 * @return this {@link Builder} instance
		 */
		public Builder setLine(String line) {
			mLine = line;
			return this;
		}

		/**
		 * Set accountId
		 *
		 * @param accountId accountId
		 * @return this {@link Builder} instance
		 */
		public Builder setAccountId(String accountId){
			mAccountId = accountId;
			return this;
		}

		/**
		 * Set hashed accountId
		 *
		 * @param hashedAccountId hashed accountId
		 * @return this {@link Builder} instance
		 */
		public Builder setHashedAccountId(String hashedAccountId){
			mHashedAccountId = hashedAccountId;
			return this;
		}

		/**
		 * Set region code.
		 *
		 * @param countryCode region code
		 * @return this {@link Builder} instance
		 */
		public Builder setCountryCode(String countryCode){
			mCountryCode = countryCode;
			return this;
		}

		/**
		 * Set language code.
		 * 
		 * @param languageCode language code
		 * @return this {@link Builder} instance
		 */
		public Builder setLanguageCode(String languageCode) {
			mLanguageCode = languageCode;
			return this;
		}

		/**
		 * Set HTTP status.
		 * 
		 * @param httpStatus http status
		 * @return this {@link Builder} instance
		 */
		public Builder setHttpStatus(int httpStatus) {
			mHttpStatus = httpStatus;
			return this;
		}
	}
}
