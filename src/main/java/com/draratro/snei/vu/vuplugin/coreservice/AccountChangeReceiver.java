/*
 * Listens for account add, change, remove and guest-change broadcasts and turns each one into a
 * single onAccountChanged call on one registered observer. registerObsever picks one of two sets
 * of action strings depending on VUConfig.isNpamSupported and registers the receiver dynamically.
 * unregisterObsever must then run on a context where the receiver was registered, and it clears
 * the observer. onReceive does no per-action work, because every recognised action maps to the
 * same callback.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.config.VUConfig;

class AccountChangeReceiver extends BroadcastReceiver {

    /**
     * The callback carries no arguments, so observers learn only that some account state changed
     * and must read the new state themselves.
     */
    public interface IAccountChangeObserver {

        void onAccountChanged();
    }

    private static final String NPAM_ACTION_USER_ACCOUNT_ADDED =
            "com.draratro.snei.np.android.account.intent.action.USER_ACCOUNT_ADDED";

    private static final String NPAM_ACTION_USER_ACCOUNT_CHANGED =
            "com.draratro.snei.np.android.account.intent.action.USER_ACCOUNT_CHANGED";

    private static final String NPAM_ACTION_USER_ACCOUNT_REMOVED =
            "com.draratro.snei.np.android.account.intent.action.USER_ACCOUNT_REMOVED";

    private static final String NPAM_ACTION_GUEST_ACCOUNT_CHANGED =
            "com.draratro.snei.np.android.account.intent.action.GUEST_ACCOUNT_CHANGED";

    private static final String VUC_ACTION_USER_ACCOUNT_ADDED =
            "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_ADDED";

    private static final String VUC_ACTION_USER_ACCOUNT_CHANGED =
            "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_CHANGED";

    private static final String VUC_ACTION_USER_ACCOUNT_REMOVED =
            "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_REMOVED";

    private static final String VUC_ACTION_GUEST_ACCOUNT_CHANGED =
            "com.draratro.snei.vu.common.settingmanager.ACTION_GUEST_ACCOUNT_CHANGED";

    /**
     * Set after registerReceiver and cleared after unregisterReceiver; a broadcast arriving
     * outside that window is logged and dropped by onReceive.
     */
    private IAccountChangeObserver mObserver;

    /**
     * Only one family of actions is added to the filter, so broadcasts from the other family are
     * not delivered through this registration.
     */
    public void registerObsever(Context context, IAccountChangeObserver observer) {
        final VUConfig config = VUConfig.getInstance(context);
        final IntentFilter filter = new IntentFilter();
        if (config.isNpamSupported()) {
            filter.addAction(NPAM_ACTION_USER_ACCOUNT_ADDED);
            filter.addAction(NPAM_ACTION_USER_ACCOUNT_CHANGED);
            filter.addAction(NPAM_ACTION_USER_ACCOUNT_REMOVED);
            filter.addAction(NPAM_ACTION_GUEST_ACCOUNT_CHANGED);
        } else {
            filter.addAction(VUC_ACTION_USER_ACCOUNT_ADDED);
            filter.addAction(VUC_ACTION_USER_ACCOUNT_CHANGED);
            filter.addAction(VUC_ACTION_USER_ACCOUNT_REMOVED);
            filter.addAction(VUC_ACTION_GUEST_ACCOUNT_CHANGED);
        }
        context.registerReceiver(this, filter);

        mObserver = observer;
    }

    public void unregisterObsever(Context context) {
        // Android throws IllegalArgumentException here if this receiver is not currently
        // registered on the context, so this call must be paired with registerObsever.
        context.unregisterReceiver(this);
        mObserver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reading the field once into a local keeps the null check and the later call on the same
        // object even if unregisterObsever clears mObserver in between.
        final IAccountChangeObserver observer = mObserver;
        if (observer == null) {
            Logger.e("Observer not registered!");
            return;
        }

        final String action = intent.getAction();
        // Check if the intent is structured as expected
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Compare captured action against the actions we know the event triggers
        if (NPAM_ACTION_USER_ACCOUNT_ADDED.equals(action) ||
                NPAM_ACTION_USER_ACCOUNT_CHANGED.equals(action) ||
                NPAM_ACTION_USER_ACCOUNT_REMOVED.equals(action) ||
                NPAM_ACTION_GUEST_ACCOUNT_CHANGED.equals(action) ||
                VUC_ACTION_USER_ACCOUNT_ADDED.equals(action) ||
                VUC_ACTION_USER_ACCOUNT_CHANGED.equals(action) ||
                VUC_ACTION_USER_ACCOUNT_REMOVED.equals(action) ||
                VUC_ACTION_GUEST_ACCOUNT_CHANGED.equals(action)) {
            // Got what we were looking for
            observer.onAccountChanged();
        }
    }

}
