/*
 * Single-constant enum; getId returns the string stored at construction, which for ALL is "0".
 */
package com.draratro.snei.np.nativeclient.api;

/**
 * DRM content type sent as "drmContentType" by GetDrmContentInfo; ALL is its fallback for a null
 * type. Callers of the String overloads pass store type ids such as "2" (video) instead.
 */
public enum DrmContentType {
    ALL("0");
    private String id = null;

    private DrmContentType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
