/*
 * Builds an intent for the detail activity from a product ID, a thumbnail URL and a flag for the
 * not-found dialog. When the nested commerce data has a SKU, translate also stores that data in
 * the new intent through the commerce translator's create. The detail intent then carries a second
 * reservation that the retriever can read from it.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.storeclient.activity.StoreClientDetailActivity;

public class StoreClientReservedDetailIntentTranslator implements
        IStoreClientReservedIntentTranslator {

    public static class Data implements Parcelable {
        public String productId = null;
        public String miniThumbnailUrl = null;
        public Boolean canShowNotFoundDialog = false;
        public StoreClientReservedCommerceIntentTranslator.Data commerceInfo = null;

        public Data() {
            // Starting with empty commerce data lets translate read commerceInfo.skuId on a
            // freshly built instance without a null check.
            this.commerceInfo = new StoreClientReservedCommerceIntentTranslator.Data();
        }

        public Data(final Parcel parcel) {
            this.productId = parcel.readString();
            this.miniThumbnailUrl = parcel.readString();
            // The flag travels as the string "true" or "false", and Boolean.valueOf turns anything
            // else, including null, into false.
            this.canShowNotFoundDialog = Boolean.valueOf(parcel.readString());
            // The class loader of this class is passed so that the nested commerce Data class can
            // be resolved while reading.
            this.commerceInfo = parcel
                    .readParcelable(getClass().getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(this.productId);
            dest.writeString(this.miniThumbnailUrl);
            // The order must match the parcel constructor: productId, thumbnail URL, flag string,
            // then the nested commerce data.
            dest.writeString(this.canShowNotFoundDialog.toString());
            dest.writeParcelable(this.commerceInfo, flags);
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
                StoreClientReservedDetailIntentTranslator.class.getName());
        intent.putExtra(EXTRA_TRANSLATOR_DATA, data);
        intent.putExtra("SKIP_DATA_USAGE_WARNING", true);
    }

    public static Data translate(final Parcelable parcelable) {
        final Data data = (Data) parcelable;
        return data;
    }

    @Override
    public TranslatedInfo translate(final Context context,
            final Parcelable parcelable) {
        final Data data = (Data) parcelable;
        final Intent intent = new Intent(context,
                StoreClientDetailActivity.class);
        if (data != null) {
            intent.putExtra("PRODUCT_ID", data.productId);
            intent.putExtra("THUMBNAIL_URL", data.miniThumbnailUrl);
            intent.putExtra("CAN_SHOW_NOT_FOUND_ERR_DIALOG",
                    data.canShowNotFoundDialog);
            // Without a SKU no commerce extras are added, so the retriever finds no translator
            // name in the detail intent.
            if (data.commerceInfo.skuId != null) {
                StoreClientReservedCommerceIntentTranslator.create(intent,
                        data.commerceInfo);
            }
        }
        return new TranslatedInfo(intent);
    }
}
