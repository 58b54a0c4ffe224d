/*
 * Deletes the stored account ID, sign-in ID and sign-in password through SolsSettingsMgr on a new
 * background thread. It then reports completion to the listener through a Handler tied to the
 * thread that called execute.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

public class StoreClientAccountDeleter {

    public interface IListener {
        void onAccountDeleted();
    }

    private final IListener mListener;
    private Handler mHandler = null;

    public StoreClientAccountDeleter(IListener listener) {
        mListener = listener;
    }

    /**
     * Returns false and starts nothing while a previous run is in flight (mHandler non-null);
     * handleMessage nulls it after notifying, allowing the next run. It must be called on a Looper
     * thread, because new Handler() binds to it.
     */
    public boolean execute(final Context context) {
        boolean ret = false;

        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mListener.onAccountDeleted();
                    mHandler = null;
                }
            };

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SolsSettingsMgr.deleteAccountID(context);
                    SolsSettingsMgr.deleteSignInID(context);
                    SolsSettingsMgr.deleteSignInPasswd(context);
                    // Routing through mHandler moves the listener callback from the worker thread
                    // back to the calling thread.
                    mHandler.sendEmptyMessage(0);
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
            ret = true;
        }

        return ret;
    }
}
