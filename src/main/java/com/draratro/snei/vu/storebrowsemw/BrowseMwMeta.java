/*
 * A string map tied to the id of its parent product, for SKU and rating data. Only subclasses and
 * this package can construct it or fill it.
 */
package com.draratro.snei.vu.storebrowsemw;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a product's SKUs and ratings: string fields under the keys in BrowseMwSkuRateConstants,
 * and the id of the product they belong to.
 */
public class BrowseMwMeta {

    /**
     * The parent product's id; it is fixed at construction and has no getter here.
     */
    private final String mMotherId;
    private final Map<String, String> mMetadata = new HashMap<String, String>();

    protected BrowseMwMeta(String motherId) {
        mMotherId = motherId;
    }

    /**
     * Returns null for a key that was never set.
     */
    public String get(String key) {
        return mMetadata.get(key);
    }

    /**
     * Putting a key again overwrites its old value; null keys and values are allowed, since the
     * map is a HashMap.
     */
    protected void set(String key, String value) {
        mMetadata.put(key, value);
    }
}
