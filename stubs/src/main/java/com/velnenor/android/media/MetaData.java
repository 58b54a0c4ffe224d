/*
 * Stand-in for the device maker's media library (com.velnenor.android.media), which no registry
 * serves: the metadata of one track that MediaParser reads from an MP4 file (keys "mime" and,
 * for a protected track, "ipmp").
 */
package com.velnenor.android.media;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public byte[] getByteBuffer(String key) {
        return (byte[]) mValues.get(key);
    }

    /** Filled by the parser. */
    public void put(String key, Object value) {
        mValues.put(key, value);
    }
}
