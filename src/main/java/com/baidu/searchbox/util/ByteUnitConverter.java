/*
 * Holds a text value that toString returns, and names byte units from B to GB.
 */
package com.baidu.searchbox.util;

public class ByteUnitConverter{
    private String text;

    public enum UNITS {
        B,
        KB,
        MB,
        GB,
    }

    @Override
    public String toString() {
            return  this.text;
        }

}
