package com.baidu.ugc.editvideo.magicmusic.effect;

import com.baidu.ugc.editvideo.magicmusic.EffectType;

import java.io.Serializable;

/**
 * One effect laid on the video.
 */
public class BaseEffect implements Serializable {
    public EffectType effectType;
}
