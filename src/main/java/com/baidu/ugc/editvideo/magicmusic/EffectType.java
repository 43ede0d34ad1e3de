package com.baidu.ugc.editvideo.magicmusic;

/**
 * Kinds of effect the editor lays on a video.
 */
public enum EffectType {
    /** 时光倒流: the video plays backwards, from its reversed copy. */
    TIME_REVERSE,
    TIME_REPEAT,
    NO_MATCH,
    NO,
    HORIZONTAL_TRANSLATION,
    VERTICAL_TRANSLATION,
    ROTATE,
    SCALE_BIG,
    NINE_FRAME,
    SOUL_OUT,
    WHITE_BLACK,
    TRANSITION_TRAN_LEFT,
    TRANSITION_TRAN_RIGHT,
    TRANSITION_TRAN_REPEAT,
    TRANSITION_ALPHA_ONE,
    TRANSITION_ALPHA_TWO,
    TRANSITION_ALPHA_REPEAT,
    TRANSITION_BOTH_SCREEN,
    TRANSITION_ONE,
    TRANSITION_TWO,
    TRANSITION_SHADOW,
    TRANSITION_BIG_SMALL_SCREEN
}
