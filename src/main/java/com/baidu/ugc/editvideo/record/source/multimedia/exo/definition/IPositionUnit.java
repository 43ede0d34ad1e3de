package com.baidu.ugc.editvideo.record.source.multimedia.exo.definition;

/**
 * A segment that starts at a position.
 */
public interface IPositionUnit {

    long getStartPos();
}
