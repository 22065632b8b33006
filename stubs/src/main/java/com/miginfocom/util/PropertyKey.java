// Stand-in for the calendar library's PropertyKey: one shared key object per name.
package com.miginfocom.util;

import java.util.HashMap;
import java.util.Map;

public final class PropertyKey {

    private static final Map<String, PropertyKey> KEYS = new HashMap<String, PropertyKey>();
    private final String name;

    private PropertyKey(String name) {
        this.name = name;
    }

    public static synchronized PropertyKey getKey(String name) {
        PropertyKey key = KEYS.get(name);
        if (key == null) {
            key = new PropertyKey(name);
            KEYS.put(name, key);
        }
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
