package com.baidu.ugc.bean;

/**
 * A photo or video of the memories albums. mediaType 1 is a video, which carries its cut range
 * (startTime, endTime in ms); date is in ms. Lists sort newest first.
 */
public class LocalAlbumInfo implements Comparable<LocalAlbumInfo>, Cloneable {
    public String uri;
    public int mediaType;
    public long size;
    public long date;
    public long duration;
    public int durationType;
    public int width;
    public int height;
    public int heigth;
    public long startTime;
    public long endTime;
    public int faceNum;
    public int imageId;
    public int score;
    public boolean isSelected;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public LocalAlbumInfo clone() {
        try {
            return (LocalAlbumInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int compareTo(LocalAlbumInfo other) {
        return Long.compare(other.date, date);
    }
}
