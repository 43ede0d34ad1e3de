package com.baidu.ugc.previeweditor.editor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.module.videoclip.ClipController;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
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
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.module.CommonDialog;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.LogUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import rx.i;

public class EditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SubtitleEditView.OnSubtitleInputListener, SubtitleHelper.SubtitleCallBack, CheckVideoResourceListener, EditChangeTextView.OnEditChangeTextViewViewClickListener, EditorFilterView.OnFilterSelectListener, EditorModelView.OnModelSelectListener, SelectTextView.OnSelectTextViewClickListener, VideoEditTabLayout.OnTabChoosedListener, MultiSubtitleLayout.SubtitleRangeChangeListener, SubtitleShaft.OnSubtitleShaftListener {
    private VlogEditManager mVlogEditManager;
    private GLMediaPreviewView mVideoView;
    private PreViewFrameLayout mVideoFrame;
    private ClipController mClipController;
    private RelativeLayout mLastNextContainer;
    private EditorFilterView mEditorFilterView;
    private EditorModelView mEditorModelView;
    private ImageView mIvPlay;
    private RelativeLayout mTitleBar;
    private PlayerHandler mPlayerHandler;
    private int mCurrentTab;
    private VideoShaft mVideoShaft;
    private SubtitleView mSubtitleView;
    private SubtitleEditView mSubtitleEditView;
    private SelectTextView mSelectTextView;
    private CommonDialog mClearAlertDialog;
    private MusicAudioManager mMusicAudioManager;
    private ImageView mBtnNextVideo, mBtnLastVideo;
    /**
     * -1 means no position saved yet. It is set in onStop and read in resume().
     */
    private long pauseCurrentTime = -1;
    private List<IEffectProcessor> mEffectProcessors;
    private VLogDraftBean mVLogDraftBean;

    private i mScrollProgressSubscriber;
    private String mTopicName; // 话题名称
    private String mTopicId; // 话题id
    private SelectMusicView mSelectMusicView;
    private String mMusicId;
    private String mMusicName;
    private String mMusicPath;
    private int mVoiceType;
    private boolean isAudioMuted = false;

    @Override
    public void onHideFilterName() {
        if (mVlogEditManager != null) {
            updateFilterName(mVlogEditManager.getCurrentIndex());
        }
    }

    @Override
    public void doReportClickFilterPart() {
        VlogReportManager.doClickReport("sectional_adjustment", mPageTab, "filter", null, null, null, null, null);
    }

    @Override
    public void doReportClickFilterAll() {
        VlogReportManager.doClickReport("global_adjustment", mPageTab, "filter", null, null, null, null, null);
    }

    /**
     * Only AEffectProcessor instances receive the shader config; other processors are skipped.
     * Nothing happens if either list or manager is null.
     */
    private void changeEffect() {
        if (mEffectProcessors != null && mVlogEditManager != null) {
            for (IEffectProcessor processor : mEffectProcessors) {
                if (processor instanceof AEffectProcessor) {
                    ((AEffectProcessor) processor).changeEffect(mVlogEditManager.getShaderConfigMap(), mVlogEditManager.getUpdateMediaTracks());
                }
            }
        }
    }

    /**
     * Builds the LUT path from filter_config.json in this directory, using only the first
     * filter_group_set entry and the first mix_target.pass_list item. The source_file is joined by
     * plain string concatenation, so configFilePath must already end with a separator:
     * "/x/filter/" + "lut.png" gives "/x/filter/lut.png". It returns "" if the file is empty or
     * unreadable, if any level is absent, or if the JSON fails to parse.
     */
    private String parseFilterLutPath(String configFilePath) {
        String filterConfigJson = FileUtils.readText(new File(configFilePath, "filter_config.json"));
        if (filterConfigJson != null && filterConfigJson.length() > 0) {
            try {
                JSONObject object = new JSONObject(filterConfigJson);
                JSONArray array = object.optJSONArray("filter_group_set");
                if (array != null && array.length() > 0) {
                    JSONObject testObject = array.optJSONObject(0);
                    if (testObject != null) {
                        JSONObject testObject2 = testObject.optJSONObject("mix_target");
                        if (testObject2 != null) {
                            JSONArray sourceArray = testObject2.optJSONArray("pass_list");
                            if (sourceArray != null && sourceArray.length() > 0) {
                                String sourceFile = sourceArray.getJSONObject(0).optString("source_file");

                                return configFilePath + sourceFile;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    public void subtitleChange(SubTitleUnit unit, int state) {
        // State 0 is ignored. Video and music are seeked to the same spot so they stay in step,
        // 250 ms after the subtitle's start (3000 becomes 3250).
        if (unit != null && mVlogEditManager != null && state != 0) {
            if (checkCurrentTimeHasSubTitle(unit)) {
                if (mVlogEditManager != null) {
                    mVlogEditManager.seek(unit.startTime + 250);
                }

                if (mMusicAudioManager != null) {
                    mMusicAudioManager.seekTo(unit.startTime + 250);
                }

                // 点击字幕 更新视频选择器和进度条状态 不触发回调
                mVideoShaft.setSubtitleIsClick(false);
                doCheckVideoProgress();

                updateCurrentPlayTime();
            }
        }
    }

    /**
     * When select is true, the subtitle opens for editing, and a left click also pauses and seeks
     * to it. When false, the edited list is pushed back to SubtitleHelper and the view seeks 10 ms
     * after the subtitle's start. If no unit is passed, the currently selected one is used.
     */
    @Override
    public void selectSubtitle(boolean select, SubTitleUnit subTitleUnit, boolean clickLeft) {
        if (select) {
            // 显示编辑字幕
            SubtitleHelper.getInstance(getContext()).hideSutitle();
            if (clickLeft) {
                playPause(true);
                if (checkCurrentTimeHasSubTitle(subTitleUnit)) {
                    if (mVlogEditManager != null) {
                        mVlogEditManager.seek(subTitleUnit.startTime + 250);
                    }

                    if (mMusicAudioManager != null) {
                        mMusicAudioManager.seekTo(subTitleUnit.startTime + 250);
                    }

                    // 点击字幕 更新视频选择器和进度条状态 不触发回调
                    mVideoShaft.setSubtitleIsClick(false);
                    doCheckVideoProgress();

                    updateCurrentPlayTime();
                }
            }

            mSubtitleView.setSubTitleUnit(subTitleUnit);
            mSubtitleEditView.setSubTitleUnit(subTitleUnit);

            mSubtitleView.setVisibility(View.VISIBLE);
            mSubtitleView.isShowSubtitle(true);
            mSelectTextView.setIsSelectedSubtitle(true);
            mSelectTextView.setPromptText(1);
        } else {
            // 关闭编辑
            SubtitleHelper.getInstance(getContext()).updataSubtitle(mSelectTextView.getSubtitleList());

            mSubtitleView.setVisibility(View.GONE);
            mSelectTextView.setIsSelectedSubtitle(false);
            if(subTitleUnit == null && mSelectTextView.getSelectedSubtitle() != null){
                subTitleUnit = mSelectTextView.getSelectedSubtitle();
            }
            if (subTitleUnit != null) {

                if (checkCurrentTimeHasSubTitle(subTitleUnit)) {
                    if (mVlogEditManager != null) {
                        mVlogEditManager.seek(subTitleUnit.startTime + 10);
                    }

                    if (mMusicAudioManager != null) {
                        mMusicAudioManager.seekTo(subTitleUnit.startTime + 10);
                    }

                    // 点击字幕 更新视频选择器和进度条状态 不触发回调
                    mVideoShaft.setSubtitleIsClick(false);
                    doCheckVideoProgress();

                    updateCurrentPlayTime();
                }

                mSelectTextView.setPromptText(2);
                mSelectTextView.oneSubtitleDeleteStatus();
            }
        }
    }

    /**
     * Returns false when there is no edit manager. subTitleUnit must be non-null because it is
     * dereferenced directly.
     */
    public boolean checkCurrentTimeHasSubTitle(SubTitleUnit subTitleUnit) {
        if (mVlogEditManager == null) {
            return false;
        }

        boolean canContain = false;
        if (subTitleUnit.startTime < mVlogEditManager.getCurrentPlayTime()
                || subTitleUnit.endTime > mVlogEditManager.getCurrentPlayTime()) {
            canContain = true;
        }

        return canContain;
    }

    @Override
    public void onClearSubtitleClick() {
        showClearDialog();
        // 字幕键盘的清空按钮
        VlogReportManager.doClickReport("delete_global_subtitles", mPageTab, "words", null, null, null, null, null);
    }

    /**
     * The dialog is built once and reused. Exceptions from show and dismiss are swallowed so a
     * dialog failure does not propagate.
     */
    private void showClearDialog() {
        if (mClearAlertDialog == null) {
            mClearAlertDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                    .setMainTitle(R.string.edit_text_delete_title)
                    .setNegativeButton(R.string.ugc_capture_cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mClearAlertDialog.dismiss();
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                }
                            })
                    .setPositiveButton(R.string.edit_text_delete_positive,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 更新界面UI
                                    mSubtitleView.setVisibility(View.GONE);
                                    mSelectTextView.removeAllSubtitle();
                                    mSelectTextView.isSubtitleUnitNull(true);

                                    // 更新sdk数据
                                    SubtitleHelper.getInstance(getContext()).hideSutitle();
                                    SubtitleHelper.getInstance(getContext()).clearSubtitleDatas();

                                    mSelectTextView.setPromptText(0);
                                    mSelectTextView.showEditSubtitles(false);
                                    mSelectTextView.showInputSubtitle();

                                    try {
                                        mClearAlertDialog.dismiss();
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                }
                            });
        }

        try {
            mClearAlertDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    @Override
    public void onPreCheck() {
        showLoadingDialog();
    }

    /**
     * "result_error" shows the damage dialog and restores nothing. Otherwise mVLogDraftBean must
     * be non-null, and each part of the draft is restored from it in turn.
     */
    @Override
    public void onVideoChecked(String data) {
        hideLoadingDialog();
        if ("result_error".equals(data)) {
            showDraftDamageDialog();
        } else {
            mTopicId = mVLogDraftBean.getTopicId();
            mTopicName = mVLogDraftBean.getTopicName();
            restoreEditAndFilterDataByDraft(mVLogDraftBean);
            restoreMusicDataByDraft(mVLogDraftBean);
            restoreSubtitleDataByDraft(mVLogDraftBean);
            restoreModelDataByDraft(mVLogDraftBean);
            restoreLogByDraft(mVLogDraftBean);
        }
    }

    /**
     * Does nothing when there is no draft or no model name.
     */
    private void restoreModelDataByDraft(VLogDraftBean vLogDraftBean) {
        if (vLogDraftBean == null) {
            return;
        }

        String modelZipName = vLogDraftBean.getModelData();
        if (mEditorModelView != null && !TextUtils.isEmpty(modelZipName)) {
            mEditorModelView.setCurrentID(modelZipName);
        }
    }

    private void onAudioShaftprogress(float relativeX) {
        if (mVlogEditManager == null) {
            return;
        }
        playPause(true);
        // Maps the shaft's relative position onto the timeline, plus 10 ms. For example, 10000 ms
        // * 0.5 = 5000, and the seek goes to 5010.
        long currentPlayTime = (long) (mVlogEditManager.getDuration() * relativeX);
        currentPlayTime += 10;
        mVlogEditManager.seek(currentPlayTime);
        if (mMusicAudioManager != null) {
            mMusicAudioManager.seekTo(currentPlayTime);
        }
        // The position is forwarded only while the subscription is still live.
        if (mScrollProgressSubscriber != null && !mScrollProgressSubscriber.isUnsubscribed()) {
            mScrollProgressSubscriber.onNext(currentPlayTime);
        }
        doCheckVideoProgress();
        updateCurrentPlayTime();
    }

    public void doCheckVideoProgress() {
        if (mVideoShaft != null && mVlogEditManager != null) {
            // Turns the play time into a 0..1 shaft position. A time past the end, such as 12000 /
            // 10000, is clamped to 1.0.
            float fraction = mVlogEditManager.getCurrentPlayTime() * 1.0F / mVlogEditManager.getDuration();
            fraction = Math.max(fraction, 0);
            fraction = Math.min(fraction, 1.0F);
            mVideoShaft.setCurrentRelativelyPosition(fraction);
            progressUpdateLastNextBtnState(fraction);
        }
    }

    private void updateCurrentPlayTime() {
        if (mClipController != null) {
            mClipController.updateCurrentPlayTime();
        }
        // Tab 3 syncs the music view and tab 4 syncs the text view. Other tabs update only the
        // clip controller.
        if (mCurrentTab == 3) {
            if (mSelectMusicView != null && mVlogEditManager != null) {
                mSelectMusicView.setCurrentTime(mVlogEditManager.getCurrentPlayTime());
            }
        }

        if (mCurrentTab == 4) {
            if (mSelectMusicView != null && mVlogEditManager != null) {
                mSelectTextView.setCurrentTime(mVlogEditManager.getCurrentPlayTime());
            }
        }

    }


    /**
     * Hidden controls use INVISIBLE so they keep their layout space. The video frame accepts
     * clicks only while the controls are shown.
     */
    private void updateButtonVisiablity(boolean isUp) {

        if (isUp) {
            mTitleBar.setVisibility(View.VISIBLE);
            mLastNextContainer.setVisibility(View.VISIBLE);
            mVideoFrame.setClickable(true);
            mIvPlay.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.INVISIBLE);
            mLastNextContainer.setVisibility(View.INVISIBLE);
            mVideoFrame.setClickable(false);
            mIvPlay.setVisibility(View.INVISIBLE);
        }
    }

    private void progressUpdateLastNextBtnState(float fraction) {
        // Within 0.1% of either end, the button in that direction is dimmed to 0.3 and the other
        // is restored. The alpha checks skip redundant setAlpha calls.
        if (fraction <= 0.001) {
            if (mBtnLastVideo != null && mBtnLastVideo.getAlpha() != 0.3f) {
                mBtnLastVideo.setAlpha(0.3f);
            }
            if (mBtnNextVideo != null && mBtnNextVideo.getAlpha() != 1.0f) {
                mBtnNextVideo.setAlpha(1.0f);
            }
        } else if (fraction >= 0.999) {
            if (mBtnNextVideo != null && mBtnNextVideo.getAlpha() != 0.3f) {
                mBtnNextVideo.setAlpha(0.3f);
            }
            if (mBtnLastVideo != null && mBtnLastVideo.getAlpha() != 1.0f) {
                mBtnLastVideo.setAlpha(1.0f);
            }
        } else {
            if (mBtnNextVideo != null && mBtnNextVideo.getAlpha() != 1.0f) {
                mBtnNextVideo.setAlpha(1.0f);
            }
            if (mBtnLastVideo != null && mBtnLastVideo.getAlpha() != 1.0f) {
                mBtnLastVideo.setAlpha(1.0f);
            }
        }
    }


    /**
     * Handles only type 102 events with a String payload. Playback is paused before parsing, and a
     * template id of "-1" clears the model instead of applying one. Parse errors are ignored, so
     * playback stays paused.
     */
    @Subscribe
    public void onEventMainThread(VLogEvents events) {
        if (events == null) {
            return;
        }
        if (events.type == 102 && events.obj != null && events.obj instanceof String) {
            if (mVlogEditManager != null) {
                mVlogEditManager.pause();
            }
            if (mMusicAudioManager != null) {
                mMusicAudioManager.pause();
            }
            try {
                String json = (String) events.obj;
                TemplateBean templateBean = TemplateBean.parseInit(new JSONObject(json));
                if (templateBean == null) {
                    return;
                }
                if (TextUtils.equals(templateBean.id, "-1")) {
                    cleanModel();
                } else {
                    applyModelZip(templateBean);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps 42 to "weixin", 15 to "qq" and 2 to "sina". -1, any other number, and null or
     * non-numeric input all give "phone".
     */
    private String getLoginType(String loginType) {
        try {
            int type = Integer.valueOf(loginType);
            if (type == -1) {
                return "phone";
            }
            if (type == 42) {
                return "weixin";
            }
            if (type == 15) {
                return "qq";
            }
            if (type == 2) {
                return "sina";
            }
            return "phone";
        } catch (Exception e) {
            return "phone";
        }
    }

    /**
     * The track config is cleared, then the filter is reset to no filter over the current media
     * and the audio shaft is reset. After that the effects are reapplied, and the duration and
     * frame shaft are recomputed before playback restarts.
     */
    private void cleanModel() {
        playPause(false);
        if (mVlogEditManager != null) {
            mVlogEditManager.setMediaTrackConfig(null);
        }
        if (mEditorFilterView != null) {
            mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
            mEditorFilterView.setSelectByNoFilterItem();
        }
        if (mMusicAudioManager != null) {
            mMusicAudioManager.resetAudioShaft(null, false);
        }
        changeEffect();
        updateTotalDuration();
        refreshVideoFrameShaft();
        playStart();
    }

    /**
     * Register is guarded because onStart runs again each time the fragment returns to the
     * foreground.
     */
    @Override
    public void onStart() {
        LogUtils.e("EditorFragment", "start");
        super.onStart();
        resume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        LogUtils.e("EditorFragment", "resume");
        super.onResume();
    }

    /**
     * Seeks back to the position saved in onStop. -1 means nothing has been saved yet.
     */
    private void resume() {
        if (mVideoView != null) {
            mVideoView.onResume();
        }
        if (mVlogEditManager != null) {
            mVlogEditManager.onResume();
            // resume时恢复暂停时的播放位置
            if (pauseCurrentTime != -1) {
                mVlogEditManager.seek(pauseCurrentTime);

            }
        }
        if (mPlayerHandler != null) {
            mPlayerHandler.sendEmptyMessage(2);
        }

        if (mMusicAudioManager != null) {
            mMusicAudioManager.onResume();
        }
    }

    /**
     * Voice type 1 only sets the muted flag, 2 mutes the video track, and -1 or any other value
     * leaves audio as it is. Music is prepared in every case.
     */
    private void initTogetherShootData() {
        if (mVideoShaft == null) {
            mVideoShaft = getVideoStaft();
        }

        switch (mVoiceType) {
            case -1:
                break;
            case 1:
                isAudioMuted = true;
                break;
            case 2:
                setVideoMute(true);
                break;
        }

        prepareMusicData(mMusicPath, mMusicId, mMusicName);
    }


    /**
     * Only pauses playback; the position is saved in onStop.
     */
    @Override
    public void onPause() {
        LogUtils.e("EditorFragment", "pause");
        super.onPause();
        playPause(true);
    }

    /**
     * INVISIBLE keeps the space the buttons occupy in the layout.
     */
    private void showNextVideoBtn(boolean showNextVideo) {
        if (showNextVideo) {
            mBtnLastVideo.setVisibility(View.VISIBLE);
            mBtnNextVideo.setVisibility(View.VISIBLE);
        } else {
            mBtnLastVideo.setVisibility(View.INVISIBLE);
            mBtnNextVideo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The play time is read before mVlogEditManager.onPause() so that resume() can seek back to
     * it.
     */
    @Override
    public void onStop() {
        LogUtils.e("EditorFragment", "stop");
        super.onStop();

        playPause(true);

        if (mVlogEditManager != null) {
            // 记录此时的播放位置
            pauseCurrentTime = mVlogEditManager.getCurrentPlayTime();
            mVlogEditManager.onPause();
        }
        if (mVideoView != null) {
            mVideoView.onPause();
        }

        if (mMusicAudioManager != null) {
            mMusicAudioManager.onStop();
        }
    }
}
