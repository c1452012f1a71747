/*
 * Process-wide key-value holder for passing objects between components. get reads an entry and
 * leaves it in place, while touch reads it and removes it, so only the first caller sees a touched
 * value.
 */
package com.brinezo.gift.utils;

import java.util.HashMap;

public class ParamsStore {

    private static ParamsStore instance;
    public static ParamsStore getInstance() {
        if (instance == null) {
            instance = new ParamsStore();
        }
        return instance;
    }

    private HashMap<String, Object> _store = new HashMap<>();

    public void put(String key, Object obj) {
        _store.put(key, obj);
    }

    /**
     * The fallback is returned when the key is absent or stored with a null value; either way the
     * entry is removed.
     */
    public Object touch(String key, Object fallback) {
        Object res = touch(key);
        return res != null ? res : fallback;
    }

    public Object touch(String key) {
        Object o = null;
        if (_store.containsKey(key)) {
            o = _store.get(key);
            _store.remove(key);
        }
        return o;
    }

    /**
     * Unlike touch, this leaves the entry stored, so repeated calls return the same object.
     */
    public Object get(String key, Object fallback) {
        Object res = get(key);
        return res != null ? res : fallback;
    }

    public Object get(String key) {
        return _store.containsKey(key) ? _store.get(key) : null;
    }

}
