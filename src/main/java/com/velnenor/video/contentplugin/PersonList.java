/*
 * Carries a list of Person objects through a Parcel. writeTypedList writes each entry with its own
 * writeToParcel, and readTypedList rebuilds each one with Person.CREATOR, so this list's parcel
 * layout depends on Person's field order.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A parcelable list of {@link Person} objects (the cast and crew columns).
 */
public class PersonList implements Parcelable {

    private final List<Person> mPersonList = new ArrayList<Person>();

    public PersonList(List<Person> list) {
        // A null list is refused; the entries are copied into a list this object owns, so later
        // changes to the caller's list don't show here.
        if (list == null) {
            throw new IllegalArgumentException("Parameter is not allowed to be null");
        }
        mPersonList.addAll(list);
    }

    private PersonList(Parcel source) {
        source.readTypedList(mPersonList, Person.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mPersonList);
    }

    public static final Parcelable.Creator<PersonList> CREATOR = new Creator<PersonList>() {
        @Override
        public PersonList createFromParcel(Parcel source) {
            return new PersonList(source);
        }

        @Override
        public PersonList[] newArray(int size) {
            return new PersonList[size];
        }
    };
}
