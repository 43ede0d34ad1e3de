// Stands in for the DuMix AR SDK's filter descriptor (com.baidu.minivideo.a.a.a, obfuscated in the
// SDK): it holds a filter's param (its LUT path or name) and its data type. Only what callers use.
package com.baidu.minivideo.a.a;

import java.io.Serializable;

public class a implements Serializable {
    private String param;
    private int type;

    /** Sets the filter param. */
    public void a(String param) {
        this.param = param;
    }

    /** The filter param. */
    public String b() {
        return param;
    }

    /** Sets the data type. */
    public void a(int type) {
        this.type = type;
    }

    /** The data type. */
    public int a() {
        return type;
    }
}
