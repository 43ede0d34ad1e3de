package com.baidu.ugc.editvideo.record.source.multimedia;

/**
 * Playback events of the edit manager's timeline.
 */
public interface MultiMediaStateEventListener {
    void onPlayEnd();

    void onRepeatIndexEnd(int index);

    void onRepeatIndexLoop(int index);

    void onLoop();

    void onIndexChanged(int oldIndex, int newIndex);
}
