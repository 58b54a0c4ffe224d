/*
 * A LinkedHashMap kept in insertion order that drops its oldest entry whenever a put pushes the
 * size past the limit given at construction.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import java.util.LinkedHashMap;
import java.util.Map;

class FIFOLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;
    private static final long serialVersionUID = 1;

    private final int mLimitSize;

    FIFOLinkedHashMap(int limitSize) {
        super(limitSize, DEFAULT_LOAD_FACTOR, false);
        mLimitSize = limitSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With a limit of 6, putting a seventh key evicts the first one inserted.
        return size() > mLimitSize;
    }
}
