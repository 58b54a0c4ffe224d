/*
 * Holds one person's name and role and moves them through a Parcel; either value may be null,
 * since writeString and readString carry null.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cast or crew member of a product: a name and the role held.
 */
public class Person implements Parcelable {

    private final String mName;
    private final String mRole;

    public Person(String name, String role) {
        mName = name;
        mRole = role;
    }

    /**
     * Reads the name before the role, the order writeToParcel writes them; swapping either side
     * would exchange the two fields.
     */
    private Person(Parcel source) {
        mName = source.readString();
        mRole = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mRole);
    }

    public static final Parcelable.Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
