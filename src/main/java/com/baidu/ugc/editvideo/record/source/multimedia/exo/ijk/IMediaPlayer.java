package com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk;

/**
 * A media player in the ijkplayer style, with its callbacks.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
