/*
 * Declares the calls and four listener callbacks that a data source drives a player with.
 * PlayerDataSource, for example, registers itself for prepared, completion, error and info events
 * in its constructor, then calls setDataSource followed by prepareAsync. It waits for onPrepared
 * before start, pause or seeks reach the player.
 */
package com.baidu.ugc.editvideo.player;

import android.view.Surface;

/**
 * A media player as the record and edit sources drive it, with the listener types it reports to.
 */
public interface IPlayer {

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    /**
     * The position is in milliseconds. PlayerDataSource only calls this once the player is
     * prepared, or from onPrepared to apply a seek it held back.
     */
    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean looping);

    void setSpeed(float speed);

    void setSurface(Surface surface);

    void release();

    void setOnPlayerPreparedListener(OnPlayerPreparedListener listener);

    void setOnPlayerCompletionListener(OnPlayerCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPlayerInfoListener(OnPlayerInfoListener listener);

    interface OnPlayerPreparedListener {
        void onPrepared(IPlayer player);
    }

    interface OnPlayerCompletionListener {
        void onCompletion(IPlayer player);
    }

    interface OnErrorListener {
        boolean onError(IPlayer player, int what, int extra, Exception e);
    }

    interface OnPlayerInfoListener {
        boolean onInfo(IPlayer player, int what, int extra);
    }

    interface OnPlayerVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }
}
