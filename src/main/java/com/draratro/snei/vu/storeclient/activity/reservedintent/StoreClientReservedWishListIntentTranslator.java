/*
 * create stores only this class's name and the warning skip flag. translate ignores any data and
 * returns an intent for the wish-list activity with no request code.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.draratro.snei.vu.storeclient.activity.StoreClientWishListActivity;

public class StoreClientReservedWishListIntentTranslator implements IStoreClientReservedIntentTranslator {

    public static void create(final Intent intent) {
        intent.putExtra(EXTRA_TRANSLATOR, StoreClientReservedWishListIntentTranslator.class.getName());
        intent.putExtra("SKIP_DATA_USAGE_WARNING", true);
    }

    @Override
    public TranslatedInfo translate(final Context context, final Parcelable parcelable) {
        // The context passed in is used to build the explicit component for the wish-list
        // activity.
        final Intent intent = new Intent(context, StoreClientWishListActivity.class);
        return new TranslatedInfo(intent);
    }

}
