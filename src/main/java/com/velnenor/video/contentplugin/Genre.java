/*
 * Carries a product's genre names between processes as a Parcelable; the list goes into the parcel
 * and comes back out as one string list, in the same order.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The genre names of a product, as a parcelable (the genre column).
 */
public class Genre implements Parcelable {

    /**
     * Owned by this object: the public constructor copies into it, and the parcel constructor
     * appends to it while it is still empty.
     */
    private final List<String> mGenreList = new ArrayList<String>();

    public Genre(List<String> list) {
        // A null list is refused with IllegalArgumentException; an empty list is allowed.
        if (list == null) {
            throw new IllegalArgumentException("Parameter is not allowed to be null");
        }
        mGenreList.addAll(list);
    }

    private Genre(Parcel source) {
        source.readStringList(mGenreList);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mGenreList);
    }

    public static final Parcelable.Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel source) {
            return new Genre(source);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
