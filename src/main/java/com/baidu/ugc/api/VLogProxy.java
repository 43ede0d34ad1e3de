/*
 * Keeps one process-wide IPoxy in a static field, null until setVLogProxy runs.
 */
package com.baidu.ugc.api;

public class VLogProxy {
    public static IPoxy sProxy;

    public static void setVLogProxy(IPoxy proxy){
        sProxy = proxy;
    }

    public static IPoxy getVLogProxy(){
        return sProxy;
    }
}
