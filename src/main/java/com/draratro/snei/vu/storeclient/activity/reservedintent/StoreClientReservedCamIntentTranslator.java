/*
 * Marks an intent for later translation into a camera action intent by storing this class's name
 * and an optional category in its extras; translate then rebuilds the action intent from that
 * category.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class StoreClientReservedCamIntentTranslator implements IStoreClientReservedIntentTranslator {

    public static class Data implements Parcelable {
        public String category = null;

        public Data() {
        }

        public Data(final Parcel parcel) {
            this.category = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Only the category is written, which matches the single read in the parcel
            // constructor.
            dest.writeString(this.category);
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
        intent.putExtra(EXTRA_TRANSLATOR, StoreClientReservedCamIntentTranslator.class.getName());
        intent.putExtra(EXTRA_TRANSLATOR_DATA, data);
        // Unlike the commerce translator, this one also sets the data-usage-warning skip flag.
        intent.putExtra("SKIP_DATA_USAGE_WARNING", true);
    }

    @Override
    public TranslatedInfo translate(final Context context, final Parcelable parcelable) {
        // The cast fails if Data of another translator's type is passed.
        final Data data = (Data) parcelable;
        final Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
        // With no data, the intent carries the action alone and no category.
        if (data != null) {
            intent.addCategory(data.category);
        }
        return new TranslatedInfo(intent);
    }
}
