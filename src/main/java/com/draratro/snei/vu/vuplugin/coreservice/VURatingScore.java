/*
 * Carries a rating score and its count between processes as a Parcelable. writeToParcel emits a
 * float and then an int, and CREATOR sends unparceling to the Parcel constructor, which reads them
 * back in that order.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VURatingScore implements Parcelable {
	private final float mRatingScore;
	private final int mTotalCount;

	public VURatingScore(float ratingScore, int totalCount) {
		this.mRatingScore = ratingScore;
		this.mTotalCount = totalCount;
	}

	/**
	 * Must read the float before the int to match writeToParcel. Swapping the two reads would
	 * misread the stored bytes for both values.
	 */
	public VURatingScore(Parcel source) {
		mRatingScore = source.readFloat();
		mTotalCount = source.readInt();
	}

	public float getRatingScore() {
		return mRatingScore;
	}

	public int getRatingTotalCount() {
		return mTotalCount;
	}

	void dump() {
		Log.d("RatingScore", "mRatingScore: " + mRatingScore);
		Log.d("TotalCount", "mTotalCount" + mTotalCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(mRatingScore);
		dest.writeInt(mTotalCount);
	}

	public static final Parcelable.Creator<VURatingScore> CREATOR = new Parcelable.Creator<VURatingScore>() {

		@Override
		public VURatingScore createFromParcel(Parcel source) {
			return new VURatingScore(source);
		}

		@Override
		public VURatingScore[] newArray(int size) {
			return new VURatingScore[size];
		}
	};
}
