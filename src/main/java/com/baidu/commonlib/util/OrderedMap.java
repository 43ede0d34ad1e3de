/*
 * Keeps string keys in insertion order: the values list holds the keys, and the keys HashMap holds
 * each key's value.
 */
package com.baidu.commonlib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderedMap {
    private HashMap<String, Object> keys = new HashMap<String, Object>();

    private List<String> values = new ArrayList<String>();

    /**
     * Scans positions in order; a null or empty map, or an absent key, gives null.
     */
    public static Object get(OrderedMap map, String mKey) {
        if (!isEmpty(map)) {
            for (int i = 0; i < map.size(); i++) {
                if (map.getKey(i).equals(mKey)) {
                    return map.getValueAt(i);
                }
            }
        }
        return null;
    }

    private static boolean isEmpty(OrderedMap map) {
        return (map == null || map.size() == 0) ? true : false;
    }

    public void put(String key, Object value) {
        // A repeated key keeps its first position, and only its value is replaced.
        if (values.contains(key)) {
            keys.put(key, value);
        } else {
            values.add(key);
            keys.put(key, value);
        }
    }

    public String getKey(int index) {
        if (index >= 0 && index < values.size()) {
            return values.get(index);
        }
        // Out-of-range indexes give an empty string, while getValueAt throws
        // IndexOutOfBoundsException for them.
        return "";
    }

    public Object getValueAt(int index) {
        String key = values.get(index);
        return keys.get(key);
    }

    public int size() {
        return values.size();
    }

}
