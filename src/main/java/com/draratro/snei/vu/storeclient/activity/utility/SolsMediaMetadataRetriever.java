/*
 * Wraps the platform MediaMetadataRetriever to take a thumbnail frame from a video at a URL, sent
 * with request headers. Instances come from newInstance through the application's Factory, which
 * calls the protected no-argument constructor by reflection. Callers set the data source, take the
 * frame, then release.
 */
package com.draratro.snei.vu.storeclient.activity.utility;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.io.IOException;
import java.util.Map;

/**
 * Takes a still frame out of a remote video (the trailer's thumbnail) through the platform's
 * MediaMetadataRetriever. An instance serves one data source and is released after use.
 */
public class SolsMediaMetadataRetriever {

    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    public static SolsMediaMetadataRetriever newInstance(StoreClientApplication app) {
        // The factory makes the protected constructor accessible, so callers outside the package
        // still get an instance.
        return app.getFactory().create(SolsMediaMetadataRetriever.class);
    }

    protected SolsMediaMetadataRetriever() {
    }

    /**
     * @param url the video's address
     * @param headers request headers sent with it
     * @throws IllegalArgumentException if the video cannot be opened
     */
    public void setDataSource(String url, Map<String, String> headers) {
        mRetriever.setDataSource(url, headers);
    }

    /**
     * @return a frame that stands for the whole video, chosen by the platform; null if none can
     *         be taken
     */
    public Bitmap getFrameForThumbnail() {
        return mRetriever.getFrameAtTime();
    }

    public void release() {
        try {
            // An IOException from release is logged and swallowed, so callers never have to handle
            // it.
            mRetriever.release();
        } catch (IOException e) {
            StoreClientLogger.w(this, "release failed : " + e);
        }
    }
}
