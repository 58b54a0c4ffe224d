/*
 * Fetches a trusted time on a new background thread and reports it to the caller's Handler.
 * getTrustedTime packs the handler and context into a list, the thread dispatches on the function
 * code, and getTrustedTimeDirect unpacks the list, fetches the time and posts the result message.
 */
package com.draratro.snei.vu.storeclient.application;

import android.content.Context;
import android.os.Handler;

import com.draratro.snei.vu.common.SolsTimeUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Downloads trusted time.
 */
public class StoreClientTrustedTimeDownloader {

    /**
     * Message code sent with a null object when fetching the trusted time throws.
     */
    public static final int MSG_TTD_ERR_TRASTED_TIME = 0;
    public static final int MSG_TTD_GET_TRUSTED_TIME = 10;

    public void getTrustedTime(Context context, Handler handler) {
        final int function = MSG_TTD_GET_TRUSTED_TIME;
        // The order matters: getTrustedTimeDirect reads the handler from index 0 and the context
        // from index 1.
        final ArrayList<Object> param = new ArrayList<Object>();
        param.add(handler);
        param.add(context);
        startMainThread(function, param);
    }

    private void startMainThread(int function, ArrayList<Object> obj) {
        createThread(function, obj).start();
    }

    private Thread createThread(final int function, final ArrayList<Object> obj) {
        Thread th = new Thread() {
            @Override
            public void run() {
                dispatch(function, obj);
            }
        };
        return th;
    }

    private void dispatch(int function, ArrayList<Object> obj) {
        // Only MSG_TTD_GET_TRUSTED_TIME does work; any other code ends the thread without sending
        // a message.
        switch (function) {
        case MSG_TTD_GET_TRUSTED_TIME:
            getTrustedTimeDirect(obj);
            break;
        default:
            break;
        }
    }

    private void getTrustedTimeDirect(ArrayList<Object> param) {
        Handler post = (Handler) param.get(0);
        Context context = (Context) param.get(1);
        try {
            Date now = SolsTimeUtils.getInstance().getTrustedTime(context);
            // Success message: what is 10 and obj is the fetched Date.
            post.sendMessage(post.obtainMessage(MSG_TTD_GET_TRUSTED_TIME, now));
        } catch (Exception e) {
            // On any exception the handler gets this error message instead of the success one, and
            // the exception is then logged.
            post.sendMessage(post.obtainMessage(MSG_TTD_ERR_TRASTED_TIME, null));
            outputLog(e.getMessage(), e);
        }
    }

    private synchronized void outputLog(String msg, Exception e) {
        StoreClientConstants.warningLog(getClass().getSimpleName(), msg);
    }

}
