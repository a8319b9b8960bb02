/*
 * Counts occurrences per key on top of HashMap: an absent key reads as 0, and the first increment
 * stores 1.
 */
package com.lenovo.calendar.theme;

import java.util.HashMap;
import java.util.Iterator;

public class CounterMap<K> extends HashMap<K, Integer> {

    public int getCount(K key) {
        return get(key) == null ? 0 : get(key);
    }

    public void increment(K key) {
        if (get(key) == null) {
            put(key, 1);
        } else {
            put(key, get(key) + 1);
        }
    }

    public Iterator<K> keyIterator() {
        return keySet().iterator();
    }
}
