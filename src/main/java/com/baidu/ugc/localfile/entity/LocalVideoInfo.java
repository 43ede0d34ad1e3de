/*
 * A local video picked from the media store; its path and duration fields, set through these
 * setters, sit in LocalEntity next to its byte size, frame size and duration class.
 */
package com.baidu.ugc.localfile.entity;

/**
 * A local video from the media store.
 */
public class LocalVideoInfo extends LocalEntity {
    public long size;
    public int width;
    public int heigth;
    /**
     * 2: 过长，1: 过短，0: 正常
     */
    public int durationType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
