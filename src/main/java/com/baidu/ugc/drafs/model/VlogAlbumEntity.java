package com.baidu.ugc.drafs.model;

/**
 * One memories album as the host lists it (sent to it as JSON): title, subtitle, the album's key
 * ("title;subTitle") and the cover image path.
 */
public class VlogAlbumEntity {
    public String title;
    public String subTitle;
    public String index;
    public String uri;

    public VlogAlbumEntity(String title, String subTitle, String index, String uri) {
        this.title = title;
        this.subTitle = subTitle;
        this.index = index;
        this.uri = uri;
    }
}
