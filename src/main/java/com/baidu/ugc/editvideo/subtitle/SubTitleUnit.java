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

    /**
     * A subtitle is known by its time span, so an edited copy (other text) matches its original.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SubTitleUnit && ((SubTitleUnit) o).startTime == startTime
                && ((SubTitleUnit) o).endTime == endTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startTime) * 31 + Long.hashCode(endTime);
    }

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
