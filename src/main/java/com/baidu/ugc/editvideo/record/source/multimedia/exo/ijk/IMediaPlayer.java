/*
 * Declares an ijkplayer-style player with five listener setters. VLogAudioPlayer implements it for
 * the music timeline: it calls onPrepared directly from prepareAsync and onSeekComplete after each
 * seekTo, and ignores the surface and the video-size listener.
 */
package com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk;

import android.view.Surface;

/**
 * A media player in the ijkplayer style, with its callbacks.
 */
public interface IMediaPlayer {

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void pause();

    /**
     * VLogAudioPlayer clamps the position to the range 0 to getDuration().
     */
    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void setLooping(boolean looping);

    void setSurface(Surface surface);

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * This error callback carries only the two codes and no exception, unlike
         * IPlayer.OnErrorListener.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
