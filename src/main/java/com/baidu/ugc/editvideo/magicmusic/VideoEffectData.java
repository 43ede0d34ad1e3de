package com.baidu.ugc.editvideo.magicmusic;

import android.text.TextUtils;

import com.baidu.ugc.editvideo.magicmusic.effect.BaseEffect;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The effects the editor laid on a video, carried to the publish screen as the "effectdata" JSON
 * extra and on to the muxer.
 */
public class VideoEffectData implements Serializable {
    /** The time effect (e.g. reverse); null when none. */
    private BaseEffect mTimeEffect;

    public BaseEffect getTimeEffect() {
        return mTimeEffect;
    }

    /**
     * Parses the JSON written by Gson; empty or bad JSON gives null.
     */
    public static VideoEffectData parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, VideoEffectData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the time effect is the reverse one, so the reversed copy of the video is used.
     */
    public static boolean hasReverseTimeEffect(VideoEffectData data) {
        return data != null && data.getTimeEffect() != null
                && data.getTimeEffect().effectType == EffectType.TIME_REVERSE;
    }
}
