package com.baidu.ugc.editvideo.record.processor;

/**
 * One step of the preview's effect chain.
 */
public interface IEffectProcessor {
}
