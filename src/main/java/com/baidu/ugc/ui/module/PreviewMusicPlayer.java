/*
 * Plays a local music file for preview, starting and looping from the track's startPosition, and
 * reports the playback position to a listener about every 300 ms. setMusicData resets the
 * MediaPlayer, or creates one lazily, and starts async preparation. The prepared callback seeks to
 * startPosition and only then sets isReady, which gates play, reStart, both onResume overloads and
 * seek. onDestroy releases the player, a player error does the same, and a later setMusicData
 * builds a new one.
 */
package com.baidu.ugc.ui.module;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.ugc.Config;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.publish.utils.FileUtils;

public class PreviewMusicPlayer {

    /**
     * Also returned by getMusicData; seek writes startPosition into this object, so the caller's
     * own instance changes.
     */
    public MusicData mMusicData;
    private MediaPlayer mPlayer;

    private static final int UPDATE_PROGRESS = 1;

    /**
     * Cleared on every setMusicData call and set true at the end of onPrepared.
     */
    private boolean isReady;
    private boolean mIsSeekCompleteStart = true;

    private boolean isloop = false;

    public void setMusicData(MusicData musicData) {
        mMusicData = musicData;
        // The flag is cleared before the checks, so a null track or a missing file leaves the
        // player not ready and play does nothing.
        isReady = false;

        if (mMusicData == null || !FileUtils.isExistFile(mMusicData.localPath)) {
            return;
        }
        // A reused player is stopped and reset to the idle state, which MediaPlayer requires
        // before setDataSource can be called again.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
        } else {
            checkPlayer();
        }
        try {
            mPlayer.setDataSource(mMusicData.localPath);
            // Preparation is asynchronous; play calls made before onPrepared fires do nothing.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.DEBUG) {
                Log.e("zbl", "prepare Error ", e);
            }
        }
    }


    public void play() {
        try {
            if (isReady) {
                mPlayer.start();
                // Any pending progress message is dropped first, so only one update loop runs.
                if (mHandler.hasMessages(UPDATE_PROGRESS)) {
                    mHandler.removeMessages(UPDATE_PROGRESS);
                }
                mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.DEBUG) {
                Log.e("zbl", "prepare Error ", e);
            }
        }
    }

    private void checkPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (Config.DEBUG) {
                        Log.e("zbl", " player onError what = " + what + ", extra =  " + extra);
                    }
                    // Releases and clears the player and stops progress polling.
                    onDestroy();
                    mHandler.removeCallbacksAndMessages(null);
                    return false;
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mMusicData == null) {
                        return;
                    }
                    // The seek happens before isReady is set, so later playback begins at
                    // startPosition rather than at 0.
                    mp.seekTo(mMusicData.startPosition);
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepare(mp);
                    }
                    isReady = true;
                }
            });
            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Without looping, playback stops at the end of the file; with looping, each
                    // completion jumps back to startPosition, not to 0.
                    if (isloop) {
                        mp.seekTo(mMusicData.startPosition);
                        mp.start();
                    }
                }
            });
        }
    }


    public void reStart() {
        if (mPlayer != null && mMusicData != null && isReady) {
            // Pauses and rewinds to startPosition without starting again; progress reporting
            // restarts so the listener sees the rewound position.
            mPlayer.pause();
            mPlayer.seekTo(mMusicData.startPosition);
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }
    }

    public void onDestroy() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mHandler.removeCallbacksAndMessages(null);
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void onResume() {
        if (mMusicData == null || mPlayer == null || !isReady) {
            return;
        }
        mPlayer.start();
        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    public void onPause() {
        if (mPlayer != null && mPlayer.isPlaying() && isReady) {
            mPlayer.pause();
        }
        // Clears every handler message even when nothing is playing, which ends the progress loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setSeekCompleteAndStart(boolean isStart) {
        mIsSeekCompleteStart = isStart;
    }

    public void onResume(int position) {
        if (mMusicData == null || mPlayer == null || !isReady) {
            return;
        }

        // position counts from startPosition. Example: startPosition 10000 ms and position 5000
        // gives a seek to 15000.
        int seek = position + mMusicData.startPosition;
        if (seek < 0) {
            seek = 0;
        }

        //如果超过总时长则对(总时长-起始位置)取余。
        if (seek > mPlayer.getDuration()) {
            // Avoids a modulo by zero when startPosition equals the duration.
            if (mPlayer.getDuration() - mMusicData.startPosition == 0) {
                seek = 0;
            } else {
                // Example: duration 60000, startPosition 10000 and seek 70000 give 70000 % 50000 =
                // 20000, measured from the file start.
                seek = seek % (mPlayer.getDuration() - mMusicData.startPosition);

            }
        }

        mPlayer.seekTo(seek);
        mPlayer.start();
        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    public void setVolume(float volume){
        if(mPlayer!=null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    public MusicData getMusicData() {
        return mMusicData;
    }

    public void seek(int position) {
        if (mMusicData != null) {
            // startPosition is updated even while the player is not ready, so the next onPrepared
            // and each loop use the new value.
            mMusicData.startPosition = position;
        }
        if (mMusicData == null || mPlayer == null || !isReady) {
            return;
        }
        // Only the seek is clamped to 0; startPosition already holds the unclamped value.
        if (position < 0) {
            position = 0;
        }
        int seek = position;
        //如果超过总时长则对(总时长-起始位置)取余。
        if (position > mPlayer.getDuration()) {
            if (mPlayer.getDuration() - mMusicData.startPosition == 0) {
                seek = 0;
            } else {
                seek = position % (mPlayer.getDuration() - mMusicData.startPosition);
            }
        }

        mPlayer.seekTo(seek);
    }

    public boolean isloop() {
        return isloop;
    }

    public void setloop(boolean isloop) {
        this.isloop = isloop;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that creates this
     * object, and progress polling runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == UPDATE_PROGRESS) {
                    // Exceptions, for example from a released or null player, are swallowed and
                    // end the loop, because no message is sent again.
                    int currentPosition = mPlayer.getCurrentPosition();
                    if (onProgressListener != null) {
                        onProgressListener.onCurrentPosition(currentPosition);
                        // The message is rescheduled only inside the listener check, so with no
                        // progress listener the loop stops after one tick.
                        mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 300);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };



    private OnProgressListener onProgressListener = null;

    public interface OnProgressListener {
        void onCurrentPosition(int position);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    private OnPreparedListener onPreparedListener = null;

    public interface OnPreparedListener {
        void onPrepare(MediaPlayer mediaPlayer);
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }
}
