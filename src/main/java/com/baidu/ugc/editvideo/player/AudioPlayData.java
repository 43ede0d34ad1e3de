package com.baidu.ugc.editvideo.player;

import java.io.Serializable;

/**
 * One music segment under the video: the part start..end (ms) of the audio file, played at
 * offset on the timeline with the given volume. Stored as Gson JSON in drafts.
 */
public class AudioPlayData implements Serializable, Cloneable {
    public String id;
    public String audioPath;
    public String audioName;
    public int start;
    public int end;
    public int offset;
    public int realDuration;
    public float volume;

    public AudioPlayData(String audioPath, int start, int end, float volume) {
        this.audioPath = audioPath;
        this.start = start;
        this.end = end;
        this.volume = volume;
    }

    @Override
    public AudioPlayData clone() {
        try {
            return (AudioPlayData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
