// Stands in for the ExoPlayer-based player (QMExoWrapperMediaPlayer over ExoPlayer 2, which is not
// served here), as the record sources (IPlayer) and the picker's preview (IMediaPlayer) use it. A
// plain stand-in that decodes nothing: it keeps the path, state and position the callers set,
// reports "prepared", the video size (from the file's metadata) and "rendering started" (info 3)
// once prepareAsync is called, and its position only moves by seeks.
package com.baidu.ugc.editvideo.record.source.multimedia.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.MediaInfoUtil;

/**
 * Answers both player interfaces from one object: setDataSource reads the duration, prepareAsync
 * posts the prepared, video-size and info callbacks on the main looper, and release drops any such
 * post that has not yet run.
 */
public class QMExoWrapperMediaPlayer implements IPlayer, IMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private long mPosition;
    private long mDuration;
    private boolean mPlaying;
    private boolean mReleased;
    private IPlayer.OnPlayerPreparedListener mPreparedListener;
    private IPlayer.OnPlayerCompletionListener mCompletionListener;
    private IPlayer.OnErrorListener mErrorListener;
    private IPlayer.OnPlayerInfoListener mInfoListener;
    private IPlayer.OnPlayerVideoSizeChangedListener mPlayerVideoSizeChangedListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setDataSource(String path) {
        mPath = path;
        mPosition = 0;
        mDuration = MediaInfoUtil.getVideoDuration(path);
    }

    @Override
    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(QMExoWrapperMediaPlayer.this);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(QMExoWrapperMediaPlayer.this);
                }
                MediaCommonUtils.MediaInfo info = MediaCommonUtils.getMediaInfo(mPath);
                if (mPlayerVideoSizeChangedListener != null) {
                    mPlayerVideoSizeChangedListener.onVideoSizeChanged(info.width, info.height);
                }
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(QMExoWrapperMediaPlayer.this, info.width, info.height, 0, 0);
                }
                if (mInfoListener != null) {
                    mInfoListener.onInfo(QMExoWrapperMediaPlayer.this, 3, 0);
                }
            }
        });
    }

    @Override
    public void start() {
        mPlaying = true;
    }

    @Override
    public void pause() {
        mPlaying = false;
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public void seekTo(long msec) {
        mPosition = msec;
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public long getCurrentPosition() {
        return mPosition;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Volume, looping, speed and the output surface are all ignored here, where a real player
     * applies them, and no frame is ever drawn.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void release() {
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnPlayerPreparedListener(IPlayer.OnPlayerPreparedListener listener) {
        mPreparedListener = listener;
    }

    /**
     * The completion and error listeners are stored but never called, since playback never
     * advances to an end or fails.
     */
    @Override
    public void setOnPlayerCompletionListener(IPlayer.OnPlayerCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnPlayerInfoListener(IPlayer.OnPlayerInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnPlayerVideoSizeChangedListener(IPlayer.OnPlayerVideoSizeChangedListener listener) {
        mPlayerVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }
}
