package com.baidu.ugc.editvideo.record.source.multimedia.exo;

import android.net.Uri;
import android.view.SurfaceView;
import android.view.TextureView;

import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;

/**
 * Interface sets what video players are required to implement.
 */
public interface IMediaExoFeature {
    /**
     * Internal state
     */
    int STATE_IDLE = 0x0001;
    /**
     * These states run 1 to 4 in order. STATE_GOT_SOURCE lies outside that run, so range checks on
     * 1 to 4 will not match it.
     */
    int STATE_BUFFERING = 0x0002;
    int STATE_READY = 0x0003;
    int STATE_ENDED = 0x0004;
    int STATE_GOT_SOURCE = 0x23C9;

    /**
     * Internal interface
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int framework_err, int impl_err, Exception ex);
    }

    /**
     * Interface definition of a callback to be invoked when the video size has changed.
     */
    interface OnVideoSizeChangedListener {
        /**
         * Width and height come with a rotation in degree and a pixel aspect ratio, so the
         * displayed size may differ from width by height.
         */
        void onVideoSizeChanged(IMediaExoFeature player, int width, int height, int degree, float pixelWidthHeightRatio);
    }

    void clearVideo();

    /**
     * Set listener.
     *
     * @param listener
     */
    void setListener(IPlayerBase.Listener listener);

    /**
     * Set view
     *
     * @param view
     */
    void setVideo(TextureView view);

    void setVideo(SurfaceView view);

    void setVolume(float volume);

    float getVolume();

    float getPlaybackSpeed();

    /**
     * Returns whether the speed was applied.
     */
    boolean setPlaybackSpeed(float playSpeed);

    int getPlaybackState();

    Uri getDataSourceUri();
}
