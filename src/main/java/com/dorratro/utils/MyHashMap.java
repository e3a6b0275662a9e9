/*
 * HashMap whose put keeps the first value for a key, ignores later puts and always returns null.
 */
package com.dorratro.utils;

import java.util.HashMap;

public class MyHashMap extends HashMap {
        @Override
        public Object put(Object key, Object value) {
            if (!containsKey(key)) {
                return super.put(key,value);
            }
            return null;
        }
}
