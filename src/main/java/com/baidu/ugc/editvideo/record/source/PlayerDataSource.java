/*
 * Wraps an IPlayer as a frame source for the GL chain: the player draws into a Surface made from
 * the chain's SurfaceTexture, and its callbacks are passed on to every registered view. Playback
 * calls are gated on mPrepared, which setVideoPath clears and onPrepared sets. seekToForce instead
 * stores its target in mPendingSeek for onPrepared to apply. onPause also blocks start until
 * onResume.
 */
package com.baidu.ugc.editvideo.record.source;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.baidu.ugc.editvideo.player.IPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source played by an {@link IPlayer}: it renders into the GL chain's SurfaceTexture and
 * passes the player's events to its views.
 */
public class PlayerDataSource implements IMediaDataSource.IPlayerDataSource, IPlayer.OnPlayerPreparedListener,
        IPlayer.OnPlayerCompletionListener, IPlayer.OnErrorListener, IPlayer.OnPlayerInfoListener {

    private IPlayer mPlayer;
    private List<IDataSourceView.IPlayerDataSourceView> mViews = new ArrayList<>();
    private Surface mSurface;
    private boolean mPrepared;
    private boolean mPaused;
    private float mSpeed = 1f;
    /**
     * Holds a seek that seekToForce made before preparation. -1 means none, so any value of 0 or
     * more is pending.
     */
    private long mPendingSeek = -1;

    public PlayerDataSource(IPlayer player) {
        mPlayer = player;
        mPlayer.setOnPlayerPreparedListener(this);
        mPlayer.setOnPlayerCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPlayerInfoListener(this);
    }

    @Override
    public void addIPlayerDataSourceView(IDataSourceView.IPlayerDataSourceView view) {
        if (view != null && !mViews.contains(view)) {
            mViews.add(view);
        }
    }

    @Override
    public void setVideoPath(String path) {
        // Cleared before the new source is prepared, so calls made during preparation are dropped
        // instead of reaching a player that is not ready.
        mPrepared = false;
        mPlayer.setDataSource(path);
        mPlayer.prepareAsync();
    }

    @Override
    public void onSurfaceTextureCreate(SurfaceTexture surfaceTexture) {
        // The old Surface is released before the new one is built, so only one Surface is held at
        // a time.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surfaceTexture);
        mPlayer.setSurface(mSurface);
    }

    @Override
    public void onResume() {
        mPaused = false;
    }

    @Override
    public void onPause() {
        mPaused = true;
        pause();
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        mPrepared = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    public void start() {
        // Starting needs both preparation and an unpaused screen. Views are told state 1 only when
        // the player was actually started.
        if (mPrepared && !mPaused) {
            mPlayer.start();
            notifyPlayState(1);
        }
    }

    @Override
    public void pause() {
        if (mPrepared) {
            mPlayer.pause();
            notifyPlayState(2);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        return mPrepared;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPrepared) {
            // Before preparation, the pending seek stands in for the position. A caller reading it
            // right after seekToForce(3000) sees 3000 rather than 0.
            return mPendingSeek >= 0 ? mPendingSeek : 0;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(long msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    @Override
    public void seekToForce(long msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            mPendingSeek = msec;
        }
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        mPlayer.setSpeed(speed);
    }

    @Override
    public boolean isSameSpeed(float speed) {
        // Float speeds are compared with a tolerance: 1.0 and 1.00005 differ by 0.00005, which is
        // under 0.0001, so they count as the same.
        return Math.abs(mSpeed - speed) < 0.0001f;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void onPrepared(IPlayer player) {
        // The flag is set before the pending seek and the view callbacks, so a view that calls
        // start or seekTo from onPrepared reaches the player.
        mPrepared = true;
        if (mPendingSeek >= 0) {
            player.seekTo(mPendingSeek);
            mPendingSeek = -1;
        }
        // The views are iterated over a copy, so a view added during a callback does not disturb
        // the loop.
        for (IDataSourceView.IPlayerDataSourceView view : new ArrayList<>(mViews)) {
            view.onPrepared(player);
        }
    }

    @Override
    public void onCompletion(IPlayer player) {
        for (IDataSourceView.IPlayerDataSourceView view : new ArrayList<>(mViews)) {
            view.onCompletion(player);
        }
    }

    @Override
    public boolean onError(IPlayer player, int what, int extra, Exception e) {
        for (IDataSourceView.IPlayerDataSourceView view : new ArrayList<>(mViews)) {
            view.onError(player, what, extra, e);
        }
        return true;
    }

    @Override
    public boolean onInfo(IPlayer player, int what, int extra) {
        for (IDataSourceView.IPlayerDataSourceView view : new ArrayList<>(mViews)) {
            view.onInfo(player, what, extra);
        }
        return true;
    }

    private void notifyPlayState(int playState) {
        for (IDataSourceView.IPlayerDataSourceView view : new ArrayList<>(mViews)) {
            view.onPlayStateListener(mPlayer, playState);
        }
    }
}
