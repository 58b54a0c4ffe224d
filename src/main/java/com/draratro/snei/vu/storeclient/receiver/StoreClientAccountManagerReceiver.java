/*
 * Listens for four account broadcasts (user added, removed, changed, and guest changed) and turns
 * each into an AccountInfo of type and state. It only does so while SolsConfig.isNpamSupported
 * passes. It stores that AccountInfo as the latest event and hands it to the one registered
 * observer. registerObserver builds the intent filter from getActionList and registers this
 * receiver once, and unregisterObserver undoes that and resets the stored info. getAction is the
 * single mapping from ActionType to action string, used both for the filter and for matching
 * incoming actions, so the two cannot drift apart.
 */
package com.draratro.snei.vu.storeclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreClientAccountManagerReceiver extends BroadcastReceiver {

    private IObserver mObserver = null;
    /**
     * Latest event. notifyAccountEvent replaces it with a new object, so an AccountInfo fetched
     * earlier through getAccountInfo keeps its old values, while reset() on register and
     * unregister mutates whichever object is current.
     */
    private IObserver.AccountInfo mAccountInfo = new IObserver.AccountInfo(IObserver.AccountInfo.Type.NONE, IObserver.AccountInfo.State.NONE);
    /**
     * Guards registerObserver: a second call while registered does nothing, and the new observer
     * is not stored either.
     */
    private boolean mRegistered = false;

    /**
     * NONE has no action string; getAction returns null for it, and getActionList leaves it out.
     */
    enum ActionType {
        USER_ADD,
        USER_REMOVE,
        USER_CHANGE,
        GUEST_CHANGE,
        NONE,
    }

    public interface IObserver {
        public static class AccountInfo {
            public enum Type { USER, GUEST, NONE }
            public enum State { ADD, REMOVE, CHANGE, NONE }
            private Type mType = Type.NONE;
            private State mState = State.NONE;

            public Type getType() {
                return mType;
            }

            public State getState() {
                return mState;
            }

            /**
             * Leaves both type and state at NONE.
             */
            AccountInfo() {
            }

            AccountInfo(Type type, State state) {
                mType = type;
                mState = state;
            }

            private void reset() {
                mType = Type.NONE;
                mState = State.NONE;
            }
        }

        void notifyAccountStateChanged(final Context context, final AccountInfo info);
    }

    public void registerObserver(Context context, IObserver observer) {
        // A call while already registered is ignored completely, including the observer argument.
        if(mRegistered == false) {
            mAccountInfo.reset();

            List<String> list = getActionList();
            IntentFilter filter = new IntentFilter();

            for(int i = 0 ; i < list.size() ; i++) {
                filter.addAction(list.get(i));
            }

            context.registerReceiver(this, filter);
            mObserver = observer;
            mRegistered = true;
        }
    }

    public void unregisterObserver(Context context) {
        // No mRegistered check here: Context.unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered, so this must follow a successful
        // registerObserver.
        context.unregisterReceiver(this);
        mObserver = null;
        mAccountInfo.reset();
        mRegistered = false;
    }

    public IObserver.AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the check fails, the broadcast is dropped and neither the stored info nor the
        // observer is touched.
        if (SolsConfig.isNpamSupported(context)) {
            dispatchAction(context, intent);
        }
    }

    private void dispatchAction(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Matching is case-insensitive against the same strings used in the filter, and
                // unmatched actions are ignored. GUEST_CHANGE maps to type GUEST with state
                // CHANGE; there is no guest add or remove.
                if (action.equalsIgnoreCase(getAction(ActionType.USER_ADD))) {
                    onReceivedAccountAdded(context, intent, IObserver.AccountInfo.Type.USER);
                } else if (action.equalsIgnoreCase(getAction(ActionType.USER_REMOVE))) {
                    onReceivedAccountRemoved(context, intent, IObserver.AccountInfo.Type.USER);
                } else if (action.equalsIgnoreCase(getAction(ActionType.USER_CHANGE))) {
                    onReceivedAccountChanged(context, intent, IObserver.AccountInfo.Type.USER);
                } else if (action.equalsIgnoreCase(getAction(ActionType.GUEST_CHANGE))) {
                    onReceivedAccountChanged(context, intent, IObserver.AccountInfo.Type.GUEST);
                }
            }
        }
    }

    /**
     * Each handler pairs the given type with a fixed state, e.g. ACTION_USER_ACCOUNT_REMOVED ends
     * up as (USER, REMOVE).
     */
    private void onReceivedAccountAdded(final Context context, Intent intent, IObserver.AccountInfo.Type type) {
        notifyAccountEvent(context, new IObserver.AccountInfo(type, IObserver.AccountInfo.State.ADD));
    }

    private void onReceivedAccountRemoved(final Context context, Intent intent, IObserver.AccountInfo.Type type) {
        notifyAccountEvent(context, new IObserver.AccountInfo(type, IObserver.AccountInfo.State.REMOVE));
    }

    private void onReceivedAccountChanged(final Context context, Intent intent, IObserver.AccountInfo.Type type) {
        notifyAccountEvent(context, new IObserver.AccountInfo(type, IObserver.AccountInfo.State.CHANGE));
    }

    /**
     * The order follows the enum without NONE, and the result is a resizable copy.
     */
    private List<String> getActionList() {
        String[] actions = {
                getAction(ActionType.USER_ADD),
                getAction(ActionType.USER_REMOVE),
                getAction(ActionType.USER_CHANGE),
                getAction(ActionType.GUEST_CHANGE),
        };

        return new ArrayList<String>(Arrays.asList(actions));
    }

    private String getAction(ActionType act) {
        String ret = null;

        if (act == ActionType.USER_ADD) {
            ret = "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_ADDED";
        } else if (act == ActionType.USER_REMOVE) {
            ret = "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_REMOVED";
        } else if (act == ActionType.USER_CHANGE) {
            ret = "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_CHANGED";
        } else if (act == ActionType.GUEST_CHANGE) {
            ret = "com.draratro.snei.vu.common.settingmanager.ACTION_GUEST_ACCOUNT_CHANGED";
        }

        return ret;
    }

    private void notifyAccountEvent(final Context context, IObserver.AccountInfo accountInfo) {
        // Without an observer the event is dropped and mAccountInfo keeps its previous value, so
        // getAccountInfo only reflects events received while an observer is set.
        if (mObserver != null && accountInfo != null) {
            mAccountInfo = accountInfo;
            mObserver.notifyAccountStateChanged(context, accountInfo);
        }
    }
}
