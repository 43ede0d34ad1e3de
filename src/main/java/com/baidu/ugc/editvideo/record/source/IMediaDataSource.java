package com.baidu.ugc.editvideo.record.source;

import android.graphics.SurfaceTexture;

/**
 * A source of media frames for the GL chain.
 */
public interface IMediaDataSource {

    void onResume();

    void onPause();

    void onDestroy();

    void onSurfaceTextureCreate(SurfaceTexture surfaceTexture);

    /**
     * A source played by a player, with the player's controls.
     */
    interface IPlayerDataSource extends IMediaDataSource {

        void addIPlayerDataSourceView(IDataSourceView.IPlayerDataSourceView view);

        void setVideoPath(String path);

        void start();

        void pause();

        boolean isPlaying();

        boolean isInPlaybackState();

        long getCurrentPosition();

        void seekTo(long msec);

        /**
         * Seeks even when the player is paused or not yet prepared (the seek is kept until it is).
         */
        void seekToForce(long msec);

        void setSpeed(float speed);

        boolean isSameSpeed(float speed);

        void setVolume(float leftVolume, float rightVolume);

        void setLooping(boolean looping);
    }
}
