/*
 * Treats a null OrderedMap and one with zero entries alike as empty.
 */
package com.baidu.commonlib.util;

public class EmptyChecks {

    public static boolean isEmpty(OrderedMap map) {
        return (map == null || map.size() == 0) ? true : false;
    }

}
