// Stand-in for a photo of an AI photo SDK album (com.baidu.feedcv.aiphoto.api.f): its path (a).
package com.baidu.feedcv.aiphoto.api;

public class f {
    private final String path;

    public f(String path) {
        this.path = path;
    }

    public String a() {
        return path;
    }
}
