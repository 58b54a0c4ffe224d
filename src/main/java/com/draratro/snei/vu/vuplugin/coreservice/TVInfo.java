/*
 * Holds immutable TV-episode metadata (network, series and season names, episode number, season
 * order) that can cross process or component boundaries as a Parcelable. writeToParcel and the
 * Parcel constructor must use the same field order, three strings then two longs, because a Parcel
 * reads values back by position.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

public final class TVInfo implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. newArray allocates typed arrays
     * when a Parcel reads TVInfo arrays.
     */
    public static final Parcelable.Creator<TVInfo> CREATOR =
        new Parcelable.Creator<TVInfo>() {
            @Override
            public TVInfo createFromParcel(Parcel source) {
                return new TVInfo(source);
            }

            @Override
            public TVInfo[] newArray(int size) {
                return new TVInfo[size];
            }
    };

    private final String mTVNetworkName;
    private final String mSeriesName;
    private final String mSeasonName;
    private final long mEpisodeNumber;
    private final long mSeasonOrder;

    public TVInfo(String tvNetworkName, String seriesName,
            String seasonName, long episodeNumber, long seasonOrder) {

        mTVNetworkName = tvNetworkName;
        mSeriesName = seriesName;
        mSeasonName = seasonName;
        mEpisodeNumber = episodeNumber;
        mSeasonOrder = seasonOrder;
    }


    /**
     * Fields are read in exactly the order writeToParcel writes them. Reordering either side
     * shifts values into the wrong fields.
     */
    public TVInfo(Parcel source) {

        mTVNetworkName = source.readString();
        mSeriesName = source.readString();
        mSeasonName = source.readString();
        mEpisodeNumber = source.readLong();
        mSeasonOrder = source.readLong();
    }

    public String getTVNetworkName() {

        return mTVNetworkName;
    }

    public String getSeriesName() {

        return mSeriesName;
    }

    public String getSeasonName() {

        return mSeasonName;
    }

    public long getEpisodeNumber() {
        return mEpisodeNumber;
    }

    public long getSeasonOrder() {
        return mSeasonOrder;
    }

    void dump() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the strings may be null; writeString stores null and readString returns it as
        // null.
        dest.writeString(mTVNetworkName);
        dest.writeString(mSeriesName);
        dest.writeString(mSeasonName);
        dest.writeLong(mEpisodeNumber);
        dest.writeLong(mSeasonOrder);
    }
}
