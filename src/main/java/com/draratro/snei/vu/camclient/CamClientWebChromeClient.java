/*
 * Relays the WebView's load progress to registered ILoadUrlListener objects. WebView reports
 * progress from 0 to 100, so each listener gets the new value with PROGRESS_MAX; for example, 40
 * becomes onProgress(40, 100).
 */
package com.draratro.snei.vu.camclient;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * WebChromeClient of CamClient.
 * 
 *
 */
class CamClientWebChromeClient extends WebChromeClient {

    private static final int PROGRESS_MAX = 100;
    private List<ILoadUrlListener> mLoadUrlListeners = new ArrayList<ILoadUrlListener>();

    public CamClientWebChromeClient() {
        super();
    }

    /**
     * Null and duplicate listeners are ignored, so a listener registered twice is still called
     * once per update.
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
    public void onProgressChanged(final WebView aView, final int aNewProgress) {
        super.onProgressChanged(aView, aNewProgress);
        // Holds the same lock as register and unregister, so another thread cannot change the list
        // mid-loop.
        synchronized (mLoadUrlListeners) {
            for (final ILoadUrlListener l : mLoadUrlListeners) {
                l.onProgress(aNewProgress, PROGRESS_MAX);
            }
        }
    }
}
