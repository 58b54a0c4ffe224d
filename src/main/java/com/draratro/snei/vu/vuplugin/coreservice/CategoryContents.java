/*
 * Immutable, parcelable pairing of a category name with its list of VUMetadata entries, built
 * through Builder or rebuilt from a Parcel. Both constructors copy the entries into a fresh list,
 * and getVUMetadata returns another copy, so callers cannot change the stored list. The parcel
 * holds the name string followed by an array of the metadata objects, and the Parcel constructor
 * must read them back in that same order.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryContents implements Parcelable {

    private final String mCategoryName;

    private final List<VUMetadata> mMetadata;

    /**
     * This constructor uses known, pre-parsed information.
     */
    private CategoryContents(Builder builder) {
        // Copies the builder's entries, so later builder calls do not alter this instance.
        mMetadata = new ArrayList<VUMetadata>();
        mCategoryName = builder.mCategoryName;
        mMetadata.addAll(builder.mMetadata);
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public List<VUMetadata> getVUMetadata() {
        return new ArrayList<VUMetadata>(mMetadata);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: name first, then the array.
        dest.writeString(mCategoryName);
        dest.writeArray(mMetadata.toArray());
    }

    public static final Parcelable.Creator<CategoryContents> CREATOR = new Creator<CategoryContents>() {

        @Override
        public CategoryContents createFromParcel(Parcel in) {
            return new CategoryContents(in);
        }

        @Override
        public CategoryContents[] newArray(int size) {
            return new CategoryContents[size];
        }
    };

    private CategoryContents(Parcel in) {
        mMetadata = new ArrayList<VUMetadata>();
        mCategoryName = in.readString();
        // readArray needs the class loader of VUMetadata to restore the elements; the list round
        // trip then turns the Object array into a typed VUMetadata array.
        Object[] objectArray = in.readArray(VUMetadata.class.getClassLoader());
        VUMetadata[] contentsArray = Arrays.asList(objectArray).toArray(
                new VUMetadata[objectArray.length]);
        mMetadata.addAll(Arrays.asList(contentsArray));
    }


    public static class Builder {

        private String mCategoryName;

        private final List<VUMetadata> mMetadata = new ArrayList<VUMetadata>();

        public CategoryContents.Builder setCategoryName(String categoryName) {
            mCategoryName = categoryName;
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls accumulate entries; a null list makes
         * addAll throw.
         */
        public CategoryContents.Builder setVUMetadata(List<VUMetadata> metadatas) {
            mMetadata.addAll(metadatas);
            return this;
        }

        public CategoryContents build() {
            return new CategoryContents(this);
        }

    }

}
