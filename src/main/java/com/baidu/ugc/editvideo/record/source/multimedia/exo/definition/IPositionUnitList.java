package com.baidu.ugc.editvideo.record.source.multimedia.exo.definition;

/**
 * Segments ordered by start position, read by index.
 */
public interface IPositionUnitList {

    int positionUnitSize();

    long getStartPosition(int index);
}
