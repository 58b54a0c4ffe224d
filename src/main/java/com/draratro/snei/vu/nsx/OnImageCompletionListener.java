package com.draratro.snei.vu.nsx;

import android.graphics.Bitmap;

/**
 * Told when a banner image has been downloaded.
 */
public interface OnImageCompletionListener {
    /**
     * @param spaceId the space the banner belongs to.
     * @param materialId the banner's material.
     * @param bmp the image, or null when it could not be had.
     * @param status the HTTP status of the download.
     */
    void onImageCompletion(int spaceId, int materialId, Bitmap bmp, int status);
}
