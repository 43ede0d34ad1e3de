package com.baidu.ugc.editvideo.record.source.multimedia.exoplayer;

import android.view.Surface;

import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.utils.MediaInfoUtil;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the editor's music segments one after the other as one timeline. It keeps the segments,
 * the position, the play state, the volumes and the mute flag. Audio output (ExoPlayer) is not
 * available here, so nothing is heard and the position moves only by seeks.
 */
public class VLogAudioPlayer implements IMediaPlayer {

    private List<AudioPlayData> mAudioPlayDatas = new ArrayList<>();
    private long mPosition;
    private boolean mPlaying;
    private boolean mMute;
    private OnPreparedListener mOnPreparedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private boolean mLooping;

    public void setDataSource(List<AudioPlayData> audioPlayDatas) {
        mAudioPlayDatas = audioPlayDatas == null ? new ArrayList<AudioPlayData>() : audioPlayDatas;
        mPosition = 0;
    }

    /**
     * One file, played whole, as the only segment.
     */
    public void setDataSource(String path) {
        List<AudioPlayData> datas = new ArrayList<>();
        datas.add(new AudioPlayData(path, 0, MediaInfoUtil.getVideoDuration(path), 1f));
        setDataSource(datas);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * Audio only: there is no picture to draw.
     */
    public void setSurface(Surface surface) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Audio only: the size never changes.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void prepareAsync() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Positions past the end stop at the end.
     */
    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, getDuration()));
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    public void start() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * Volume of the segment at index, counting, as AudioShaft does, only segments longer than 0.
     */
    public void setVolume(int index, float volume) {
        for (AudioPlayData data : mAudioPlayDatas) {
            if (data.end > data.start && index-- == 0) {
                data.volume = volume;
                return;
            }
        }
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    /**
     * Length of all segments together, each from its start to its end.
     */
    public long getDuration() {
        long duration = 0;
        for (AudioPlayData data : mAudioPlayDatas) {
            duration += data.end - data.start;
        }
        return duration;
    }

    public void release() {
        mPlaying = false;
        mAudioPlayDatas = new ArrayList<>();
        mOnPreparedListener = null;
        mOnSeekCompleteListener = null;
    }
}
