/*
 * Defines the contract by which an intent holding a translator class name and parcelable data
 * under the two extra keys is turned by that translator into a new intent with an optional request
 * code.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public interface IStoreClientReservedIntentTranslator {
    public static final String EXTRA_TRANSLATOR = "STORECLIENT_RESERVEDINTENT_TRANSLATOR";
    public static final String EXTRA_TRANSLATOR_DATA = "STORECLIENT_RESERVEDINTENT_TRANSLATOR_DATA";

    public static class TranslatedInfo {
        final public Intent intent;
        /**
         * Null when no request code is given, as with the one-argument constructor.
         */
        final public Integer requestCode;

        public TranslatedInfo(final Intent intent) {
            this(intent, null);
        }

        public TranslatedInfo(final Intent intent, final Integer requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public TranslatedInfo translate(final Context context, final Parcelable parcelable);

}
