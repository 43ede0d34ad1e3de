package com.baidu.ugc.editvideo.record.source.multimedia;

/**
 * Told when the edit manager's media are ready to play.
 */
public interface IMultiMediaPreparedListener {
    void onPrepared();
}
