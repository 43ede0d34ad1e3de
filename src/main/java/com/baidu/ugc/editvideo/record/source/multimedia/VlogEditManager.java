package com.baidu.ugc.editvideo.record.source.multimedia;

import android.os.Handler;
import android.os.Looper;

import com.baidu.minivideo.effect.core.a.e;
import com.baidu.minivideo.effect.core.a.g;
import com.baidu.minivideo.effect.core.a.h;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's timeline: the clips in order, each one's cut (start..end) laid end to end, the play
 * position, the clip under it, the play state, looping, one clip repeated, volumes, mute, filters
 * and subtitles, with the listeners told of changes. Rendering (the GL effect engine and the
 * decoders) is not available here, so the state is kept but nothing is drawn or played, and the
 * position moves only by seeks.
 */
public class VlogEditManager {

    private final MultiMediaDataSourceViewAdapter mAdapter;
    private ArrayList<MultiMediaData> mMultiMediaDatas = new ArrayList<>();
    private final List<g> mMediaTracks = new ArrayList<>();
    private final Map<String, Object> mShaderConfigMap = new HashMap<>();
    private List<Runnable> mRunOnDrawList;
    private IMultiMediaPreparedListener mPreparedListener;
    private MultiMediaStateEventListener mStateEventListener;
    private MultiMediaTimelineUpdateListener mTimelineUpdateListener;
    private h mMediaTrackConfig;
    private List<SubTitleUnit> mSubtitles = new ArrayList<>();
    private SubTitleConfig mSubTitleConfig;
    private String mFilter;
    private final Map<MultiMediaData, String> mClipFilters = new HashMap<>();
    private long mCurrentPlayTime;
    private int mCurrentIndex;
    private int mRepeatIndex = -1;
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mMute;

    public VlogEditManager(MultiMediaDataSourceViewAdapter adapter) {
        mAdapter = adapter;
    }

    public void setRunOnDrawList(List<Runnable> runOnDrawList) {
        mRunOnDrawList = runOnDrawList;
    }

    public void setPreparedListener(IMultiMediaPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setMultiMediaStateEventListener(MultiMediaStateEventListener listener) {
        mStateEventListener = listener;
    }

    public void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener listener) {
        mTimelineUpdateListener = listener;
    }

    /**
     * The flag (updates on the UI thread) has no meaning without a render thread.
     */
    public void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener listener, boolean onUiThread) {
        mTimelineUpdateListener = listener;
    }

    /**
     * New clips: the timeline is laid out again from 0 and the prepared listener told. As with the
     * engine, which prepares its sources in the background, the listener is told afterwards on the
     * main thread, so callers set it after handing over the clips.
     */
    public void setMultiMediaData(List<MultiMediaData> multiMediaDatas) {
        mMultiMediaDatas = multiMediaDatas == null ? new ArrayList<MultiMediaData>()
                : new ArrayList<>(multiMediaDatas);
        mCurrentPlayTime = 0;
        mCurrentIndex = 0;
        updateMediaTracks();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared();
                }
            }
        });
    }

    public ArrayList<MultiMediaData> getInputMultiMediaData() {
        return mMultiMediaDatas;
    }

    public MultiMediaData getMultiMediaData(int index) {
        return index >= 0 && index < mMultiMediaDatas.size() ? mMultiMediaDatas.get(index) : null;
    }

    public void addMultiMediaData(int index, List<MultiMediaData> multiMediaDatas) {
        mMultiMediaDatas.addAll(Math.max(0, Math.min(index, mMultiMediaDatas.size())), multiMediaDatas);
        updateMediaTracks();
    }

    public void deleteMultiMediaData(int index) {
        if (index >= 0 && index < mMultiMediaDatas.size()) {
            mMultiMediaDatas.remove(index);
            updateMediaTracks();
            seek(Math.min(mCurrentPlayTime, getDuration()));
        }
    }

    public void updateInputDataOrder(List<MultiMediaData> multiMediaDatas) {
        mMultiMediaDatas = new ArrayList<>(multiMediaDatas);
        updateMediaTracks();
    }

    /**
     * New cut of the clip at index; the clips after it move with it.
     */
    public void rangeSegmentScope(int index, long start, long end) {
        MultiMediaData data = getMultiMediaData(index);
        if (data != null) {
            data.start = start;
            data.end = end;
            updateMediaTracks();
        }
    }

    /**
     * One track of segments, one per clip, laid end to end; no transitions.
     */
    private void updateMediaTracks() {
        g track = new g();
        long offset = 0;
        for (MultiMediaData data : mMultiMediaDatas) {
            e segment = new e();
            segment.d = offset;
            offset += Math.max(0, data.end - data.start);
            segment.e = offset;
            data.offset = segment.d;
            track.a.add(segment);
        }
        mMediaTracks.clear();
        mMediaTracks.add(track);
    }

    public List<g> getUpdateMediaTracks() {
        return mMediaTracks;
    }

    public Map<String, Object> getShaderConfigMap() {
        return mShaderConfigMap;
    }

    public long getDuration() {
        long duration = 0;
        for (MultiMediaData data : mMultiMediaDatas) {
            duration += Math.max(0, data.end - data.start);
        }
        return duration;
    }

    public long getCurrentPlayTime() {
        return mCurrentPlayTime;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Moves the play position (kept within the timeline) and the current clip with it.
     */
    public void seek(long time) {
        mCurrentPlayTime = Math.max(0, Math.min(time, getDuration()));
        int index = 0;
        List<e> segments = mMediaTracks.isEmpty() ? new ArrayList<e>() : mMediaTracks.get(0).a;
        for (int i = 0; i < segments.size(); i++) {
            if (mCurrentPlayTime >= segments.get(i).d) {
                index = i;
            }
        }
        if (index != mCurrentIndex) {
            int oldIndex = mCurrentIndex;
            mCurrentIndex = index;
            if (mStateEventListener != null) {
                mStateEventListener.onIndexChanged(oldIndex, index);
            }
        }
        if (mTimelineUpdateListener != null) {
            mTimelineUpdateListener.onTimelineUpdate(mCurrentPlayTime, getDuration());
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

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * Plays only the clip at index over and over; -1 plays the whole timeline again.
     */
    public void repeatIndex(int index) {
        mRepeatIndex = index;
    }

    public void reset() {
        mPlaying = false;
        mCurrentPlayTime = 0;
        mCurrentIndex = 0;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * Volume of the original sound of every clip.
     */
    public void setVolume(float volume) {
        for (MultiMediaData data : mMultiMediaDatas) {
            data.volume = volume;
        }
    }

    public void setVolume(int index, float volume) {
        MultiMediaData data = getMultiMediaData(index);
        if (data != null) {
            data.volume = volume;
        }
    }

    /**
     * Filter (LUT path) of every clip; it replaces the clips' own.
     */
    public void setFilter(String filterPath) {
        mFilter = filterPath;
        mClipFilters.clear();
    }

    public void setFilter(int index, String filterPath) {
        MultiMediaData data = getMultiMediaData(index);
        if (data != null) {
            mClipFilters.put(data, filterPath);
        }
    }

    public void setMediaTrackConfig(h mediaTrackConfig) {
        mMediaTrackConfig = mediaTrackConfig;
    }

    /**
     * The track config as JSON, as drafts keep it; "" without one.
     */
    public String exportConfigJson(String type) {
        return mMediaTrackConfig == null ? "" : new Gson().toJson(mMediaTrackConfig);
    }

    public void setSubtitle(List<SubTitleUnit> subtitles) {
        mSubtitles = subtitles;
    }

    public void setSubtitleConfig(SubTitleConfig subTitleConfig) {
        mSubTitleConfig = subTitleConfig;
    }

    public void setX(float x) {
        MultiMediaData data = getMultiMediaData(mCurrentIndex);
        if (data != null) {
            data.x = x;
        }
    }

    public void setY(float y) {
        MultiMediaData data = getMultiMediaData(mCurrentIndex);
        if (data != null) {
            data.y = y;
        }
    }

    public void setScale(float scaleX, float scaleY) {
        MultiMediaData data = getMultiMediaData(mCurrentIndex);
        if (data != null) {
            data.scaleX = scaleX;
            data.scaleY = scaleY;
        }
    }

    public void setAngle(int index, float angle) {
        MultiMediaData data = getMultiMediaData(index);
        if (data != null) {
            data.angle = angle;
        }
    }

    public void onResume() {
    }

    public void onPause() {
        mPlaying = false;
    }

    public void onDestroy() {
        mPlaying = false;
        mPreparedListener = null;
        mStateEventListener = null;
        mTimelineUpdateListener = null;
    }
}
