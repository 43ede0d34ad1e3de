package com.baidu.ugc.bean;

/**
 * A video file's duration (ms) and size (px), as its metadata gives them.
 */
public class VideoInfo {
    public long duration;
    public int width;
    public int height;
    public int rotation;
}
