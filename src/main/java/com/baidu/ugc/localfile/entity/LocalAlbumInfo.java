package com.baidu.ugc.localfile.entity;

/**
 * A local picture from the media store (uri and path are the file path).
 */
public class LocalAlbumInfo extends LocalEntity {
    public String uri;
    public long size;
    public int width;
    public int height;
    public long date;
    public int faceNum;
    public int imageId;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
