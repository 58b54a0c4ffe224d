package com.draratro.snei.vu.nsx;

/**
 * Told when a manifest has been downloaded and parsed.
 */
public interface OnManifestCompletionListener {
    /**
     * @param id the manifest that was requested.
     * @param data the parsed manifest, or null when there is none.
     * @param status the HTTP status of the download.
     * @param hasTrustedTime 1 when the trusted time could be had, else 0.
     */
    void onManifestCompletion(String id, NSXManifestData data, int status, int hasTrustedTime);
}
