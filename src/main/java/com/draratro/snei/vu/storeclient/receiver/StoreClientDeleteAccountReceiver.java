/*
 * Watches two SolsSettingsColumns content URIs, account-ID delete and account-ID update, with one
 * ContentObserver each, and forwards every change to the single callback in mObserver.
 * Registration is idempotent per URI, but calling register again swaps the callback. Unregister
 * removes both observers and nulls them, so a later register creates and registers fresh ones.
 */
package com.draratro.snei.vu.storeclient.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsColumns;

public class StoreClientDeleteAccountReceiver {

    private ContentObserver mDeleteAccountObserver = null;
    private ContentObserver mUpdateAccountObserver = null;
    private StoreClientDeleteAccountObseverInterface mObserver = null;

    public void registerSolsSettingsObservers(Context context,
            StoreClientDeleteAccountObseverInterface observer) {
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            mObserver = observer;

            if (mDeleteAccountObserver == null) {
                // new Handler() binds to the calling thread's Looper and throws without one, so
                // register must run on a Looper thread such as the main thread, where onChange is
                // then delivered.
                mDeleteAccountObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // mObserver is read at change time, so a later register with another
                        // callback redirects observers already registered.
                        if (mObserver != null) {
                            mObserver.notifyAccountDeleted();
                        }
                    }
                };

                // notifyForDescendants is false, so only notifications on this exact URI trigger
                // onChange.
                resolver.registerContentObserver(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_DELETE,
                        false, mDeleteAccountObserver);
            }

            if (mUpdateAccountObserver == null) {
                mUpdateAccountObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        if (mObserver != null) {
                            mObserver.notifyAccountChanged();
                        }
                    }
                };

                resolver.registerContentObserver(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_UPDATE,
                        false, mUpdateAccountObserver);
            }
        }
    }

    public void unregisterSolsSettingsObservers(Context context) {
        // A null context does nothing, which leaves both observers registered and the fields set.
        if (context != null) {
            if (mDeleteAccountObserver != null) {
                ContentResolver resolver = context.getContentResolver();
                resolver.unregisterContentObserver(mDeleteAccountObserver);
                mDeleteAccountObserver = null;
            }

            if (mUpdateAccountObserver != null) {
                ContentResolver resolver = context.getContentResolver();
                resolver.unregisterContentObserver(mUpdateAccountObserver);
                mUpdateAccountObserver = null;
            }
        }
    }
}
