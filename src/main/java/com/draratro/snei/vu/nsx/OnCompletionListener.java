package com.draratro.snei.vu.nsx;

/**
 * Told when a manifest request has finished.
 */
public interface OnCompletionListener {
    /**
     * @param id the manifest that was requested.
     * @param httpStatus the HTTP status of the download.
     */
    void onCompletion(String id, int httpStatus);
}
