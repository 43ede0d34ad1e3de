package com.baidu.ugc.editvideo.subtitle;

import java.io.Serializable;

/**
 * One subtitle: its Chinese line, optional English line, time span in ms and position.
 */
public class SubTitleUnit implements Serializable, Cloneable {
    public String line;
    public String engLine;
    public long startTime;
    public long endTime;
    public float x;
    public float y;

    @Override
    public SubTitleUnit clone() {
        try {
            return (SubTitleUnit) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
