package com.baidu.ugc.utils;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one piece of music at a time (music previews, the background music of a recording).
 * The background music of a recording is kept as the positions where each recorded clip starts,
 * so deleting clips moves the music back with them.
 */
public class MusicPlayManager {

    private static final String TAG = "MusicPlayManager";

    private static volatile MusicPlayManager sInstance;

    private MediaPlayer mMediaPlayer;
    private final List<Integer> mSegmentStarts = new ArrayList<>();

    public static MusicPlayManager getInstance() {
        if (sInstance == null) {
            synchronized (MusicPlayManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicPlayManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Plays the file once from startMs; the listener is told when it ends.
     */
    public void playNoLoop(String path, int startMs, MediaPlayer.OnCompletionListener listener) {
        stop();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(listener);
            mMediaPlayer.prepare();
            if (startMs > 0) {
                mMediaPlayer.seekTo(startMs);
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "playNoLoop " + e);
            stop();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                LogUtils.e(TAG, "stop " + e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Drops the music of the last recorded clip: the music goes back to where that clip started.
     */
    public void deleteLast() {
        if (mSegmentStarts.isEmpty()) {
            return;
        }
        int start = mSegmentStarts.remove(mSegmentStarts.size() - 1);
        seekPlayer(start);
    }

    /**
     * Drops the music of all recorded clips: the music goes back to its start.
     */
    public void deleteAll() {
        mSegmentStarts.clear();
        seekPlayer(0);
    }

    private void seekPlayer(int positionMs) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(positionMs);
            } catch (Exception e) {
                LogUtils.e(TAG, "seek " + e);
            }
        }
    }
}
