/*
 * Stores values under a pair of keys as an outer map from the first key to an inner
 * ConcurrentHashMap keyed by the second. put creates the inner map on first use of a first key.
 * Several accessors hand out live views or the inner maps themselves rather than copies, so
 * callers' changes reach the stored data.
 */
package com.galbeto.threefan.utils.viewinject.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * double map
 */
public class DoubleKeyValueMap<K1, K2, V> {
    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> valuesByKeys =
            new ConcurrentHashMap<>();

    /**
     * An existing inner map is reused; a missing or null one is replaced by a new map holding just
     * this pair.
     */
    public void put(K1 key1, K2 key2, V value) {
        //线程安全hashmap不允许空key或value
        if (key1 == null || key2 == null || value == null) {
            return;
        }

        ConcurrentHashMap<K2, V> innerCache = null;
        if (valuesByKeys.containsKey(key1)) {
            innerCache = valuesByKeys.get(key1);

            if (innerCache != null) {
                innerCache.put(key2, value);
            } else {
                innerCache = new ConcurrentHashMap<K2, V>();
                innerCache.put(key2, value);
                valuesByKeys.put(key1, innerCache);
            }

        } else {
            innerCache = new ConcurrentHashMap<K2, V>();
            innerCache.put(key2, value);
            valuesByKeys.put(key1, innerCache);
        }
    }

    public Set<K1> getFirstKeys() {
        return valuesByKeys.keySet();
    }

    /**
     * 对应相对的key1全部value.
     */
    public ConcurrentHashMap<K2, V> get(K1 key1) {
        // Returns the stored inner map itself, so changes to it alter this map; null when key1 is
        // unknown.
        return valuesByKeys.get(key1);
    }

    public V get(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> innerCache = valuesByKeys.get(key1);
        return innerCache == null ? null : innerCache.get(key2);
    }

    public Collection<V> getAllValues(K1 key1) {
        ConcurrentHashMap<K2, V> innerCache = valuesByKeys.get(key1);
        return innerCache == null ? null : innerCache.values();
    }

    /**
     * Flattens every inner map into a new list; with no first keys the list is empty, not null.
     */
    public Collection<V> getAllValues() {
        Set<K1> keySet = getFirstKeys();
        Collection<V> result = null;

        if (keySet != null) {
            result = new ArrayList<>();
            Collection<V> temp;

            for (K1 key : keySet) {
                temp = getAllValues(key);
                if (temp != null) {
                    result.addAll(temp);
                }
            }
        }
        return result;
    }

    public boolean containsKey(K1 key1, K2 key2) {
        // A null key1 makes ConcurrentHashMap.containsKey throw NullPointerException, unlike put,
        // which ignores nulls.
        return valuesByKeys.containsKey(key1) ? valuesByKeys.get(key1).containsKey(key2) : false;
    }

    public boolean containsKey(K1 key1) {
        return valuesByKeys.containsKey(key1);
    }

    /**
     * Counts pairs, not first keys: for {a: {x, y}, b: {z}} the loop adds 2 and 1 for 3.
     */
    public int size() {
        int size = valuesByKeys.size();
        if (size == 0) {
            return 0;
        }
        int result = 0;
        for (ConcurrentHashMap<K2, V> map : valuesByKeys.values()) {
            result += map.size();
        }

        return result;
    }

    public void remove(K1 key1) {
        valuesByKeys.remove(key1);
    }

    /**
     * An emptied inner map stays in place, so containsKey(keyFirst) still returns true afterwards.
     */
    public void remove(K1 keyFirst, K2 keySecond) {
        ConcurrentHashMap<K2, V> map = valuesByKeys.get(keyFirst);
        if (map != null) {
            map.remove(keySecond);
        }
    }

    /**
     * Inner maps are cleared first so that any inner map already handed out by get(key1) is
     * emptied as well.
     */
    public void clear() {
        int size = valuesByKeys.size();
        if (size > 0) {
            for (ConcurrentHashMap<K2, V> map : valuesByKeys.values()) {
                map.clear();
            }
            valuesByKeys.clear();
        }
    }

}
