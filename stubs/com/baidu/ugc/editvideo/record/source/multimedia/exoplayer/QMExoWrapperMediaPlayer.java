// Stands in for the ExoPlayer-based player (QMExoWrapperMediaPlayer over ExoPlayer 2, which is not
// served here). A plain stand-in that decodes nothing: it keeps the path, state and position the
// callers set, reports "prepared" and "rendering started" (info 3) once prepareAsync is called, and
// its position only moves by seeks.
package com.baidu.ugc.editvideo.record.source.multimedia.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.utils.MediaInfoUtil;

public class QMExoWrapperMediaPlayer implements IPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private long mPosition;
    private long mDuration;
    private boolean mPlaying;
    private boolean mReleased;
    private OnPlayerPreparedListener mPreparedListener;
    private OnPlayerCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;
    private OnPlayerInfoListener mInfoListener;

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
    public void setOnPlayerPreparedListener(OnPlayerPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnPlayerCompletionListener(OnPlayerCompletionListener listener) {
        mCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnPlayerInfoListener(OnPlayerInfoListener listener) {
        mInfoListener = listener;
    }
}
