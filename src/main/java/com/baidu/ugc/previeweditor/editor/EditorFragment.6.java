package com.baidu.ugc.previeweditor.editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.minivideo.effect.core.a.e;
import com.baidu.minivideo.effect.core.a.g;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.module.videoclip.ClipController;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.view.CheckVideoResourceListener;
import com.baidu.ugc.editvideo.view.ConfirmTabLayout;
import com.baidu.ugc.editvideo.view.EditChangeTextView;
import com.baidu.ugc.editvideo.view.EditorFilterView;
import com.baidu.ugc.editvideo.view.EditorModelView;
import com.baidu.ugc.editvideo.view.SelectMusicView;
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.SubtitleView;
import com.baidu.ugc.editvideo.view.VideoEditTabLayout;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.module.CommonDialog;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.SpUtils;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.i;

public class EditorFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, SubtitleEditView.OnSubtitleInputListener, SubtitleHelper.SubtitleCallBack,
        CheckVideoResourceListener, EditChangeTextView.OnEditChangeTextViewViewClickListener,
        EditorFilterView.OnFilterSelectListener, EditorModelView.OnModelSelectListener,
        SelectTextView.OnSelectTextViewClickListener, VideoEditTabLayout.OnTabChoosedListener,
        MultiSubtitleLayout.SubtitleRangeChangeListener, SubtitleShaft.OnSubtitleShaftListener {

    private VlogEditManager mVlogEditManager;
    private ImageView mIvPlay;
    private VideoEditTabLayout mTabBottomLayout;
    private VLogDraftBean mVLogDraftBean;
    private PlayerHandler mPlayerHandler;
    private VideoShaft mVideoShaft;
    private SubtitleView mSubtitleView;
    private EditorFilterView mEditorFilterView;
    private SelectMusicView mSelectMusicView;
    private ConfirmTabLayout mTabBottomConfirmLayout;
    private OnFragmentInteractionListener mListener;
    private ClipController mClipController;
    private MusicAudioManager mMusicAudioManager;

    private Map<String, String> mTemplateMap = new HashMap<>();
    private CommonDialog mModelHintDialog;
    private int mCurrentTab;//标签tab
    private int mLastTab;//标签tab

    private String mAlbumType;
    private i mScrollProgressSubscriber;


    /**
     * Pauses video, drops pending handler message 1, and pauses music and the clip controller.
     * isShowTip true shows the play icon.
     */
    private void playPause(boolean isShowTip) {
        if (mVlogEditManager != null && mVlogEditManager.isPlaying()) {
            mVlogEditManager.pause();
        }
        if (mPlayerHandler != null) {
            mPlayerHandler.removeMessages(1);
        }
        if (mMusicAudioManager != null) {
            mMusicAudioManager.pause();
        }
        if (mClipController != null) {
            mClipController.playPause();
        }
        refreshPlayBtnStatus(isShowTip);
    }

    private void onVolumeViewClose(boolean isShowTip) {
        mTabBottomConfirmLayout.setVisibility(View.GONE);
        mTabBottomLayout.setVisibility(View.VISIBLE);
        if (mMusicAudioManager != null) {
            mMusicAudioManager.isVolumeTag = false;
        }
        if (mVideoShaft != null) {
            mVideoShaft.isVolumeTag = false;
        }
        showNextVideoBtn(true);
        mVlogEditManager.repeatIndex(-1);
        mVlogEditManager.setLooping(false);
        mSelectMusicView.setMusicOptionConfirm(isShowTip);
    }

    /**
     * isShowTip true shows the play icon (paused state); false shows the pause icon.
     */
    public void refreshPlayBtnStatus(boolean isShowTip) {
        if (mIvPlay != null) {
            mIvPlay.setImageResource(isShowTip ? R.drawable.icon_edit_play_btn : R.drawable.icon_edit_pause_btn);
        }
    }

    /**
     * 获取片段轴，首次调用时创建，并从原父容器中移除
     */
    @Override
    public VideoShaft getVideoStaft() {
        if (mVideoShaft == null) {
            mVideoShaft = new VideoShaft(getContext());
            mVideoShaft.generateVideoFrameShaft(MultiMediaDataManage.getInstance().getMultiMediaDatas());
            mVideoShaft.addOnVideoShaftListener(new VideoShaft.OnVideoShaftListener() {
                @Override
                public VlogEditManager getVlogEditManager() {
                    return mVlogEditManager;
                }

                @Override
                public void scrollProgress(float progressX) {
                    // Scrolling always pauses playback first, so the pushed progress and the
                    // paused frame stay in step.
                    playPause(true);
                    if (mScrollProgressSubscriber != null && !mScrollProgressSubscriber.isUnsubscribed()) {
                        // progressX is the scroll position as a fraction of the full duration,
                        // e.g. duration 20000 and progressX 0.25 push 5000. Values are only pushed
                        // while the subscriber is still subscribed.
                        long progress = (long) (mVlogEditManager.getDuration() * progressX);
                        mScrollProgressSubscriber.onNext(progress);
                    }
                    progressUpdateLastNextBtnState(progressX);
                }

                @Override
                public void addMultiMedia(int index) {
                    VlogReportManager.doClickReport("add_material", mPageTab, "cutting",
                            null, null, null, null, null);
                    EditorFragment.this.addMultiMedia(null, index);
                }

                @Override
                public void changeStartEndTime(int position, long startTime, long endTime) {
                    // The play time is read before the range changes because trimming can shorten
                    // the total. Afterwards it is clamped to the new duration, e.g. 8000 with a
                    // new duration of 6000 seeks to 6000.
                    long currentPlayTime = mVlogEditManager.getCurrentPlayTime();
                    mVlogEditManager.rangeSegmentScope(position, startTime, endTime);
                    long duration = mVlogEditManager.getDuration();
                    currentPlayTime = currentPlayTime <= duration ? currentPlayTime : duration;
                    mVlogEditManager.seek(currentPlayTime);
                    // Duration, the audio/text shafts and the play time display all depend on the
                    // new range, so they are refreshed after the seek.
                    updateTotalDuration();
                    refreshAudioTextFrameShaft();
                    updateCurrentPlayTime();
                }

                @Override
                public void frameContainerSelect(int mediaIndex, View frameContainer) {
                    // Tab 3 is the music tab. Tapping a segment clears any audio selection and
                    // moves the playhead to the nearest edge of the segment if it lies outside it.
                    if (mCurrentTab == 3 &&
                            mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() != null) {
                        mMusicAudioManager.getAudioShaft().cancelSelectedStatusThorough();
                        float progressX = mVideoShaft.getCurrentX();
                        if (progressX < frameContainer.getLeft()) {
                            onAudioShaftprogress(mVideoShaft.getCurrentRelativelyXProgress(frameContainer.getLeft()));
                        } else if (progressX > frameContainer.getRight()) {
                            onAudioShaftprogress(mVideoShaft.getCurrentRelativelyXProgress(frameContainer.getRight()));
                        }
                        MultiMediaData multiMediaData = null;
                        // An index past the end of the list leaves multiMediaData null, which
                        // updateSelectMusicView passes on as-is.
                        if (MultiMediaDataManage.getInstance().getMultiMediaDatas().size() > mediaIndex) {
                            multiMediaData = MultiMediaDataManage.getInstance().getMultiMediaDatas().get(mediaIndex);
                        }
                        updateSelectMusicView(multiMediaData, mediaIndex);
                    } else if (mCurrentTab == 2) {
                        float progressX = mVideoShaft.getCurrentX();
                        if ((progressX < frameContainer.getX() || progressX > frameContainer.getX() + frameContainer.getWidth())) {
                            onAudioShaftprogress(mVideoShaft.getCurrentRelativelyXProgress(frameContainer.getX()));
                        }
                    } else if (mCurrentTab == 1) {
                        // On the clip tab (1), playback is only paused and repositioned when a
                        // different segment is tapped.
                        if (mediaIndex != mVlogEditManager.getCurrentIndex()) {
                            playPause(true);
                            positionVideo(mediaIndex);
                        }
                    }
                    updateTotalDuration();
                }

                @Override
                public void frameContainerUnSelect() {
                    updateSelectMusicView(null, -1);
                }

                @Override
                public void frameContainerSlider() {
                    playPause(true);
                }

                @Override
                public void onVideoMuteClick() {
                    // Toggles the current mute state.
                    boolean muTeTag = !mVlogEditManager.isMute();
                    setVideoMute(muTeTag);
                }
            });
        }

        // A View can have only one parent, so the shaft is detached here each time it is fetched;
        // the caller can then add it to a new container without addView throwing.
        if (mVideoShaft.getParent() != null) {
            ((ViewGroup) mVideoShaft.getParent()).removeView(mVideoShaft);
        }
        return mVideoShaft;
    }

    //静音按钮
    public void setVideoMute(boolean isMute) {
        mVlogEditManager.setMute(isMute);
        mTabBottomLayout.setVisibility(View.VISIBLE);
        // The music panel is only dismissed with the new mute state while a segment is selected on
        // the shaft.
        if (mVideoShaft != null && mVideoShaft.isHaveSelectContainer()) {
            mSelectMusicView.dismissPanelWithMute(isMute, true);
            mTabBottomConfirmLayout.setVisibility(View.GONE);
        }
        if (mVideoShaft != null) {
            mVideoShaft.updateMuteStatus(isMute);
        }

        String rseName;
        if (isMute) {
            rseName = "original_mute";
        } else {
            rseName = "cancel_original_mute";
        }
        List<AbstractMap.SimpleEntry<String, String>> players = new ArrayList<>();
        players.add(new AbstractMap.SimpleEntry<>("album_type", mAlbumType));
        VlogReportManager.doClickReport(rseName, mPageTab, "music", null, null, null, null, players);
    }

    public void addMultiMedia(final String template, final int index) {
        // The picker's loaded medias are handed to the data manager before the capture screen
        // opens.
        MultiMediaDataManage.getInstance().updateLoadedMedias(VideoImagePicker.getInstance().getLoadeddMedias());
        Bundle bundle = new Bundle();
        bundle.putString("pretab", mPageTab);
        VideoShootingActivity.launchActivity(getActivity(), "video_edit", bundle,
                new VideoShootingActivity.OnSelectMediaSelectedListener() {
            @Override
            public void onSelectMediaSelected(List<LocalEntity> multiMedias) {
                EditorFragment.this.onSelectMediaFromVideoCapture(multiMedias, index);
                // A template is applied only after media has been picked, and only if its name is
                // a key in mTemplateMap. The stored value is passed as the theme id.
                if (!TextUtils.isEmpty(template) && mTemplateMap != null && mTemplateMap.containsKey(template)) {
                    String themeId = mTemplateMap.get(template);
                    handleTemplate(themeId);
                }
                if (mListener != null) {
                    mListener.updateEditor();
                }
            }
        });
    }

    /**
     * Inserts picked media at index, then rebuilds the shaft, duration, playhead, filters and
     * audio/text shafts. Null or empty input returns with nothing changed.
     */
    private void onSelectMediaFromVideoCapture(List<LocalEntity> localEntities, int index) {
        if (localEntities == null || localEntities.isEmpty()) {
            return;
        }
        ArrayList<MultiMediaData> multiMediaDataList = MultiMediaDataManage.getInstance().localEntity2MultiMediaData(localEntities);
        // The edit manager gets the new data first. The shaft is then rebuilt from the manager's
        // shared list, which by then holds the new items.
        mVlogEditManager.addMultiMediaData(index, multiMediaDataList);
        mVideoShaft.addFrameControllers(index, MultiMediaDataManage.getInstance().getMultiMediaDatas());
        updateTotalDuration();
        positionVideo(index);
        if (mEditorFilterView != null) {
            // With an all-range filter, the last chosen filter is reapplied so the added clips get
            // it too. Otherwise the selection resets to no filter.
            if (mEditorFilterView.isAllSelected()) {
                FilterItem item = mEditorFilterView.getLastSelectFilterItem();
                mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
                if (item != null) {
                    mEditorFilterView.setSelectedByFilterItem(item.param);
                    changeEffect();
                    // While paused nothing redraws by itself, so a render is requested to show the
                    // new filter.
                    if (!mVlogEditManager.isPlaying() && getGLMediaPreviewView() != null) {
                        getGLMediaPreviewView().requestRender();
                    }
                }
            } else {
                mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
                mEditorFilterView.setSelectByNoFilterItem();
                changeEffect();
            }
        }
        refreshAudioTextFrameShaft();
    }

    /**
     * Returns the segments of the first media track, or null when there is no manager or no track.
     */
    public List<e> getMediaSegment() {
        if (mVlogEditManager != null) {
            List<g> mediaTracks = mVlogEditManager.getUpdateMediaTracks();
            if (mediaTracks != null && mediaTracks.size() > 0) {
                List<e> segments = mediaTracks.get(0).a;
                return segments;
            }
        }
        return null;
    }

    /**
     * Returns the transitions of the first media track, or null when there is no manager or no
     * track.
     */
    public List<com.baidu.minivideo.effect.core.a.j> getMediaTransitions() {
        if (mVlogEditManager != null) {
            List<g> mediaTracks = mVlogEditManager.getUpdateMediaTracks();
            if (mediaTracks != null && mediaTracks.size() > 0) {
                List<com.baidu.minivideo.effect.core.a.j> transitions = mediaTracks.get(0).b;
                return transitions;
            }
        }
        return null;
    }

    /**
     * 更新原声控制器
     */
    private void updateSelectMusicView(MultiMediaData multiMediaData, int index) {
        if (mVideoShaft != null && mVideoShaft.isHaveSelectContainer()) {
            mSelectMusicView.operateOrigin(multiMediaData, index);
        }
    }


    /**
     * Only the music tab clears the segment selection.
     */
    private void cancelVideoSelectStatus() {
        if (mCurrentTab == 3) {
            if (mVideoShaft != null && mVideoShaft.isHaveSelectContainer()) {
                mVideoShaft.cancelSelectStatus();
            }
        }
    }

    /**
     * tab点击
     *
     * @param currentindex 当前tab
     */
    @Override
    public void onTabChoosed(int currentindex, boolean isCurrentTab) {
        // The previous tab is kept so the handlers below can undo state left by it, such as hiding
        // the subtitle view when leaving tab 4.
        mLastTab = mCurrentTab;
        mCurrentTab = currentindex;
        if (mClipController != null) {
            mClipController.setCurrentTypte(currentindex);
        }
        // Tab indices: 1 clip, 2 filter, 3 music, 4 subtitle, 5 model.
        if (currentindex == 1) {
            onClipTabChoosed(isCurrentTab);
        } else if (currentindex == 2) {
            onFilterTabChoosed();
        } else if (currentindex == 3) {
            onMusicTabChoosed();
        } else if (currentindex == 4) {
            onSubtitleChoosed();
        } else if (currentindex == 5) {
            onModelTabChoosed(isCurrentTab);
        }
        updateCurrentPlayTime();
    }

    public void selectModelTab() {
        // onTabChoosed does not move the tab bar itself, so the bar is set to match afterwards.
        onTabChoosed(5, false);
        if (mTabBottomLayout != null) {
            mTabBottomLayout.setCurrentTab(mCurrentTab, false);
        }
        AlbumMVLogger.sendPreviewToEditor();
    }

    /**
     * 剪辑标签选中
     */
    private void onClipTabChoosed(boolean isCurrentTab) {
        // One-time hint, shown only when the tab is actually clicked and subtitles exist. The flag
        // is cleared before showing, so the hint never comes back even if showing fails.
        if (isCurrentTab && !ListUtils.isEmpty(SubtitleHelper.getInstance(getContext()).getSubtitleList())
                && SpUtils.getBoolean("is_click_clip_type_have_subtitle", true)) {
            SpUtils.putBoolean("is_click_clip_type_have_subtitle", false);

            // Any open hint dialog is dismissed first so that only one hint is on screen.
            if (mModelHintDialog != null && mModelHintDialog.isShowing()) {
                try {
                    mModelHintDialog.dismiss();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            mModelHintDialog = null;

            if (mModelHintDialog == null) {
                mModelHintDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                        .setMainTitle(R.string.edit_text_drag_title)
                        .setMessageOne(R.string.edit_text_click_clip_type)
                        .setNegativeButton(R.string.edit_text_drag_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    mModelHintDialog.dismiss();
                                    mModelHintDialog = null;
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
            }
            // Failures while showing the dialog are swallowed, and the tab switch below still
            // runs.
            try {
                mModelHintDialog.show();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        showTabView(1);
        mPageTag = "cutting";
        mVideoShaft.changeUIType(100);
        // Clean-up depends on the tab being left: filter highlight for 2, subtitle view for 4,
        // audio tip for 3.
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        if (mLastTab == 3) {
            showAudioTipDialog();
        }
        if (mClipController != null) {
            mClipController.updateCurrentPlayTime();
        }
        // The click is only reported when the tab was really clicked, not when selected through
        // code.
        if (isCurrentTab) {
            VlogReportManager.doClickReport("tag", mPageTab, "cutting",
                    null, null, null, null, null);
        }
    }

    private void showAudioTipDialog() {
        // Shown once, and only when the audio shaft holds more than 3 entries, e.g. 4 or more.
        if (SpUtils.getBoolean("is_first_show_audio_tip_dialog", true)
                && mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() != null
                && mMusicAudioManager.getAudioShaft().getAudioPlayDataList() != null
                && mMusicAudioManager.getAudioShaft().getAudioPlayDataList().size() > 3) {
            SpUtils.putBoolean("is_first_show_audio_tip_dialog", false);
            if (mModelHintDialog != null && mModelHintDialog.isShowing()) {
                try {
                    mModelHintDialog.dismiss();
                    mModelHintDialog = null;
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            if (mModelHintDialog == null) {
                mModelHintDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                        .setMainTitle(R.string.edit_text_drag_title)
                        .setMessageOne(R.string.edit_audio_tip_msg)
                        .setNegativeButton(R.string.edit_text_drag_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    mModelHintDialog.dismiss();
                                    mModelHintDialog = null;
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
            }
            try {
                mModelHintDialog.show();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * 滤镜标签选中
     */
    private void onFilterTabChoosed() {
        showTabView(2);
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        mPageTag = "filter";
        ArrayList<MultiMediaData> fdatas = mEditorFilterView.getMultiMediaData();
        ArrayList<MultiMediaData> mdatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
        boolean isFiltereListEmpty = ListUtils.isEmpty(fdatas);
        boolean isSame = isSameMultiMediaDatas(fdatas, mdatas);
        // The filter view's list is rebuilt only when it is empty or differs from the manager's
        // list.
        if (isFiltereListEmpty || !isSame) {
            mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
            // From a draft, the filter range ("all" or not) and the selection come from the draft
            // and the first media's filterId. An empty media list leaves the selection as it was.
            if (UgcSdk.mFromDraft) {
                if (mdatas == null || mdatas.isEmpty()) {
                    //do nothing
                } else {
                    String filterTabStatus = mVLogDraftBean.getFilterTab();
                    mEditorFilterView.setFilterRange("all".equals(filterTabStatus));
                    mEditorFilterView.setSelectedByFilterItem(mdatas.get(0).filterId);
                }
            } else {
                // Outside a draft, the last filter is reapplied only when the filter range is all.
                if (mEditorFilterView.isAllSelected()) {
                    FilterItem item = mEditorFilterView.getLastSelectFilterItem();
                    mEditorFilterView.setSelectedByFilterItem(item.param);
                }
            }
        }
        handleVideoShaftOnFilterTabWithChoose();
        VlogReportManager.doClickReport("tag", mPageTab, "filter", null, null, null, null, null);
    }
}
