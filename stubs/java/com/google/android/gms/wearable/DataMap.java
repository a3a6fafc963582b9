// Stand-in for Google Play services' wearable DataMap: only assets.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only assets, unlike the library's typed DataMap.
 */
public class DataMap {
    private final Map<String, Object> map = new HashMap<>();

    public void putAsset(String key, Asset value) { map.put(key, value); }

    public Asset getAsset(String key) {
        Object value = map.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    DataMap copy() {
        DataMap copy = new DataMap();
        copy.map.putAll(map);
        return copy;
    }
}
