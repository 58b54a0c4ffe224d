/*
 * Builds an intent for the search result activity with type text/plain and the stored query under
 * the "query" extra. create stores this class's name and query Data in an intent's extras and sets
 * the warning skip flag.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.storeclient.activity.StoreClientSearchResultActivity;

public class StoreClientReservedSearchResultIntentTranslator implements
        IStoreClientReservedIntentTranslator {

    public static class Data implements Parcelable {
        public String query = null;

        public Data() {
        }

        public Data(final Parcel parcel) {
            // The single string read matches the single write in writeToParcel.
            this.query = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(this.query);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            public Data createFromParcel(final Parcel source) {
                return new Data(source);
            }

            public Data[] newArray(final int size) {
                return new Data[size];
            }
        };
    }

    public static void create(final Intent intent, final Data data) {
        intent.putExtra(EXTRA_TRANSLATOR,
                StoreClientReservedSearchResultIntentTranslator.class.getName());
        intent.putExtra(EXTRA_TRANSLATOR_DATA, data);
        intent.putExtra("SKIP_DATA_USAGE_WARNING", true);
    }

    @Override
    public TranslatedInfo translate(final Context context,
            final Parcelable parcelable) {
        // The cast fails if Data of another translator's type is passed.
        final Data data = (Data) parcelable;
        final Intent intent = new Intent(context,
                StoreClientSearchResultActivity.class);
        // The type is set even when no data is present, so the intent has type text/plain in every
        // case.
        intent.setType("text/plain");
        // A null parcelable leaves the query extra absent.
        if (data != null) {
            intent.putExtra("query", data.query);
        }
        return new TranslatedInfo(intent);
    }
}
