/*
 * Clears all WebView cookies off the caller's thread and reports the result back on the main
 * thread. removeAllCookies starts a dedicated HandlerThread, keeps it and its Handler in fields,
 * and posts doRemoveAllCookies to it. That method picks the cookie API by platform level. Its
 * callback then hops to the main looper, quits the worker thread and only after that calls the
 * caller's callback. doRemoveAllCookies reads mWorkerHandler, so it must run only after
 * removeAllCookies has set that field.
 */
package com.draratro.snei.vu.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

/**
 * Handle operations about cookie correctly
 */
public class SolsCookieManagerWrapper {

    private Handler mWorkerHandler = null;
    private HandlerThread mWorkerThread = null;

    /**
     * Remove all cookies asynchronously
     * @param context Context
     * @param callback removeAllCookie Callback
     */
    public void removeAllCookies(final Context context, final ValueCallback<Boolean> callback) {
        // Create a new worker thread
        mWorkerThread = new HandlerThread("SolsCookieManagerWrapperThread");
        mWorkerThread.start();

        // Get the worker looper
        Looper workerLooper = mWorkerThread.getLooper();
        // getLooper blocks until the thread's looper is ready, and returns null if the thread is
        // not alive. In that case nothing is posted and the caller's callback is never called.
        if (workerLooper != null) {
            // Create a worker handler on the worker thread
            mWorkerHandler = new Handler(workerLooper);
            mWorkerHandler.post(new Runnable() {

                @Override
                public void run() {
                    doRemoveAllCookies(context, new ValueCallback<Boolean>() {

                        @Override
                        public void onReceiveValue(final Boolean value) {
                            // Callback on the UI thread
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Quitting here, on the main thread and before the result is
                                    // passed on, ends the worker thread created for this call.
                                    mWorkerThread.quit();
                                    mWorkerThread = null;

                                    if (callback != null) {
                                        callback.onReceiveValue(value);
                                    }
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    private void doRemoveAllCookies(final Context context, final ValueCallback<Boolean> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(callback);
        }
        else {
            // Need to call "createInstance()" before calling getInstance().removeAllCookie()
            CookieSyncManager.createInstance(context);
            // Below Lollipop, removeAllCookie returns no result, so success is reported as true
            // through the worker handler.
            CookieManager.getInstance().removeAllCookie();

            mWorkerHandler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onReceiveValue(true);
                }
            });
        }
    }
}
