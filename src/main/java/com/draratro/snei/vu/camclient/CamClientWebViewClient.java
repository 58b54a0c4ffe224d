/*
 * Relays WebView page events to registered ILoadUrlListener objects. A page start becomes
 * onStartLoading, a page finish becomes onFinishLoading, and a load error becomes onError with the
 * WebView error code. Each callback first runs the WebViewClient default, then notifies the
 * listeners in registration order while holding the list's lock, the same lock register and
 * unregister take.
 */
package com.draratro.snei.vu.camclient;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * WebViewClient of CamClient.
 * 
 *
 */
class CamClientWebViewClient extends WebViewClient {

    private List<ILoadUrlListener> mLoadUrlListeners = new ArrayList<ILoadUrlListener>();

    public CamClientWebViewClient() {
        super();
    }

    /**
     * Null and already registered listeners are ignored, so each listener is notified at most once
     * per event.
     */
    public void register(final ILoadUrlListener aListener) {
        if (null != aListener) {
            synchronized (mLoadUrlListeners) {
                if (!mLoadUrlListeners.contains(aListener)) {
                    mLoadUrlListeners.add(aListener);
                }
            }
        }
    }

    public void unregister(final ILoadUrlListener aListener) {
        synchronized (mLoadUrlListeners) {
            mLoadUrlListeners.remove(aListener);
        }
    }

    @Override
    public void onPageStarted(final WebView aView, final String aUrl, final Bitmap aFavicon) {
        super.onPageStarted(aView, aUrl, aFavicon);
        synchronized (mLoadUrlListeners) {
            for (final ILoadUrlListener l : mLoadUrlListeners) {
                l.onStartLoading();
            }
        }
    }

    @Override
    public void onPageFinished(final WebView aView, final String aUrl) {
        super.onPageFinished(aView, aUrl);
        synchronized (mLoadUrlListeners) {
            for (final ILoadUrlListener l : mLoadUrlListeners) {
                l.onFinishLoading();
            }
        }
    }

    @Override
    public void onReceivedError(final WebView aView, final int aErrorCode
            , final String aDescription, final String aFailingUrl) {
        // Only the error code reaches listeners; the description and failing URL are not passed
        // on.
        super.onReceivedError(aView, aErrorCode, aDescription, aFailingUrl);
        synchronized (mLoadUrlListeners) {
            for (final ILoadUrlListener l : mLoadUrlListeners) {
                l.onError(aErrorCode);
            }
        }
    }
}
