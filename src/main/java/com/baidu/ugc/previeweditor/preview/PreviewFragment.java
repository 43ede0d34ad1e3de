/*
 * Drives a vlog preview page, keeping a video edit manager and a separate audio player in step
 * behind a seek bar, a time label, a media count label and a sortable media list. Sorting,
 * deleting and dragging the seek bar each pause both players, seek video and audio to a target
 * time, and record the pending action in mType. The audio seek-complete callback runs
 * onSeekComplete, which is also called directly when the audio already sits at the target.
 * onSeekComplete finishes that action on the SafeHandler and resumes playback if it was running
 * before. The players and all result callbacks go through OnFragmentInteractionListener, which
 * must be set before onFindView runs.
 */
package com.baidu.ugc.previeweditor.preview;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.minivideo.effect.core.a.e;
import com.baidu.minivideo.effect.core.a.g;
import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.module.videoclip.sort.PreviewSortView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaTimelineUpdateListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.utils.SafeHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PreviewFragment extends BaseFragment {
    private static final String TAG = "PreviewFragment";
    // Pending action to finish once the audio seek completes
    private static final int SORT_TYPE_SEEK = 0;
    private static final int SORT_TYPE_DELETE = 1;
    private static final int SORT_TYPE_SORT = 2;
    private OnFragmentInteractionListener mListener;
    private PreviewEditorData mPreviewEditorData;
    private SeekBar mSeekBar;
    private ProgressTextView mTVCurrentTime;
    private PreviewSortView mSortView;
    private TextView mTVCount;
    private int textViewPaddingLeft;
    /**
     * Index passed to delete, held until onSeekComplete reports it through deleteItem; -1 means no
     * delete is pending.
     */
    private int deletePos = -1;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private VlogEditManager mVlogEditManager;
    private VLogAudioPlayer mVLogAudioPlayer;
    private MultiMediaStateEventListener mMultiMediaStateEventListener;
    private MultiMediaTimelineUpdateListener mMultiMediaTimelineUpdateListener;
    /**
     * Whether playback was running before the current sort, delete or drag paused it;
     * onSeekComplete restarts both players only when true. It is read inside a runnable posted to
     * SafeHandler.
     */
    private volatile boolean isPlayer = true;
    /**
     * One of the SORT_TYPE_* values while an action waits for its seek to finish, or -1 when idle.
     * It is set before the audio seek starts so that the completion knows which action to finish.
     */
    private volatile int mType = -1;
    private String mModelId;
    /**
     * Formats millisecond offsets as elapsed minutes and seconds, e.g. 83000 gives "01:23";
     * minutes wrap after 59.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    public PreviewFragment() {
        // UTC keeps the local zone offset out of the formatted time, so 0 ms shows as "00:00".
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The tab is stored under "pretab" and read back in onQueryArguments as the previous page tab.
     */
    public static PreviewFragment newInstance(String pageTab) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString("pretab",pageTab);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTab = "vlog_edit";
    }

    public void setPreviewEditorData(PreviewEditorData previewEditorData) {
        mPreviewEditorData = previewEditorData;
    }

    @Override
    protected void onQueryArguments() {
        super.onQueryArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPrePageTab = bundle.getString("pretab");
        }
    }

    @Override
    protected void onApplyData() {
        super.onApplyData();
        if(mPreviewEditorData != null){
            mPageFrom = mPreviewEditorData.fromWhere;
            mModelId = mPreviewEditorData.modelId;
        }
        // zipPath is read outside the null check, so setPreviewEditorData has to be called before
        // this runs.
        mSortView.setEditMode(mPageFrom,mPreviewEditorData.zipPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        AlbumMVLogger.sendPreviewAccess(mPageTab,mPageTag,mPrePageTab,mPrePageTag,mPageFrom);
        AlbumMVLogger.sendDisPlay(mPageTab,mPageTag,mPrePageTab,mPrePageTag,mPageFrom,mModelId);
    }

    @Override
    protected void onFindView(View root) {
        super.onFindView(root);
        mTVCurrentTime = (ProgressTextView) root.findViewById(R.id.vlog_preview_time);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTVCurrentTime.getLayoutParams();
        textViewPaddingLeft = params.leftMargin;
        mSeekBar = (SeekBar) root.findViewById(R.id.vlog_preview_seekBar);
        mSortView = (PreviewSortView) root.findViewById(R.id.preview_sort_view);
        mTVCount = (TextView) root.findViewById(R.id.preview_media_count);
        // mListener is used without a null check here, so setOnFragmentInteractionListener must
        // come first.
        mVlogEditManager = mListener.getVlogEditManager();
        mVLogAudioPlayer = mListener.getVLogAudioPlayer();
        mVlogEditManager.setLooping(false);
        mMultiMediaStateEventListener = new MultiMediaStateEventListener() {
            @Override
            public void onIndexChanged(int index, int record) {

            }

            @Override
            public void onPlayEnd() {
                // Clearing isPlayer stops a later seek completion from restarting playback; both
                // players are then rewound to 0 so a replay starts aligned.
                isPlayer = false;
                if (mVlogEditManager != null) {
                    mVlogEditManager.pause();
                    mVlogEditManager.seek(0);
                }
                if (mVLogAudioPlayer != null) {
                    mVLogAudioPlayer.pause();
                    mVLogAudioPlayer.seekTo(0);
                }
            }

            @Override
            public void onRepeatIndexEnd(int index) {

            }

            @Override
            public void onRepeatIndexLoop(int index) {

            }

            @Override
            public void onLoop() {
                // When the video loops, the audio is restarted from 0 so both tracks begin
                // together again.
                if (mVLogAudioPlayer != null) {
                    mVLogAudioPlayer.seekTo(0);
                    mVLogAudioPlayer.start();
                }
            }
        };
        mListener.setMultiMediaStateEventListener(mMultiMediaStateEventListener);
        // initSeekBar registers the audio seek-complete callback, which the sort and delete
        // handlers set up below rely on.
        initSeekBar();
        initSortView();
    }

    private void initSortView() {
        mSortView.setOnSortListener(new PreviewSortView.OnSortListener() {
            @Override
            public void sort(List<MultiMediaData> data, int index) {
                if (mVlogEditManager != null && mVLogAudioPlayer != null) {
                    // The state is captured before the pause below, so onSeekComplete can resume
                    // only what was playing.
                    isPlayer = mVlogEditManager.isPlaying();
                    List<e> segments = getMediaSegment();
                    mVlogEditManager.updateInputDataOrder(data);
                    int i = index - 1;
                    if (i > -1 && segments != null && i < segments.size()) {
                        long videoDuration = mVlogEditManager.getDuration();
                        long audioDuration = mVLogAudioPlayer.getDuration();
                        long time = segments.get(i).e;
                        if (time <= videoDuration) {
                            mVlogEditManager.pause();
                            mVLogAudioPlayer.pause();
                            mType = SORT_TYPE_SORT;
                            mVlogEditManager.seek(time);
                            if (time < audioDuration) {
                                mVLogAudioPlayer.seekTo(time);
                            } else {
                                // If the audio already sits at the target, a seek may produce no
                                // completion callback, so the pending action is finished directly.
                                if (mVLogAudioPlayer.getCurrentPosition() == audioDuration) {
                                    onSeekComplete();
                                } else {
                                    mVLogAudioPlayer.seekTo(audioDuration);
                                }
                            }
                        }
                    } else {
                        mVlogEditManager.pause();
                        mVLogAudioPlayer.pause();
                        mType = SORT_TYPE_SORT;
                        mVlogEditManager.seek(0);
                        if (mVLogAudioPlayer.getCurrentPosition() == 0) {
                            onSeekComplete();
                        } else {
                            mVLogAudioPlayer.seekTo(0);
                        }
                    }
                    AlbumMVLogger.sendPreviewSortClick();
                }
            }

            @Override
            public void toEditor() {
                AlbumMVLogger.sendClick("advanced_mode",mPageTab,mPageTag,mPageFrom);
                if (mListener == null) {
                    return;
                }
                mListener.changeEditor();
            }

            @Override
            public void delete(int index) {
                if (mVlogEditManager != null && mVLogAudioPlayer != null) {
                    isPlayer = mVlogEditManager.isPlaying();
                    List<e> segments = getMediaSegment();
                    deletePos = index;
                    int i = index - 1;
                    if (i > -1 && segments != null && i < segments.size()) {
                        long videoDuration = mVlogEditManager.getDuration();
                        long audioDuration = mVLogAudioPlayer.getDuration();
                        long time = segments.get(i).e;
                        mVlogEditManager.deleteMultiMediaData(index);
                        if (time <= videoDuration) {
                            mVlogEditManager.pause();
                            mVLogAudioPlayer.pause();
                            mVlogEditManager.seek(time);
                            mType = SORT_TYPE_DELETE;
                            if (time < audioDuration) {
                                mVLogAudioPlayer.seekTo(time);
                            } else {
                                if (mVLogAudioPlayer.getCurrentPosition() == audioDuration) {
                                    onSeekComplete();
                                } else {
                                    mVLogAudioPlayer.seekTo(audioDuration);
                                }
                            }
                        }
                    } else {
                        // For index 0 the manager removes the item only when the index is within
                        // the segment count, and playback then restarts from the beginning.
                        if (index > -1 && segments != null && index < segments.size()) {
                            mVlogEditManager.deleteMultiMediaData(index);
                        }
                        mVlogEditManager.pause();
                        mVLogAudioPlayer.pause();
                        mType = SORT_TYPE_DELETE;
                        mVlogEditManager.seek(0);
                        if (mVLogAudioPlayer.getCurrentPosition() == 0) {
                            onSeekComplete();
                        } else {
                            mVLogAudioPlayer.seekTo(0);
                        }
                    }
                    AlbumMVLogger.sendPreviewDelete();
                }
            }

            @Override
            public void addMaterial(String type, int index) {
                AlbumMVLogger.sendClick("add_material",mPageTab,mPageTag,mPageFrom);
                if (mListener != null) {
                    mListener.addMaterial(type, index);
                }
            }
        });
        updateData();
    }

    /**
     * Refreshes the count label and rebuilds the sort view from the shared MultiMediaDataManage
     * list.
     */
    public void updateData() {
        updateMediaCount();
        ArrayList<MultiMediaData> multiMediaData = MultiMediaDataManage.getInstance().getMultiMediaDatas();
        mSortView.show(multiMediaData);
    }

    private void updateMediaCount() {
        List<MultiMediaData> multiMediaDatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
        int videoCount = 0;
        int picCount = 0;
        for (MultiMediaData data : multiMediaDatas) {
            // Type 1 is counted as video and type 0 as picture; any other type is ignored.
            if (data.type == 1) {
                ++videoCount;
            } else if (data.type == 0) {
                ++picCount;
            }
        }
        // With no pictures or videos, the label keeps whatever text it already had.
        if (videoCount == 0 && picCount == 0) {
            return;
        }
        // The format string receives the picture count first and the video count second.
        String countTxt = String.format(getString(R.string.vlog_preview_media_count), picCount, videoCount);
        mTVCount.setText(countTxt);
    }

    /**
     * Returns the segments of the first track from getUpdateMediaTracks, or null when there is no
     * manager or no track. Callers treat null as "seek to the start".
     */
    public List<e> getMediaSegment() {
        if (mVlogEditManager != null) {
            List<g> updateMediaTracks = mVlogEditManager.getUpdateMediaTracks();
            if (updateMediaTracks != null && updateMediaTracks.size() > 0) {
                g trackModel = updateMediaTracks.get(0);
                List<e> segments = trackModel.a;
                return segments;
            }
        }
        return null;
    }


    public void initSeekBar() {
        // Without a listener, none of the seek or timeline callbacks is registered.
        if (mListener == null) return;
        mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                PreviewFragment.this.onSeekComplete();
            }
        };
        mListener.setAudioOnSeekCompleteListener(mOnSeekCompleteListener);
        mMultiMediaTimelineUpdateListener = new MultiMediaTimelineUpdateListener() {
            @Override
            public void onTimelineUpdate(long length, long duration) {
                // Converts the position to a percentage, e.g. length 3000 of 12000 gives 25.
                // Results outside 0 to 100, such as a position past the duration, are dropped.
                int progress = (int) ((float) length / duration * 100);
                if (progress < 0 || progress > 100) {
                    return;
                }
                mSeekBar.setProgress(progress);
                // 50 ms are added before formatting, so 2960 ms shows as "00:03" instead of
                // "00:02".
                String value = formatter.format(length + 50);
                mTVCurrentTime.setProgress(progress, value);
            }
        };
        mListener.setMultiMediaTimelineUpdateListener(mMultiMediaTimelineUpdateListener);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for the setProgress calls above. The label is recomputed from
                // the progress and the manager's duration, without the 50 ms offset.
                setMarginLeftForTextView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mVlogEditManager != null && mVLogAudioPlayer != null) {
                    // Playback is paused for the whole drag; onStopTrackingTouch then seeks, and
                    // onSeekComplete resumes playback if it was running.
                    isPlayer = mVlogEditManager.isPlaying();
                    mVlogEditManager.pause();
                    mVLogAudioPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int max = seekBar.getMax();
                if (mVlogEditManager != null && mVLogAudioPlayer != null) {
                    long duration = mVlogEditManager.getDuration();
                    // Maps the bar position to a time, e.g. progress 50 of max 100 with a 12000 ms
                    // duration gives 6000 ms.
                    long time = (long) (duration * (progress * 1f / max));
                    if (time <= duration) {
                        mVLogAudioPlayer.pause();
                        mVlogEditManager.pause();
                        mVlogEditManager.seek(time);
                        long audioDuration = mVLogAudioPlayer.getDuration();
                        mType = SORT_TYPE_SEEK;
                        // Audio shorter than the target is clamped to its end. Unlike sort and
                        // delete, the seek is always issued here, so completion always waits for
                        // the callback.
                        if (time < audioDuration) {
                            mVLogAudioPlayer.seekTo(time);
                        } else {
                            mVLogAudioPlayer.seekTo(audioDuration);
                        }
                    }
                }
            }
        });

    }

    private void onSeekComplete() {
        // The work is posted to SafeHandler, and mType and isPlayer are read when the runnable
        // runs, not when the seek completed.
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                if(mType == -1){
                    return;
                }
                switch (mType) {
                    case SORT_TYPE_SEEK:
                        if (mListener != null) {
                            mListener.updatePlayBtn(!isPlayer);
                        }
                        break;
                    case SORT_TYPE_DELETE:
                        // deletePos is reset after reporting, so a repeated completion cannot
                        // delete the same position twice.
                        if (mListener != null && deletePos >= 0) {
                            mListener.deleteItem(deletePos);
                            deletePos = -1;
                        }
                        updateMediaCount();
                        break;
                    case SORT_TYPE_SORT:
                        if (mListener != null) {
                            // The host receives the edit manager's input order, which
                            // updateInputDataOrder already changed before the seek.
                            mListener.sort(mVlogEditManager.getInputMultiMediaData());
                        }
                        break;
                }
                if (isPlayer) {
                    mVlogEditManager.start();
                    mVLogAudioPlayer.start();
                }
                // Returning to idle makes any later completion without a new action exit at the -1
                // check.
                mType = -1;
            }
        });
    }

    private void setMarginLeftForTextView(int progress) {
        if (mTVCurrentTime == null) {
            return;
        }
        if(mVlogEditManager == null){
            return;
        }
        long duration = mVlogEditManager.getDuration();
        // Assumes a 0 to 100 bar, matching the percentage set from the timeline callback; e.g.
        // progress 25 of 12000 ms shows "00:03".
        long length = (int) (duration * (progress * 1f / 100));
        String value = formatter.format(length);
        mTVCurrentTime.setProgress(progress,value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除维护的listener
        VLogManage.getInstance().removeAudioOnSeekCompleteListener(mOnSeekCompleteListener);
        VLogManage.getInstance().removeMultiMediaStateEventListener(mMultiMediaStateEventListener);
        VLogManage.getInstance().removeMultiMediaTimelineUpdateListener(mMultiMediaTimelineUpdateListener);
    }

    /**
     * Implemented by the host screen, which owns the players and applies the sort, delete, add and
     * editor-switch results reported from this page.
     */
    public interface OnFragmentInteractionListener {
        void setIMultiMediaPreparedListener(IMultiMediaPreparedListener listener);

        MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter();

        VlogEditManager getVlogEditManager();

        VLogAudioPlayer getVLogAudioPlayer();

        AEffectProcessor getAEffectProcessor();

        List<IEffectProcessor> getEffectProcessors();

        void setMultiMediaStateEventListener(MultiMediaStateEventListener stateEventListener);

        void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener multiMediaTimelineUpdateListener);

        void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

        void changeEditor();

        void sort(List<MultiMediaData> s);

        void updatePlayBtn(boolean isPlaying);

        void deleteItem(int pos);

        void addMaterial(String type, int pos);
    }
}
