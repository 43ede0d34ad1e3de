package com.baidu.ugc.editvideo.record.processor;

import com.baidu.minivideo.effect.core.a.g;

import java.util.List;
import java.util.Map;

/**
 * The effect step of the preview: it takes the edit manager's shader configs and media tracks.
 * The GL renderer that draws them is not available here, so it only keeps them.
 */
public class AEffectProcessor implements IEffectProcessor {

    private Map mShaderConfigMap;
    private List<g> mMediaTracks;

    public void changeEffect(Map shaderConfigMap, List<g> mediaTracks) {
        mShaderConfigMap = shaderConfigMap;
        mMediaTracks = mediaTracks;
    }
}
