/*
 * Lazily created singleton that builds one video editing pipeline: a data-source adapter, an edit
 * manager, a single effect processor and an audio player. It also relays their callbacks to any
 * number of registered listeners. The constructor links the adapter and edit manager to each other
 * and feeds the effect processor from the edit manager. It then puts one forwarding listener on
 * the edit manager and on the audio player; each forwarder loops over its own list. Callers add
 * and remove their listeners through the add/remove pairs. releaseVLogManage empties the listener
 * lists and drops the instance, so the next getInstance builds a new pipeline. FilterItems are
 * cached by their param string.
 */
package com.baidu.ugc.previeweditor.manage;

import android.text.TextUtils;

import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaTimelineUpdateListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VLogManage {

    /**
     * Set by getInstance and reset to null by releaseVLogManage.
     */
    private static VLogManage mInstance = null;
    private VlogEditManager mVLogEditManager;
    private List<IEffectProcessor> mEffectProcessors;
    private MultiMediaDataSourceViewAdapter mMultiMediaDataSourceViewAdapter;
    private AEffectProcessor mAEffectProcessor;
    private VLogAudioPlayer mVLogAudioPlayer;

    private List<IMultiMediaPreparedListener> mIMultiMediaPreparedListeners;
    private List<MultiMediaStateEventListener> mMultiMediaStateEventListeners;
    private List<MultiMediaTimelineUpdateListener> mMultiMediaTimelineUpdateListeners;
    private List<IMediaPlayer.OnSeekCompleteListener> mAudioOnSeekCompleteListeners;
    /**
     * Keyed by FilterItem.param; the first item stored under a key stays there until
     * clearFilterItem.
     */
    private Map<String, FilterItem> mFilterItemMap = new HashMap<>();


    /**
     * The outer null check skips the lock once the instance exists. The inner check, taken under
     * the class lock, stops two threads that both saw null from each building a pipeline.
     */
    public static VLogManage getInstance() {//用来获得对象

        // 双重校验锁机制
        if (mInstance == null) {
            synchronized (VLogManage.class) {
                if (mInstance == null) {
                    mInstance = new VLogManage();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only the listener lists are emptied here. The adapter, edit manager and player are dropped
     * along with the instance.
     */
    public static void releaseVLogManage() {
        if (mInstance != null) {
            mInstance.release();
            mInstance = null;
        }
    }

    private VLogManage() {
        init();
    }

    /**
     * 初始化数据和方法
     */
    private void init() {
        initMultiMedia();

        initListener();
    }

    /**
     * Order matters here. The edit manager takes the adapter in its constructor, and then shares
     * the adapter's run-on-draw list for its queued draw work. Only after that is the adapter
     * given the edit manager as its data source, which closes the two-way link.
     */
    private void initMultiMedia(){
        // 多媒体
        mMultiMediaDataSourceViewAdapter = new MultiMediaDataSourceViewAdapter();
        mVLogEditManager = new VlogEditManager(mMultiMediaDataSourceViewAdapter);
        mVLogEditManager.setRunOnDrawList(mMultiMediaDataSourceViewAdapter.getRunOnDrawList());
        mMultiMediaDataSourceViewAdapter.setIMultiMediaDataSource(mVLogEditManager);

        // 视频特效数据
        mEffectProcessors = new ArrayList<>();
        mAEffectProcessor = new AEffectProcessor();
        mEffectProcessors.add(mAEffectProcessor);
        // The processor reads its shader configs and media tracks from the edit manager built just
        // above, so it has to come after initMultiMedia's first block.
        mAEffectProcessor.changeEffect(mVLogEditManager.getShaderConfigMap(), mVLogEditManager.getUpdateMediaTracks());

        // 音频播放
        mVLogAudioPlayer = new VLogAudioPlayer();
    }

    /**
     * Each source gets exactly one forwarding listener, and that listener walks the matching list.
     * The lists are created first because the forwarders read them.
     */
    private void initListener(){
        // 设置监听器
        mIMultiMediaPreparedListeners = new ArrayList<>();
        mMultiMediaStateEventListeners = new ArrayList<>();
        mMultiMediaTimelineUpdateListeners = new ArrayList<>();
        mAudioOnSeekCompleteListeners = new ArrayList<>();

        // 设置准备ok监听器
        mVLogEditManager.setPreparedListener(new IMultiMediaPreparedListener() {
            @Override
            public void onPrepared() {
                if (ListUtils.isEmpty(mIMultiMediaPreparedListeners)) {
                    return;
                }
                // The loop runs over a copy, so a listener that adds or removes itself inside
                // onPrepared does not change the ArrayList being iterated. Changing it mid-loop
                // would throw ConcurrentModificationException.
                for (IMultiMediaPreparedListener l : new ArrayList<>(mIMultiMediaPreparedListeners)) {
                    if (l != null) {
                        l.onPrepared();
                    }
                }
            }
        });

        // 多媒体播放器事件监听器
        mVLogEditManager.setMultiMediaStateEventListener(new MultiMediaStateEventListener() {
            @Override
            public void onPlayEnd() {
                if (ListUtils.isEmpty(mMultiMediaStateEventListeners)) {
                    return;
                }
                for (MultiMediaStateEventListener l : mMultiMediaStateEventListeners) {
                    if (l != null) {
                        l.onPlayEnd();
                    }
                }
            }

            @Override
            public void onRepeatIndexEnd(int index) {
                if (ListUtils.isEmpty(mMultiMediaStateEventListeners)) {
                    return;
                }
                for (MultiMediaStateEventListener l : mMultiMediaStateEventListeners) {
                    if (l != null) {
                        l.onRepeatIndexEnd(index);
                    }
                }
            }

            @Override
            public void onLoop() {
                if (ListUtils.isEmpty(mMultiMediaStateEventListeners)) {
                    return;
                }
                for (MultiMediaStateEventListener l : mMultiMediaStateEventListeners) {
                    if (l != null) {
                        l.onLoop();
                    }
                }
            }

            @Override
            public void onIndexChanged(int oldIndex, int newIndex) {
                if (ListUtils.isEmpty(mMultiMediaStateEventListeners)) {
                    return;
                }
                for (MultiMediaStateEventListener l : mMultiMediaStateEventListeners) {
                    if (l != null) {
                        l.onIndexChanged(oldIndex, newIndex);
                    }
                }
            }

            @Override
            public void onRepeatIndexLoop(int index) {
                if (ListUtils.isEmpty(mMultiMediaStateEventListeners)) {
                    return;
                }
                for (MultiMediaStateEventListener l : mMultiMediaStateEventListeners) {
                    if (l != null) {
                        l.onRepeatIndexLoop(index);
                    }
                }
            }
        });



        // 时间进度
        mVLogEditManager.setMultiMediaTimelineUpdateListener(new MultiMediaTimelineUpdateListener() {
            @Override
            public void onTimelineUpdate(long current, long total) {
                if (ListUtils.isEmpty(mMultiMediaTimelineUpdateListeners)) {
                    return;
                }
                for (MultiMediaTimelineUpdateListener l : mMultiMediaTimelineUpdateListeners) {
                    if (l != null) {
                        l.onTimelineUpdate(current, total);
                    }
                }
            }
        }, true);

        // The player that finished seeking is passed unchanged to every registered listener.
        mVLogAudioPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                if (ListUtils.isEmpty(mAudioOnSeekCompleteListeners)) {
                    return;
                }
                for (IMediaPlayer.OnSeekCompleteListener l : mAudioOnSeekCompleteListeners) {
                    if (l != null) {
                        l.onSeekComplete(iMediaPlayer);
                    }
                }
            }
        });
    }

    /**
     * A list is cleared and set to null only when it holds at least one listener; a list that is
     * already empty is left in place.
     */
    private void release(){
        if(mIMultiMediaPreparedListeners != null && !mIMultiMediaPreparedListeners.isEmpty()){
            mIMultiMediaPreparedListeners.clear();
            mIMultiMediaPreparedListeners = null;
        }

        if(mMultiMediaStateEventListeners != null && ! mMultiMediaStateEventListeners.isEmpty()){
            mMultiMediaStateEventListeners.clear();
            mMultiMediaStateEventListeners = null;
        }

        if(mMultiMediaTimelineUpdateListeners != null && !mMultiMediaTimelineUpdateListeners.isEmpty()){
            mMultiMediaTimelineUpdateListeners.clear();
            mMultiMediaTimelineUpdateListeners = null;
        }

        if(mAudioOnSeekCompleteListeners != null && !mAudioOnSeekCompleteListeners.isEmpty()){
            mAudioOnSeekCompleteListeners.clear();
            mAudioOnSeekCompleteListeners = null;
        }
    }


    /**
     * The getters return the shared live objects, so whatever a caller does to them changes the
     * one pipeline every other caller sees.
     */
    public MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter() {
        return mMultiMediaDataSourceViewAdapter;
    }

    public VlogEditManager getVLogEditManager() {
        return mVLogEditManager;
    }

    /**
     * This is the field itself, holding only the AEffectProcessor added in initMultiMedia.
     */
    public List<IEffectProcessor> getEffectProcessors() {
        return mEffectProcessors;
    }

    public AEffectProcessor getAEffectProcessor() {
        return mAEffectProcessor;
    }


    public VLogAudioPlayer getVLogAudioPlayer() {
        return mVLogAudioPlayer;
    }

    /**
     * Null is ignored and duplicates are not checked. A listener added twice fires twice per
     * event, and one remove call takes out only its first occurrence.
     */
    public void addIMultiMediaPreparedListener(IMultiMediaPreparedListener l) {
        if (l != null) {
            mIMultiMediaPreparedListeners.add(l);
        }
    }

    /**
     * The call does nothing when the list is empty or l is null.
     */
    public void removeIMultiMediaPreparedListener(IMultiMediaPreparedListener l) {
        if (ListUtils.isEmpty(mIMultiMediaPreparedListeners) || l == null) {
            return;
        }
        mIMultiMediaPreparedListeners.remove(l);
    }

    public void addMultiMediaStateEventListener(MultiMediaStateEventListener l) {
        if (l != null) {
            mMultiMediaStateEventListeners.add(l);
        }
    }

    public void removeMultiMediaStateEventListener(MultiMediaStateEventListener l) {
        if (ListUtils.isEmpty(mMultiMediaStateEventListeners) || l == null) {
            return;
        }
        mMultiMediaStateEventListeners.remove(l);
    }

    public void addMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener l) {
        if (l != null) {
            mMultiMediaTimelineUpdateListeners.add(l);
        }
    }

    public void removeMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener l) {
        if (ListUtils.isEmpty(mMultiMediaTimelineUpdateListeners) || l == null) {
            return;
        }
        mMultiMediaTimelineUpdateListeners.remove(l);
    }

    public void addAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        if(l != null) {
            mAudioOnSeekCompleteListeners.add(l);
        }
    }

    public void removeAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        if(ListUtils.isEmpty(mAudioOnSeekCompleteListeners) || l == null) {
            return;
        }
        mAudioOnSeekCompleteListeners.remove(l);
    }


    // 添加filter
    public void addFilterItem(FilterItem item) {
        if (item == null || TextUtils.isEmpty(item.param)) {
            return;
        }
        if (!mFilterItemMap.containsKey(item.param)) {
            mFilterItemMap.put(item.param, item);
        }
    }


    /**
     * Returns null both for an empty key and for a key that was never added.
     */
    public FilterItem getFilterItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (mFilterItemMap.containsKey(key)) {
            return mFilterItemMap.get(key);
        }
        return null;
    }

    /**
     * The map is never reassigned, so after clearing it accepts new items.
     */
    public void clearFilterItem() {
        if (mFilterItemMap != null) {
            mFilterItemMap.clear();
        }
    }



}
