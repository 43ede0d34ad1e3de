package com.baidu.ugc.previeweditor.editor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.baidu.minivideo.effect.core.a.h;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.api.login.IVLogLoginListener;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.dialog.CloseOrNextDialog;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.RecordConstants;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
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
import com.baidu.ugc.editvideo.view.SelectTextView;
import com.baidu.ugc.editvideo.view.VideoEditTabLayout;
import com.baidu.ugc.editvideo.view.shaft.MultiSubtitleLayout;
import com.baidu.ugc.editvideo.view.shaft.SubtitleShaft;
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.template.TemplateLoadingManager;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.manager.TemplateInfoManager;
import com.baidu.ugc.utils.CommonUtils;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VideoUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑模板Fragment
 */
public class EditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SubtitleEditView.OnSubtitleInputListener, SubtitleHelper.SubtitleCallBack, CheckVideoResourceListener,
        EditChangeTextView.OnEditChangeTextViewViewClickListener, EditorFilterView.OnFilterSelectListener, EditorModelView.OnModelSelectListener,
        SelectTextView.OnSelectTextViewClickListener, VideoEditTabLayout.OnTabChoosedListener, MultiSubtitleLayout.SubtitleRangeChangeListener, SubtitleShaft.OnSubtitleShaftListener {

    private OnFragmentInteractionListener mListener;
    
    private VlogEditManager mVlogEditManager;
    private GLMediaPreviewView mVideoView;
    private SelectTextView mSelectTextView;

    private EditorFilterView mEditorFilterView;
    private EditorModelView mEditorModelView;

    private VideoShaft mVideoShaft;

    private MusicAudioManager mMusicAudioManager;

    //下一步
    private Button mBtnNext;
    //保存到草稿
    private Button mBtnSave;
    //返回
    private ImageView mBtnBack;
    //左箭头
    private ImageView mBtnLastVideo;
    //右箭头
    private ImageView mBtnNextVideo;
    private ImageView mIvPlay;

    private PreviewEditorData mPreviewEditorData;

    private boolean isClipTag = false;
    private int mClipStartPos = 0;
    private boolean isPlayEnd = true;

    private boolean mUseModel = false;
    private String mModelId;

    private String mMusicId;
    private String mMusicName;
    private String mMusicPath;
    private String mZipPath;
    private String mPageFrom;

    //当前的editTab
    private int mCurrentTab;

    private boolean isAudioMuted = false;
    private String mSource;


    public interface OnFragmentInteractionListener {
        List<IEffectProcessor> getEffectProcessors();

        AEffectProcessor getAEffectProcessor();

        MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter();

        VLogAudioPlayer getVLogAudioPlayer();

        void setVideoView(GLMediaPreviewView mVideoView);

        void setIMultiMediaPreparedListener(IMultiMediaPreparedListener listener);

        void setMultiMediaStateEventListener(MultiMediaStateEventListener listener);

        void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener listener);

        void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

        VlogEditManager getVlogEditManager();

        void updateEditor();

        boolean isPreview();
    }

    private CloseOrNextDialog dialog;
    private String mAlbumType;
    private String mTopicId;
    private String mTopicName;
    private String mVid;
    private long mCoverTimestamp;
    private String orientation;


    /**
     * Downloads the template package. Both outcomes set mZipPath to "-1" and end by starting
     * playback or updating the duration, so the editor is usable whether or not the template
     * arrives.
     */
    private void applyModelZip(TemplateBean templateBean) {
        TemplateLoadingManager downloadUtil = new TemplateLoadingManager(getActivity(), new TemplateLoadingManager.DownloadStatus() {
            @Override
            public void onCompleted(String savePath) {
                mZipPath = "-1";
                handleModelTemplate(savePath);
                refreshVideoFrameShaft();
                // Auto-play only when the app is in the foreground, so a download that finishes in
                // the background does not start sound unseen.
                if (!CommonUtils.isBackground(getActivity(), getActivity().getLocalClassName())) {
                    playStart();
                }
            }

            @Override
            public void onFailed(DownloadException exception) {
                // On failure, fall back to the plain editor: rebuild the controller, reapply the
                // current tab without its extra action, and play the clips as they are.
                initController();
                onTabChoosed(mCurrentTab, false);
                mZipPath = "-1";
                playStart();
                updateTotalDuration();
            }
        });
        downloadUtil.startDownload(templateBean);
    }

    /**
     * Both views are checked because a download callback can arrive before they are set up.
     */
    private void refreshVideoFrameShaft() {
        if (mVideoShaft != null && mVlogEditManager != null)
            mVideoShaft.generateVideoFrameShaft(mVlogEditManager.getInputMultiMediaData());
    }

    private void handleModelTemplate(String savePath) {
        // A null result means no usable template at savePath; the else branch then takes the same
        // fallback as a failed download, plus the together-shoot data.
        TemplateInfo templateInfo = TemplateInfoManager.getInstance().getTemplateInfo(savePath);
        if (templateInfo != null) {
            try {
                // The JSON round trip through Gson produces a new TemplateInfo built from the
                // data, and the code below works only on that object.
                String dataJson = TemplateInfo.toJSON(templateInfo);
                Gson gson = new Gson();
                TemplateInfo templateInfo1 = gson.fromJson(dataJson, TemplateInfo.class);
                // The track config is applied before the filter check, so it takes effect even
                // when the template has no filter.
                mVlogEditManager.setMediaTrackConfig(templateInfo1.trackConfig);
                if (templateInfo1 != null && templateInfo1.filter != null) {
                    mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
                    //设置滤镜信息
                    VLogManage.getInstance().addFilterItem(new FilterItem(templateInfo1.filter));
                    //设置滤镜选中状态
                    mEditorFilterView.setSelectedByFilterItem(templateInfo1.filter.param);
                    mEditorModelView.setApplyedTemplateInfo(templateInfo1);
                }
                initMusicData(templateInfo1);
                prepareMusicData(mMusicPath, mMusicId, mMusicName);
                changeEffect();
                updateTotalDuration();
            } catch (Exception ex) {
                ex.printStackTrace();
                updateTotalDuration();
            }
        } else {
            initController();
            initTogetherShootData();
            onTabChoosed(mCurrentTab, false);
            playStart();
            updateTotalDuration();
        }
    }


    /**
     * Without template music the music fields keep their earlier values, so prepareMusicData may
     * rebuild from the previous track.
     */
    private void initMusicData(TemplateInfo info) {
        if (info != null && info.music != null) {
            mMusicName = info.music.name;
            mMusicId = info.music.id;
            mMusicPath = info.resourcePath + File.separator + info.music.musicFileName;
        }
    }


    /**
     * Builds the music shaft by repeating the track to fill the video. Entries alternate with
     * silent placeholders (null path, zero length), starting with one. If any of the three values
     * is empty, nothing changes.
     */
    private void prepareMusicData(String musicPath, String musicId, String musicName) {
        if (TextUtils.isEmpty(musicPath) || TextUtils.isEmpty(musicId) || TextUtils.isEmpty(musicName))
            return;
        try {
            long duration = mVlogEditManager.getDuration();
            // This length and the video duration are compared directly, so both must be in the
            // same unit.
            int audioDuration = VideoUtils.getVideoDuration(musicPath);
            List<AudioPlayData> audioList = new ArrayList<>();
            AudioPlayData tempData = new AudioPlayData(null, 0, 0, 0.0f);
            tempData.realDuration = 0;
            audioList.add(tempData);
            int audioInPoint = audioDuration;
            // repeat the whole track while it still fits in the video duration
            while (audioInPoint <= duration) {
                tempData = new AudioPlayData(null, 0, 0, 0.0f);
                tempData.realDuration = 0;
                AudioPlayData audioData = new AudioPlayData(musicPath, 0, audioDuration, 0.5f);
                audioData.realDuration = audioDuration;
                audioData.audioName = musicName;
                audioData.id = musicId;
                audioData.volume = 0.5f;
                audioList.add(audioData);
                audioList.add(tempData);
                audioInPoint += audioDuration;
            }
            // fill the remaining time with a truncated piece of the track
            if (audioInPoint > duration && audioInPoint - audioDuration < duration) {
                int endInPoint = audioInPoint - audioDuration;
                tempData = new AudioPlayData(null, 0, 0, 0.0f);
                tempData.realDuration = 0;
                AudioPlayData audioData = new AudioPlayData(musicPath, 0, (int) duration - endInPoint, 0.5f);
                // realDuration stays the full track length, while the third constructor argument
                // holds the shortened length.
                audioData.realDuration = audioDuration;
                audioData.audioName = musicName;
                audioData.id = musicId;
                audioData.volume = 0.5f;
                audioList.add(audioData);
                audioList.add(tempData);
            }
            mMusicAudioManager.resetAudioShaft(audioList, isAudioMuted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        if (v == mIvPlay || v == mVideoView) {
            // In clip mode with a preview music player, a tap restarts from mClipStartPos once
            // playback has ended, and otherwise resumes. Outside clip mode it toggles play and
            // pause.
            if (isClipTag && mMusicAudioManager.getPreviewMusicPlayer() != null) {
                if (isPlayEnd) {
                    playVideoFromClip(mClipStartPos);
                } else {
                    resumeVideoFromClip();
                }
            } else {
                if (mVlogEditManager != null && !mVlogEditManager.isPlaying()) {
                    playStart();
                } else {
                    playPause(true);
                }
            }
        } else if (v == mBtnBack) {
            backDialog();
        } else if (v == mBtnNext) {
            handleNextBtnEvent(true);
        } else if (v == mBtnLastVideo) {
            // Playback is paused before switching clips, so the switch never happens while
            // playing.
            playPause(true);
            lastVideo(mVlogEditManager.getCurrentIndex());
            VlogReportManager.doClickReport("left_arrow",mPageTab,mPageTag,null,null,null,null,null);
        } else if (v == mBtnNextVideo) {
            playPause(true);
            nextVideo(mVlogEditManager.getCurrentIndex());
            VlogReportManager.doClickReport("right_arrow",mPageTab,mPageTag,null,mPrePageTab,mPrePageTab,null,null);
        } else if (v == mBtnSave) {
            handleSaveBtnEvent();
        }
    }

    private void handleSaveBtnEvent() {
        // Without login, the draft is still saved but with the last flag false; the login prompt
        // only shows a toast on success.
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {

            List<AbstractMap.SimpleEntry<String, String>> ext = new ArrayList<>();
            if (AlbumMVLogger.haveThemeId() && mListener != null && mListener.isPreview()) {
                ext.add(new AbstractMap.SimpleEntry<>("from", AlbumMVLogger.getThemeIdWithPrefix()));
            }
            VlogReportManager.doOtherKeyReport("display", "vlog_draft_login_pop",mPageTab,mPageTag,null,mPrePageTab,mPrePageTab,null,ext);
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().login(getContext(), new IVLogLoginListener() {
                    @Override
                    public void onSuccess(String data) {
                        AlbumMVLogger.sendLoginSuc();
                        MToast.showToastMessage("已成功保存至个人中心-草稿箱");
                    }

                    @Override
                    public void onCancel(String data) {

                    }
                });
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            checkSaveOrChangeDraftData(true, true, false);
        } else {
            checkSaveOrChangeDraftData(true, true, true);
        }
    }

    /**
     * islog is false only on the re-entry after a successful login, so the publish action is
     * logged once per tap.
     */
    private void handleNextBtnEvent(boolean islog) {
        if (mVlogEditManager != null) {
            // getDuration is divided by 1000, so it is in milliseconds, and the limits are
            // compared in whole seconds, truncated. Example: 2999 ms gives 2 s.
            int duration = (int) (mVlogEditManager.getDuration() / 1000);
            if (duration < UgcSdk.getInstance().getStartData().publishVideoMinTime) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                int maxTime = UgcSdk.getInstance().getStartData().publishVideoMinTime;
                String maxsecond = UIUtils.formatTimeMinutes(maxTime);
                // Seconds still missing. Example: minimum 3 s, video 2 s, so 1 s short.
                int preSecond = UgcSdk.getInstance().getStartData().publishVideoMinTime - duration;
                String preStr = UIUtils.formatTimeMinutes(preSecond);

                dialog = new CloseOrNextDialog(getActivity(), 2,
                        getString(R.string.video_edit_next_dialog_content_min_title) + maxsecond,
                        getString(R.string.video_edit_next_dialog_content_min_start) + preStr + getString(R.string.video_edit_next_dialog_content_min));

                dialog.show();
                List<AbstractMap.SimpleEntry<String, String>> ext = new ArrayList<>();
                ext.add(new AbstractMap.SimpleEntry<>("status", "short"));
                VlogReportManager.doOtherKeyReport("display", "vlog_gorelease_fail", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", ext);
                // Too short or too long: show a dialog, report the failure and stop before
                // anything is exported or published.
                return;
            } else if (duration > UgcSdk.getInstance().getStartData().publishVideoMaxTime) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                int maxTime = UgcSdk.getInstance().getStartData().publishVideoMaxTime;
                String maxStringTime = UIUtils.formatTimeMinutes(maxTime);
                int preSecond = duration - UgcSdk.getInstance().getStartData().publishVideoMaxTime;
                UIUtils.formatTimeMinutes(preSecond);
                dialog = new CloseOrNextDialog(getActivity(), 2,
                        getString(R.string.video_edit_next_dialog_content_max_title) + maxStringTime,
                        "超过300秒的视频不满足投放要求，\n" + "请修改。");

                dialog.show();

                List<AbstractMap.SimpleEntry<String, String>> ext = new ArrayList<>();
                ext.add(new AbstractMap.SimpleEntry<>("status", "long"));
                VlogReportManager.doOtherKeyReport("display", "vlog_gorelease_fail", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", ext);
                return;
            }
        }

        //有声视频的处理
        final UgcSdk.ResultData resultData = new UgcSdk.ResultData();
        List<MultiMediaData> multiMediaDatas = mVlogEditManager.getInputMultiMediaData();
        if (multiMediaDatas != null) {
            // When muted, every input clip gets volume 0 before the config is exported, so the
            // exported config carries the silence.
            if (mVlogEditManager.isMute()) {
                int inputSize = multiMediaDatas.size();
                for (int i = 0; i < inputSize; i++) {
                    mVlogEditManager.setVolume(i, 0.0f);
                }

            }
        }

        h aEffectEntity = null;
        String json = mVlogEditManager.exportConfigJson("draft");

        // If the JSON does not parse, photoAEffectEntity is left null.
        try {
            aEffectEntity = new Gson().fromJson(json, h.class);
        } catch (JsonSyntaxException ex) {

        }
        List<MultiMediaData> data = new ArrayList<>();
        List<FilterItem> filterItemList = new ArrayList<>();
        if (mVlogEditManager.getInputMultiMediaData() != null) {
            for (MultiMediaData multiMediaData : mVlogEditManager.getInputMultiMediaData()) {
                // Header and footer entries are left out of the published clips. Each filter item
                // is added only once, even when several clips share it.
                if (!multiMediaData.isHeader() && !multiMediaData.isFooter()) {
                    data.add((MultiMediaData) multiMediaData.clone());
                    FilterItem item = VLogManage.getInstance().getFilterItem(multiMediaData.filterId);
                    if (item != null && !filterItemList.contains(item)) {
                        filterItemList.add(item);
                    }
                }
            }
        }
        resultData.photoDataList = data;
        resultData.filterItemList = filterItemList;
        if (mMusicAudioManager != null) {
            resultData.audioDataList = mMusicAudioManager.getAudioPlayDataList();
        }
        resultData.photoAEffectEntity = aEffectEntity;
        // The video path is the first entry of the shared MultiMediaDataManage list, so that list
        // must not be empty here.
        resultData.videoPath = MultiMediaDataManage.getInstance().getMultiMediaData(0).path;
        //话题选择信息
        TopicSelect topicSelect = new TopicSelect();
        topicSelect.selected = !TextUtils.isEmpty(mTopicName);
        topicSelect.name = mTopicName;
        topicSelect.id = mTopicId;
        // Topic, album type and vid are stored in the shared start data, not in resultData, so the
        // next screen reads them from there.
        UgcSdk.getInstance().getStartData().topicSelect = topicSelect;
        UgcSdk.getInstance().getStartData().mAlbumType = mAlbumType;
        UgcSdk.getInstance().getStartData().mVid = mVid;
        //字幕设置
        resultData.subTitleUnits = mSelectTextView.getSubtitleList();
        resultData.mSubTitleConfig = SubtitleHelper.getInstance(getContext()).getSubTitleConfig();

        // These are shared static values, so this sets the output size for every later reader, not
        // just this publish.
        RecordConstants.VIDEO_CONSTANT_WIDTH = 1280;
        RecordConstants.VIDEO_CONSTANT_HEIGHT = 720;

        resultData.coverTimestamp = mCoverTimestamp;
        resultData.orientation = orientation;
        // The draft is saved or updated before the login check, so a user who has not logged in
        // still keeps the draft.
        checkSaveOrChangeDraftData(UgcSdk.getInstance().getUgcSdkCallback().isLogin(), false, false);
        if (islog) publishActionLogReport(resultData);
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().login(getContext(), new IVLogLoginListener() {
                    @Override
                    public void onSuccess(String data) {
                        // After login the whole method runs again, duration checks included, with
                        // logging turned off.
                        handleNextBtnEvent(false);
                        VLogLogHelper.logLoginSuccess(getLoginType(data));
                    }

                    @Override
                    public void onCancel(String data) {
                        VLogLogHelper.logCloseLoginPanel();
                    }
                });


            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            VLogLogHelper.logDisPlayLoginPanel();
            return;
        }
        long duration = mVlogEditManager.getDuration();
        if (mPreviewEditorData != null) {
            // The publish result goes back through the callback given in the preview data, if
            // there is one.
            resultData.callback = mPreviewEditorData.callback;
        }
        UgcSdk.getInstance().enterToPublishActivity(getContext(), resultData, mSource, mUseModel, mPageTab, mPageFrom, duration,mModelId);
    }
}
