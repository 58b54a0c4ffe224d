/*
 * create stores only this class's name and no data, so getParcelable returns null for it.
 * translate ignores the parcelable and returns an intent for the account entry activity with no
 * request code.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.draratro.snei.vu.common.settingui.SolsAccountEntryActivity;

public class StoreClientReservedSettingsIntentTranslator implements IStoreClientReservedIntentTranslator {

    public static void create(final Intent intent) {
        intent.putExtra(EXTRA_TRANSLATOR, StoreClientReservedSettingsIntentTranslator.class.getName());
        intent.putExtra("SKIP_DATA_USAGE_WARNING", true);
    }

    @Override
    public TranslatedInfo translate(final Context context, final Parcelable parcelable) {
        final Intent intent = new Intent(context, SolsAccountEntryActivity.class);
        return new TranslatedInfo(intent);
    }
}
