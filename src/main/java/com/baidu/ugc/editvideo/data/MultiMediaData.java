package com.baidu.ugc.editvideo.data;

import java.io.Serializable;

/**
 * One clip of the edit timeline, a video or an image. Times are in ms; start and end cut the
 * source, offset is where the clip begins on the timeline. Stored as Gson JSON in drafts.
 */
public class MultiMediaData implements Serializable, Cloneable {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public String path;
    /** 1 = video, 0 = image. */
    public int type;
    public long start;
    public long end;
    public long offset;
    public long originalDuration;
    /** Param of the filter applied to this clip. */
    public String filterId;
    public float volume = 1.0f;
    public float x;
    public float y;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public int rotation;
    public float angle;
    public int width;
    public int height;
    public int scaleType;
    public int inputType;
    /** A template's opening or closing clip, which is not part of the published clips. */
    public boolean header;
    public boolean footer;

    public boolean isHeader() {
        return header;
    }

    public boolean isFooter() {
        return footer;
    }

    @Override
    public MultiMediaData clone() {
        try {
            return (MultiMediaData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
