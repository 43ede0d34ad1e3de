package com.baidu.ugc.bean;

import com.baidu.ugc.media.MetadataRetriever;

/**
 * A video file's duration (ms) and size (px), as its metadata gives them.
 */
public class VideoInfo {
    public long duration;
    public int width;
    public int height;
    public int rotation;
    /** The file the info was read from (getVideoInfo). */
    public String path;
    /** The cut VideoClipper makes: start and length in microseconds. */
    public long cutPoint;
    public long cutDuration;

    /**
     * The metadata of the video at this path, with the path kept; null when it can't be read.
     */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new MetadataRetriever().extractMetadata(path);
        if (info != null) {
            info.path = path;
        }
        return info;
    }
}
