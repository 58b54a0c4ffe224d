/*
 * Stand-in for Google Tag Manager. No container is ever loaded, so nothing is sent: a load's
 * result callback is never called.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

public final class TagManager {
    private static TagManager instance;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /**
     * Ignores the flag here, unlike Tag Manager, which turns on verbose logging.
     */
    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(ResultCallback<ContainerHolder> callback) {
            }
        };
    }
}
