package com.baidu.ugc.editvideo.record.source.multimedia;

/**
 * Told the play position and the total length of the timeline, in ms.
 */
public interface MultiMediaTimelineUpdateListener {
    void onTimelineUpdate(long current, long total);
}
