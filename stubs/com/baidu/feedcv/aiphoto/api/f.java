// Stand-in for a photo of an AI photo SDK album (com.baidu.feedcv.aiphoto.api.AlbumItem).
package com.baidu.feedcv.aiphoto.api;

public class AlbumItem {
    private String path;

    public String getPath() {
        return path;
    }
}
