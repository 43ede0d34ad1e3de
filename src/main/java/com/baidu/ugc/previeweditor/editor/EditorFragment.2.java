package com.baidu.ugc.previeweditor.editor;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.module.videoclip.ClipController;
import com.baidu.ugc.editvideo.module.videoclip.SelectClipView;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaTimelineUpdateListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.source.multimedia.exo.ijk.IMediaPlayer;
import com.baidu.ugc.editvideo.record.source.multimedia.exoplayer.VLogAudioPlayer;
import com.baidu.ugc.editvideo.view.CheckVideoResourceListener;
import com.baidu.ugc.editvideo.view.EditChangeTextView;
import com.baidu.ugc.editvideo.view.EditorFilterView;
import com.baidu.ugc.editvideo.view.EditorModelView;
import com.baidu.ugc.editvideo.view.PreViewFrameLayout;
import com.baidu.ugc.editvideo.view.SelectMusicView;
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.SubtitleView;
import com.baidu.ugc.editvideo.view.VideoEditTabLayout;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.SpUtils;
import com.baidu.ugc.utils.UIUtils;
import com.google.gson.reflect.TypeToken;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.a.b.a;
import rx.c_2;
import rx.functions.b;
import rx.i;

/**
 * Editing screen for a clip sequence. It wires the preview, the clip, filter, music and text tabs
 * and the timeline shaft to a VlogEditManager and its audio player.
 */
public class EditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        SubtitleEditView.OnSubtitleInputListener, SubtitleHelper.SubtitleCallBack,
        CheckVideoResourceListener, EditChangeTextView.OnEditChangeTextViewViewClickListener,
        EditorFilterView.OnFilterSelectListener, EditorModelView.OnModelSelectListener,
        SelectTextView.OnSelectTextViewClickListener, VideoEditTabLayout.OnTabChoosedListener,
        MultiSubtitleLayout.SubtitleRangeChangeListener, SubtitleShaft.OnSubtitleShaftListener {

    private OnFragmentInteractionListener mListener;
    private PreViewFrameLayout mVideoFrame;
    private GLMediaPreviewView mVideoView;
    private SubtitleView mSubtitleView;
    private PlayerHandler mPlayerHandler;
    private LinearLayout mBottomTabContainer;
    private FrameLayout mBottomContainer;
    private ClipController mClipController;
    private VideoEditTabLayout mTabBottomLayout;
    private SelectClipView mSelectClipView;
    private SelectTextView mSelectTextView;
    private EditorFilterView mEditorFilterView;
    private SelectMusicView mSelectMusicView;
    private String mPageFrom;
    private String orientation;
    private int mCurrentTab;
    private VlogEditManager mVlogEditManager;
    private VideoShaft mVideoShaft;
    private View mPreviewBox;
    private MusicAudioManager mMusicAudioManager;
    private VLogAudioPlayer mVLogAudioPlayer;
    /**
     * Set when the seek chain in initSubscriber is subscribed. Times pushed through it seek both
     * the edit manager and the music.
     */
    private i mScrollProgressSubscriber;

    /**
     * With a draft id, every clip path in the stored draft must exist before the view is built. A
     * null draft, one missing file or a parse exception reports "result_error" and skips initView.
     * An empty or null clip list still counts as valid.
     */
    private void initDraft() {
        if (!TextUtils.isEmpty(UgcSdk.getInstance().getDraftID())) {
            UgcSdk.mFromDraft = true;
            LogUtils.e("EditorFragment", "fromdraft");
            VLogDraftBean bean = DraftBoxManager.getInstance().getCurrentVLogDraftBean();
            if (null == bean) {
                onVideoChecked("result_error");
                return;
            }
            try {
                ArrayList<MultiMediaData> multiMediaDatas = bean.parseClass(bean.getMultimediadata(),
                        new TypeToken<ArrayList<MultiMediaData>>() {
                        });
                if(!ListUtils.isEmpty(multiMediaDatas)) {
                    for (int index = 0; index < multiMediaDatas.size(); index++) {
                        MultiMediaData data = multiMediaDatas.get(index);
                        LogUtils.d("CheckVideoResourceTask", "path: " + data.path);
                        if (!FileUtils.isExists(data.path)) {
                            onVideoChecked("result_error");
                            return;
                        }
                    }
                }
                // The view is built before "result_ok" is reported. The path without a draft
                // reports nothing.
                initView();
                onVideoChecked("result_ok");
            } catch (Exception e) {
                onVideoChecked("result_error");
            }
        } else {
            UgcSdk.mFromDraft = false;
            LogUtils.e("EditorFragment", "un fromdraft");
            initView();
        }
    }

    /**
     * The handler and seek chain are created before the views that can post to them.
     */
    private void initView() {
        mPlayerHandler = new PlayerHandler(this);
        initSubscriber();
        initVideoView();
        initTabView();
        initMultiMediaVideoView();
        // If either player object is still null after setup, the activity is closed.
        // MusicAudioManager and initFormData then never run, so later code can rely on both being
        // set once these are reached.
        if (this.mVLogAudioPlayer == null || this.mVlogEditManager == null) {
            getActivity().finish();
        } else {
            mMusicAudioManager = new MusicAudioManager(
                    getActivity(),
                    mSelectMusicView,
                    this.mVLogAudioPlayer,
                    this.mVlogEditManager,
                    mDealMusicListener
            );
            this.initFormData();
        }
    }

    private void initVideoView() {
        // Sizes depend on the measured view, so they are set on the first layout pass. The
        // listener removes itself so this runs only once.
        mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = mSubtitleView.getLayoutParams();
                ViewGroup.LayoutParams params2 = mVideoView.getLayoutParams();
                // Portrait keeps the measured height and derives a 9:16 width, e.g. 1600 px tall
                // gives 900 px wide. The subtitle layer gets the same width.
                if ("v".equalsIgnoreCase(orientation)) {
                    params2.height = mVideoView.getHeight();
                    params2.width = (int) (1.0f * params2.height * 9 / 16);
                    params.width = params2.width;
                } else {
                    // Landscape height is 9/16 of the screen width, e.g. 1080 px gives 607 px. The
                    // frame's weight is cleared so this fixed height is used instead of a weighted
                    // share.
                    params2.height = (int) (1.0f * ScreenUtil.getScreenWidth() * 9 / 16);
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mVideoFrame.getLayoutParams();
                    params3.height = params2.height;
                    params3.weight = 0;
                    mVideoFrame.setLayoutParams(params3);
                }
                mSubtitleView.setLayoutParams(params);
                mVideoView.setLayoutParams(params2);
                SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setGLMediaPreviewView(mVideoView);
                SubtitleHelper.getInstance(getContext()).setNeedEng(false);
            }
        });

        ViewGroup.LayoutParams layoutParams = mPreviewBox.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth();
        // Same 9:16 height as the landscape preview plus a 2 dp margin, e.g. 607 px + 2 dp.
        layoutParams.height = (int) (1.0f * ScreenUtil.getScreenWidth() * 9 / 16)
                + UIUtils.dip2px(getContext(), 2.0f);
        mPreviewBox.setLayoutParams(layoutParams);
        if (mListener != null) {
            mListener.setVideoView(mVideoView);
        }
    }

    private void initSubscriber() {
        c_2.a(new c_2.a<Long>() {
            @Override
            public void call(i<? super Long> subscriber) {
                EditorFragment.this.mScrollProgressSubscriber = subscriber;
            }
        })
                .b(500L, TimeUnit.MILLISECONDS)
                .a(a.a())
                .a(new b<Long>() {
                    @Override
                    public void call(Long time) {
                        if (mVlogEditManager != null) {
                            mVlogEditManager.seek(time.longValue());
                            updateCurrentPlayTime();
                        }
                        if (mMusicAudioManager != null) {
                            mMusicAudioManager.seekTo(time);
                        }
                    }
                });
    }


    /**
     * Routes clip edits (split, sort, delete, rotate) to the edit manager, the timeline shaft and
     * click reports.
     */
    private void initController() {
        mClipController = new ClipController(getActivity(), mSelectClipView, getVideoStaft());
        mClipController.setPageTab(mPageTab);
        mClipController.setOnClipControllerListener(new ClipController.OnClipControllerListener() {

            @Override
            public VlogEditManager getVlogEditManager() {
                return mVlogEditManager;
            }

            @Override
            public GLMediaPreviewView getGLMediaPreviewView() {
                return mVideoView;
            }

            @Override
            public VideoShaft getVideoStaft() {
                return EditorFragment.this.getVideoStaft();
            }

            @Override
            public void onBeforeSplitChangeData(int index, long time, List<MultiMediaData> list) {
                // Playback is paused before the clip list changes.
                playPause(true);
                splitLog("cut_before", index, time, list.size());
            }

            @Override
            public void onAfterSplitChangeData(int index, long time, List<MultiMediaData> list) {
                c_2.a(list).a(a.a()).b(a.a()).a(new b<List<MultiMediaData>>() {
                    @Override
                    public void call(List<MultiMediaData> clips) {
                        mVideoShaft.splitFrameController(index, clips);
                        // The split status is recomputed from the current play time after the
                        // shaft shows the new clips.
                        mClipController.updateSplitStatus(mVlogEditManager, mVlogEditManager.getCurrentPlayTime());
                    }
                });
                VlogReportManager.doClickReport("cut_apart", mPageTab, "cutting", null, null, null, null, null);
                splitLog("cut_after", index, time, list.size());
            }

            // Extra report fields are sent as strings in a fixed order: cut_time, index, size.
            private void splitLog(String action, int index, long time, int size) {
                List<Map.Entry<String, String>> ext = new ArrayList<>();
                Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<>("cut_time", time + "");
                ext.add(entry);
                entry = new AbstractMap.SimpleEntry<>("index", index + "");
                ext.add(entry);
                entry = new AbstractMap.SimpleEntry<>("size", size + "");
                ext.add(entry);
                VlogReportManager.doClickReport(action, mPageTab, "cutting", null, null, null, null, ext);
            }

            @Override
            public void onSortChangeData(List<MultiMediaData> list) {
                c_2.a(list).a(a.a()).b(a.a()).a(new b<List<MultiMediaData>>() {
                    @Override
                    public void call(List<MultiMediaData> list) {
                        mVideoShaft.sortFrameController(list);
                        // After a reorder the manager is reset and playback restarts from time 0.
                        mVlogEditManager.reset();
                        positionVideo(0);
                        playStart();
                    }
                });
            }

            @Override
            public void onDelete(int index) {
                c_2.a(index).a(a.a()).b(a.a()).a(new b<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The clip is removed from the manager first, so refreshDeleteData reads
                        // the list as it is after the delete.
                        playPause(true);
                        mVlogEditManager.deleteMultiMediaData(integer);
                        refreshDeleteData(integer, true);
                    }
                });
                VlogReportManager.doClickReport("delete", mPageTab, "cutting", null, null, null, null, null);
            }

            @Override
            public void montageViewShow() {
                // pause video play
                playPause(true);
                VlogReportManager.doClickReport("rotate", mPageTab, "cutting", null, null, null, null, null);
            }

            @Override
            public void montageViewHidden() {

            }

            @Override
            public void sortViewShow(View view) {
                // INVISIBLE keeps the tab bar's space. The sort view is placed over the bottom
                // area instead.
                mBottomTabContainer.setVisibility(View.INVISIBLE);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                mBottomContainer.addView(view, params);
                playPause(true);
                updateButtonVisiablity(false);
                VlogReportManager.doClickReport("sort", mPageTab, "cutting", null, null, null, null, null);
            }

            @Override
            public void sortViewHidden(View view) {
                mBottomTabContainer.setVisibility(View.VISIBLE);
                // The removed view must be the same instance that sortViewShow added.
                mBottomContainer.removeView(view);
                updateButtonVisiablity(true);
            }
        });
        // The text tab is linked to the subtitle layout only when a shaft exists.
        if (mVideoShaft != null) {
            mSelectTextView.setMultiSubtitleLayout(mVideoShaft.getMultiSubtitleLayout());
            mSelectTextView.setSubtitleRangeChangeListener(this);
            mSelectTextView.setOnSubtitleShaftListener(this);
        }
    }

    /**
     * Has no effect until both the shaft and the edit manager exist.
     */
    public void refreshSortData(List<MultiMediaData> dataList) {
        if (mVideoShaft != null && mVlogEditManager != null) {
            mVideoShaft.sortFrameController(dataList);
        }
    }

    /**
     * Refresh order after a clip is removed: shaft frame, audio and text widths, filter range,
     * total duration.
     */
    public void refreshDeleteData(int position, boolean force) {
        if (mVlogEditManager != null) {
            ArrayList<MultiMediaData> multiMediaDataList = mVlogEditManager.getInputMultiMediaData();
            if (mVideoShaft != null) {
                mVideoShaft.deleteFrameController(position);
            }
            refreshAudioTextFrameShaft();
            handleFilterRange(position, multiMediaDataList);
            updateTotalDuration();
            if (force) {
                if (mPlayerHandler != null) {
                    // A pending message 3 is dropped first, so quick repeated deletes send only
                    // the last position, 20 ms later, in arg1.
                    mPlayerHandler.removeMessages(3);
                    Message m = new Message();
                    m.what = 3;
                    m.arg1 = position;
                    mPlayerHandler.sendMessageDelayed(m, 20);
                }
            }
        }
    }

    /**
     * Empty list, or a first clip with no filter: nothing changes. Otherwise hasAll stays true
     * when every other clip has either no filter or the first clip's filter id. For example ids
     * "a", "", "a" give true, and "a", "b" give false.
     */
    private void handleFilterRange(int pos, ArrayList<MultiMediaData> multiMediaDataList) {
        if (multiMediaDataList == null || multiMediaDataList.isEmpty()) {
            return;
        }
        String sameFilterId = multiMediaDataList.get(0).filterId;
        if (TextUtils.isEmpty(sameFilterId)) {
            return;
        }
        boolean hasAll = true;
        int length = multiMediaDataList.size();
        for (int index = 1; index < length; index++) {
            MultiMediaData data = multiMediaDataList.get(index);
            if (!TextUtils.isEmpty(data.filterId) && !sameFilterId.equals(data.filterId)) {
                hasAll = false;
                break;
            }
        }
        mEditorFilterView.setFilterRange(hasAll);
        // The filter items are replaced only when the last selected item differs from the shared
        // id.
        if (hasAll) {
            FilterItem item = mEditorFilterView.getLastSelectFilterItem();
            if (item != null && !sameFilterId.equals(item.id)) {
                VLogManage.getInstance().clearFilterItem();
                VLogManage.getInstance().addFilterItem(item);
                mEditorFilterView.setSelectedByFilterItem(sameFilterId);
            }
        }
    }

    private void initTabView() {
        // Tab ids 1–4 are used elsewhere. Id 4 is the text tab that initFormData opens.
        mTabBottomLayout.addTab(1, getString(R.string.ugc_edit_clip_text), true);
        mTabBottomLayout.addTab(2, getString(R.string.ugc_edit_filter_text), true);
        mTabBottomLayout.addTab(3, getString(R.string.ugc_edit_music_text), true);

        mTabBottomLayout.addTab(4, getString(R.string.ugc_edit_text_text), true);
        mTabBottomLayout.setListener(this);
        mTabBottomLayout.setCurrentTab(mCurrentTab, false);

        // The model tip shows until "show_model_tip" is stored as false.
        if (SpUtils.getBoolean("show_model_tip", true)) {
            mTabBottomLayout.showModelTips();
        } else {
            mTabBottomLayout.hideModelTips();
        }
    }

    private void initFormData() {
        // Pages opened for subtitles start on the text tab with playback paused, and request
        // subtitles for all input clips. mVlogEditManager is non-null here because initView checks
        // it before calling this method.
        if ("oneclick_subtitles".equals(mPageFrom) || "subtitle".equals(mPageFrom)) {
            // change to subtitle text tab
            onTabChoosed(4, true);
            mTabBottomLayout.setCurrentTab(4, false);
            playPause(true);
            SubtitleHelper.getInstance(
                    BaseActivity.toRealActivity(getContext())).getSubtitle(mVlogEditManager.getInputMultiMediaData());
        }
    }

    private void refreshAudioTextFrameShaft() {
        // Failures here are swallowed so refreshDeleteData still updates the filter range and
        // duration. The text width and size follow the manager's current total duration.
        try {
            if (mMusicAudioManager != null) {
                mMusicAudioManager.refreshAudioFrameShaft();
            }
            if (mSelectTextView != null) {
                mSelectTextView.setVideoWidth(UIUtils.time2Width(getContext(), mVlogEditManager.getDuration()));
                mSelectTextView.resize((int) mVlogEditManager.getDuration());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Supplied by the host. It provides the players, processors and adapter, and takes listeners.
     * initVideoView passes the preview back through setVideoView.
     */
    public interface OnFragmentInteractionListener {

        AEffectProcessor getAEffectProcessor();

        MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter();

        VlogEditManager getVlogEditManager();

        VLogAudioPlayer getVLogAudioPlayer();

        void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

        void setIMultiMediaPreparedListener(IMultiMediaPreparedListener listener);

        void setMultiMediaStateEventListener(MultiMediaStateEventListener listener);

        void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener listener);

        List<IEffectProcessor> getEffectProcessors();

        void setVideoView(GLMediaPreviewView view);

        boolean isPreview();

        void updateEditor();
    }

}
