// Stand-in for the AI photo SDK's generated album (com.baidu.feedcv.aiphoto.api.AlbumResult):
// id, title, subtitle, cover and items.
package com.baidu.feedcv.aiphoto.api;

import java.util.List;

public class AlbumResult {
    private String id;
    private String title;
    private String subTitle;
    private AlbumItem cover;
    private List<AlbumItem> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public AlbumItem getCover() {
        return cover;
    }

    public List<AlbumItem> getItems() {
        return items;
    }
}
