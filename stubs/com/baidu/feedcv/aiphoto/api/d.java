// Stand-in for the AI photo SDK's factory (com.baidu.feedcv.aiphoto.api.d): b() gives the album search.
package com.baidu.feedcv.aiphoto.api;

public class d {
    public static c b() {
        return AIPhotoApi.getInstance();
    }
}
