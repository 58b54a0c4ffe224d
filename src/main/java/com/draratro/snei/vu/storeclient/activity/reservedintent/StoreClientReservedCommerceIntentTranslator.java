/*
 * Turns stored purchase data into a purchase intent. Buy and rental map to a paid purchase action
 * carrying the SKU, currency bytes from the current store session, store type and title. Download
 * maps to a free purchase action carrying only the SKU and store type. create stores the class
 * name and Data in an intent's extras, and translate reads the Data back and returns the purchase
 * intent with the request code held by its Type.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.api.StoreType;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;

public class StoreClientReservedCommerceIntentTranslator implements IStoreClientReservedIntentTranslator {

    /**
     * These values equal the reqCode of BUY, RENTAL and DOWNLOAD in Data.Type and must stay in
     * step with them.
     */
    public static final int REQCODE_BUY      = 67108865;
    public static final int REQCODE_RENTAL   = 67108866;
    public static final int REQCODE_DOWNLOAD = 67108867;

    public static class Data implements Parcelable {

        public static enum Type {
            BUY(67108865), // BUY request code
            RENTAL(67108866), // RENTAL request code
            DOWNLOAD(67108867); // DOWNLOAD request code

            final public int reqCode;

            private Type(final int reqCode) {
                this.reqCode = reqCode;
            }

            /**
             * Maps an ordinal read from a parcel back to its constant. For example, 1 gives
             * RENTAL, while -1, which is written for a null type, matches nothing and gives null.
             */
            private static Type restore(int ordinal) {
                for (Type type : Type.values()) {
                    if (type.ordinal() == ordinal) {
                        return type;
                    }
                }
                return null;
            }
        }

        public String skuId = null;
        public String title = null;
        public Type type = null;
        public String productId = null;
        public int salesType = -1;

        public Data() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them: productId, skuId, title,
         * type ordinal, salesType.
         */
        public Data(final Parcel parcel) {
            this.productId = parcel.readString();
            this.skuId = parcel.readString();
            this.title = parcel.readString();
            this.type = Type.restore(parcel.readInt());
            this.salesType = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // A null type is encoded as -1 because the ordinal is written as a plain int.
            final int typeOrdinal = (this.type != null) ? this.type.ordinal() : -1;
            dest.writeString(this.productId);
            dest.writeString(this.skuId);
            dest.writeString(this.title);
            dest.writeInt(typeOrdinal);
            dest.writeInt(this.salesType);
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
        intent.putExtra(EXTRA_TRANSLATOR, StoreClientReservedCommerceIntentTranslator.class.getName());
        intent.putExtra(EXTRA_TRANSLATOR_DATA, data);
    }

    /**
     * Only casts the parcelable to this Data, so other parcelable types raise ClassCastException
     * and null stays null.
     */
    public static Data translate(final Parcelable parcelable) {
        final Data data = (Data) parcelable;
        return data;
    }

    @Override
    public TranslatedInfo translate(final Context context, final Parcelable parcelable) {
        final Data data = (Data) parcelable;
        final Intent intent = new Intent();
        // Stays null when data is null, which leaves an empty intent with no request code.
        Integer requestCode = null;
        if (data != null) {
            switch (data.type) {
            case BUY:
            case RENTAL:
                intent.setAction("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE");
                intent.putExtra("SKUID", data.skuId);
                intent.putExtra("CURRENCY", getCurrencyInfo());
                intent.putExtra("STORETYPE", StoreType.VIDEO.getId());
                intent.putExtra("TITLE", data.title);
                // For example, RENTAL gives request code 67108866 with the same paid purchase
                // action as BUY.
                requestCode = data.type.reqCode;
                break;
            case DOWNLOAD:
                intent.setAction("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE_FOR_FREE");
                intent.putExtra("SKUID", data.skuId);
                intent.putExtra("STORETYPE", StoreType.VIDEO.getId());
                requestCode = data.type.reqCode;
                break;
            default:
                break;
            }
        }
        return new TranslatedInfo(intent, requestCode);
    }

    /**
     * Returns null when there is no current store session or the session has no currency info, and
     * in that case the CURRENCY extra is null.
     */
    private byte[] getCurrencyInfo() {
        final NativeSession session = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        if (session != null) {
            final CurrencyInfoTLV currencyInfo = session.getCurrencyInfo();
            if (currencyInfo != null) {
                return currencyInfo.getBytes();
            }
        }
        return null;
    }
}
