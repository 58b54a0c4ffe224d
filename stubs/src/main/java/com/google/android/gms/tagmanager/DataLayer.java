/*
 * Stand-in for Google Tag Manager: the data layer's map helper.
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public final class DataLayer {
    private DataLayer() {
    }

    /** @return a map of the given key and value pairs. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Drops an odd last argument and turns keys into strings, where Tag Manager throws
        // IllegalArgumentException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
