package com.baidu.ugc.editvideo.magicmusic;

/**
 * Kinds of effect the editor lays on a video.
 */
public enum EffectType {
    /** 时光倒流: the video plays backwards, from its reversed copy. */
    TIME_REVERSE
}
