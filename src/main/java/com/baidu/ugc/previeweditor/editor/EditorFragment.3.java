package com.baidu.ugc.previeweditor.editor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.minivideo.effect.core.a.e;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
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
import com.baidu.ugc.editvideo.view.ConfirmTabLayout;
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
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.template.TemplateLoadingManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.manager.TemplateInfoManager;
import com.baidu.ugc.utils.CommonUtils;
import com.baidu.ugc.utils.DeviceUtils;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.ScreenUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频编辑
 */

public class EditorFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        SubtitleEditView.OnSubtitleInputListener,
        SubtitleHelper.SubtitleCallBack,
        CheckVideoResourceListener,
        EditChangeTextView.OnEditChangeTextViewViewClickListener,
        EditorFilterView.OnFilterSelectListener,
        EditorModelView.OnModelSelectListener,
        SelectTextView.OnSelectTextViewClickListener,
        VideoEditTabLayout.OnTabChoosedListener,
        MultiSubtitleLayout.SubtitleRangeChangeListener,
        SubtitleShaft.OnSubtitleShaftListener {

    private ImageView mBtnBack, mBtnLastVideo, mBtnNextVideo, mIvPlay;
    private Button mBtnSave;
    private Button mBtnNext;
    /**
     * -1 means not yet measured. It is measured on the first layout pass on Samsung devices only.
     * Elsewhere it stays -1, which makes the keyboard-height formula add 1.
     */
    private int mExtraHeight = -1;

    private String mMusicId;
    private String mMusicPath;
    private String mMusicName;
    private boolean isClipTag = false;
    private int mClipStartPos = 0;
    /**
     * Starts true so the first tap in clip mode plays from mClipStartPos instead of resuming.
     */
    private boolean isPlayEnd = true;
    private String mPageFrom;
    private PreviewEditorData mPreviewEditorData;
    private int mCurrentTab;
    private VLogDraftBean mVLogDraftBean;
    private EditorModelView mEditorModelView;
    private List<String> mFroms;
    private boolean mUseModel = false;
    private Map<String, String> mTemplateMap = new HashMap<>();
    /**
     * When not -1, the next onPrepared call is consumed: it resets this to -1 and skips the setup.
     */
    private long pauseCurrentTime = -1L;
    private String mModelId;
    private String mAlbumType;
    private String mTopicId;
    private String mTopicName;
    private String orientation;

    // 滤镜
    private EditorFilterView mEditorFilterView;
    private MusicAudioManager mMusicAudioManager;
    private SubtitleEditView mSubtitleEditView;
    private SelectTextView mSelectTextView;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    private EditChangeTextView mEditChangeTextView;
    private View mBgLayoutRoot;
    private SubtitleView mSubtitleView;

    private ConfirmTabLayout mTabBottomConfirmLayout;
    private VideoEditTabLayout mTabBottomLayout;
    private SelectMusicView mSelectMusicView;
    private PreViewFrameLayout mVideoFrame;

    private String mSource;

    private String mVid;

    private int mVoiceType;

    private VLogAudioPlayer mVLogAudioPlayer;

    private VlogEditManager mVlogEditManager;

    private GLMediaPreviewView mVideoView;
    private List<IEffectProcessor> mEffectProcessors;

    private IMultiMediaPreparedListener mIMultiMediaPreparedListener;

    private MultiMediaStateEventListener mMultiMediaStateEventListener;

    private MultiMediaTimelineUpdateListener mMultiMediaTimelineUpdateListener;

    // 是否有软键盘显示
    private boolean mIsSoftKeyboardShowing;

    private OnFragmentInteractionListener mListener;
    private MultiMediaDataSourceViewAdapter mMultiMediaDataSourceViewAdapter;
    private long mCoverTimestamp;
    private boolean mIsArMode;

    /**
     * The host supplies the shared player, effect and adapter objects, and receives this
     * fragment's playback listeners.
     */
    public interface OnFragmentInteractionListener {
        void updateEditor();

        VlogEditManager getVlogEditManager();

        List<IEffectProcessor> getEffectProcessors();

        VLogAudioPlayer getVLogAudioPlayer();

        void setVideoView(GLMediaPreviewView videoView);

        MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter();

        boolean isPreview();

        void setIMultiMediaPreparedListener(IMultiMediaPreparedListener iMultiMediaPreparedListener);

        void setMultiMediaStateEventListener(MultiMediaStateEventListener multiMediaStateEventListener);

        void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener multiMediaTimelineUpdateListener);

        AEffectProcessor getAEffectProcessor();

        void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener);
    }

    @Override
    protected void onBindListener() {
        mBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        mBtnLastVideo.setOnClickListener(this);
        mBtnNextVideo.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);

        mSelectTextView.setOnSelectTextViewClickListener(this);
        mEditChangeTextView.setOnEditChangeTextViewViewClickListener(this);

        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // The root height stands in for the screen height. The visible frame shrinks when
                // the soft keyboard covers the window.
                int screenHeight = mBgLayoutRoot.getHeight();

                // The offset is measured only once, on the first layout with no keyboard, so it is
                // not remeasured while the keyboard is open.
                if (mExtraHeight == -1) {
                    if (DeviceUtils.isSamSungMobile()) {
                        mExtraHeight = screenHeight - (rect.bottom - rect.top);
                    }
                }

                // Example with the offset still -1: root 2000, visible frame 1200 gives 2000 -
                // (1200 - 1) = 801.
                int keyboardHeight = screenHeight - (rect.bottom - rect.top + mExtraHeight);
                // Counts as a keyboard only above a third of the root height, so small frame
                // changes don't toggle it. 801 > 666 gives showing.
                boolean tempShowing = keyboardHeight > screenHeight / 3;

                // Acts only when the showing state changes. Repeated layout passes in the same
                // state do nothing.
                if ((mIsSoftKeyboardShowing && !tempShowing) || (!mIsSoftKeyboardShowing && tempShowing)) {
                    mIsSoftKeyboardShowing = tempShowing;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleEditView.getLayoutParams();

                    if (mIsSoftKeyboardShowing) {
                        // The bottom margin equals the keyboard height, which keeps the subtitle
                        // editor just above the keyboard.
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, keyboardHeight);
                        mSubtitleEditView.setLayoutParams(layoutParams);

                    } else {
                        mSubtitleEditView.setVisibility(View.GONE);
                        updateButtonVisiablity(true);
                        mSubtitleView.isShowSubtitle(true);

                        // Closing the keyboard ends editing: the input mode returns to Chinese
                        // subtitles for the next open.
                        mSubtitleEditView.setInputStatus("key_chinese_subtitle");

                        if (mVlogEditManager != null) {
                            long currentTime = mVlogEditManager.getCurrentPlayTime();
                            // Looks 250 ms past the playhead. The subtitle overlay stays visible
                            // only if a subtitle exists there.
                            boolean iscur = mSelectTextView.isHaveSubtitle(currentTime + 250);
                            if (!iscur) {
                                mSubtitleView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        };

        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        mSubtitleEditView.setOnSubtitleInputListener(this);

        mSelectMusicView.operateAudio(null);

        mTabBottomConfirmLayout.setConfirmListener(new ConfirmTabLayout.OnConfirmListener() {
            @Override
            public void onConfirm(boolean r) {
                // Only confirm state 2 closes the confirm bar and applies the music choice.
                if (mTabBottomConfirmLayout.getState() == 2) {
                    mTabBottomConfirmLayout.setVisibility(View.GONE);
                    mTabBottomLayout.setVisibility(View.VISIBLE);
                    mMusicAudioManager.getPreviewMusicPlayer().onPause();
                    mSelectMusicView.setMusicOptionConfirm(r);
                }
            }

            @Override
            public void onClose() {
                onVolumeViewClose(false);
            }
        });

        mVideoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVlogEditManager.isPlaying()) {
                    playPause(true);
                    if (isClipTag && mMusicAudioManager.getPreviewMusicPlayer() != null) {
                        mMusicAudioManager.getPreviewMusicPlayer().onPause();
                    }
                } else {
                    if (isClipTag && mMusicAudioManager.getPreviewMusicPlayer() != null) {
                        // After playback has ended, clip mode restarts from the clip start.
                        // Otherwise it resumes where it paused.
                        if (isPlayEnd) {
                            playVideoFromClip(mClipStartPos);
                        } else {
                            resumeVideoFromClip();
                        }
                    } else {
                        playStart();
                    }
                }
            }
        });
    }

    private void initMultiMediaVideoView() {
        String id = UgcSdk.getInstance().getDraftID();

        // A non-empty draft id restores media from the current draft. Otherwise the media picked
        // in the local picker is used.
        if (!TextUtils.isEmpty(id)) {
            LogUtils.e("EditorFragment", "initMultiMediaVideoView mDataId != null");
            mVLogDraftBean = DraftBoxManager.getInstance().getCurrentVLogDraftBean();
            if (mVLogDraftBean != null) {
                MultiMediaDataManage.getInstance().setEntities(mVLogDraftBean.parseClass(mVLogDraftBean.getMultimediadata()
                        , new TypeToken<ArrayList<MultiMediaData>>() {
                        }));
            }
        } else {
            LogUtils.e("EditorFragment", "initMultiMediaVideoView mDataId=null");
            MultiMediaDataManage.getInstance().setLocalEntities(VideoImagePicker.getInstance().getSelectedMedias());
        }

        mVideoView.setZOrderMediaOverlay(true);

        // With no media, nothing below runs, and the player fields from the host stay unset.
        if (MultiMediaDataManage.getInstance().getMultiMediaSize() == 0) {
            return;
        }
        if (null != mListener) {
            mVlogEditManager = mListener.getVlogEditManager();
            mMultiMediaDataSourceViewAdapter = mListener.getMultiMediaDataSourceViewAdapter();
            mEffectProcessors = mListener.getEffectProcessors();
            mVLogAudioPlayer = mListener.getVLogAudioPlayer();

            mVideoView.setMultiMediaDataSourceViewAdapter(mMultiMediaDataSourceViewAdapter);

            MultiMediaDataManage.getInstance().bindVlogEditManager(mVlogEditManager);

            // Must run after mVlogEditManager is assigned, because the listener setup calls it
            // directly.
            multiMediaStateEventListener();

            // Playback is not looped. The end of playback is handled in onPlayEnd.
            mVlogEditManager.setLooping(false);

            mVideoView.setEffectProcessor(mEffectProcessors);

            // The subtitle helper gets the same effect processors and edit manager as the preview,
            // so subtitles render into it.
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setContext(BaseActivity.toRealActivity(getContext()));
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setSubtitleCallBack(this);
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setIEffectProcessor(mEffectProcessors);
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setVLogManager(mVlogEditManager);
        }
    }

    private void multiMediaStateEventListener() {
        mIMultiMediaPreparedListener = new IMultiMediaPreparedListener() {

            @Override
            public void onPrepared() {
                LogUtils.e("EditorFragment", "onPrepared");
                // "-1" means template handling already finished or failed. Later prepares then
                // skip all setup.
                if ("-1".equals(mZipPath)) {
                    return;
                }
                if (pauseCurrentTime != -1) {
                    pauseCurrentTime = -1;
                    return;
                }

                updateTotalDuration();

                // The template is used only when both its zip path and MD5 are present. The rest
                // of the setup waits for the download result.
                if (!TextUtils.isEmpty(mZipPath) && !TextUtils.isEmpty(mZipMD5)) {
                    mUseModel = true;
                    downloadZip(mZipPath);
                } else {
                    // Without a template, playback stays paused at 10 ms and the editor controls
                    // are built at once.
                    mVlogEditManager.pause();
                    mVlogEditManager.seek(10);
                    initController();
                    initTogetherShootData();
                    onTabChoosed(mCurrentTab, false);
                }
            }
        };

        mMultiMediaStateEventListener = new MultiMediaStateEventListener() {
            @Override
            public void onPlayEnd() {
                // Posted to the UI thread because it changes views and the isPlayEnd flag read by
                // the click handler.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPlayEnd = true;
                        if (isClipTag) {
                            stopVideoFromClip();
                        } else {
                            playPause(true);
                        }
                    }
                });
            }

            @Override
            public void onIndexChanged(int currentIndex, int oldIndex) {
            }

            @Override
            public void onRepeatIndexLoop(int repeatIndex) {
                List<e> effects = getMediaSegment();
                // repeatIndex may exceed the segment list, and a null list is also skipped.
                if (effects == null || effects.size() <= repeatIndex) {
                    return;
                }
                if (null != mMusicAudioManager) {
                    mMusicAudioManager.playAudio(effects.get(repeatIndex).d, false);
                }
            }

            @Override
            public void onRepeatIndexEnd(int repeatIndex) {
            }

            @Override
            public void onLoop() {
            }
        };

        mVlogEditManager.setMultiMediaTimelineUpdateListener(new MultiMediaTimelineUpdateListener() {

            @Override
            public void onTimelineUpdate(long currentPosition, long totalDuration) {
                // The filter name follows the segment index on every timeline tick.
                updateFilterName(mVlogEditManager.getCurrentIndex());
            }
        }, false);

        if (null != mListener) {
            mListener.setIMultiMediaPreparedListener(mIMultiMediaPreparedListener);
            mListener.setMultiMediaStateEventListener(mMultiMediaStateEventListener);
            mListener.setMultiMediaTimelineUpdateListener(mMultiMediaTimelineUpdateListener);
        }
    }

    public void setPreviewEditorData(PreviewEditorData data) {
        mPreviewEditorData = data;
    }

    @Override
    protected void onApplyData() {
        // Sets the page tags first; they are set even when no preview data was passed.
        mPageTab = "vlog_edit";
        mIsArMode = ArSettings.getArBrandType() == 1;
        if (null != mPreviewEditorData) {
            mPrePageTab = mPreviewEditorData.preTab;
            // The draft id is set here and read later in initMultiMediaVideoView to choose draft
            // or picker media.
            UgcSdk.getInstance().setDraftID(mPreviewEditorData.dataid);
            mZipPath = mPreviewEditorData.zipPath;
            setMD5(mPreviewEditorData.zipMD5);
            mTopicId = mPreviewEditorData.topicId;

            // The album type takes the topic id.
            mAlbumType = mTopicId;
            mTopicName = mPreviewEditorData.topicName;
            mPageFrom = mPreviewEditorData.fromWhere;
            mSource = mPreviewEditorData.source;
            mVid = mPreviewEditorData.vid;
            mVoiceType = mPreviewEditorData.voiceType;
            mMusicName = mPreviewEditorData.musicName;
            mMusicId = mPreviewEditorData.musicId;
            mMusicPath = mPreviewEditorData.musicPath;
            mCoverTimestamp = mPreviewEditorData.coverTimestamp;
            mFroms = mPreviewEditorData.froms;
            mModelId = mPreviewEditorData.modelId;
            orientation = mPreviewEditorData.orientation;
        }

        mIsSoftKeyboardShowing = false;
        mSubtitleView.englishSubtitleVisibility(View.GONE);
        mSubtitleEditView.shwoEnglishSubtitle(false);
        mEditorModelView.setFroms(mFroms);
        // The preview width is forced to the full screen width.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth();
        mVideoView.setLayoutParams(params);
    }

    /**
     * Holds the template zip path until the download completes or fails, then "-1".
     */
    private String mZipPath;
    private String mZipMD5;

    private void setMD5(String md5) {
        mZipMD5 = md5;
        // An empty MD5 is stored but not passed to the model view.
        if (!TextUtils.isEmpty(md5) && null != mEditorModelView) {
            mEditorModelView.setCurrentMD5(md5);
        }
    }

    private void downloadZip(final String zipPath) {
        TemplateLoadingManager loadingManger = new TemplateLoadingManager(getActivity(), new TemplateLoadingManager.DownloadStatus() {

            @Override
            public void onCompleted(String templatePath) {
                // Set before handling so that later onPrepared calls don't start another download.
                mZipPath = "-1";

                // Keeps the first extracted path for each zip path. Later results for the same zip
                // path are not stored.
                if (!mTemplateMap.containsKey(zipPath)) {
                    mTemplateMap.put(zipPath, templatePath);
                }

                handleTemplate(templatePath);
            }

            @Override
            public void onFailed(DownloadException e) {
                // On failure the editor starts without a template: controls, tabs and playback, as
                // in the plain path.
                initController();
                initTogetherShootData();
                onTabChoosed(mCurrentTab, false);
                mZipPath = "-1";
                playStart();

                updateTotalDuration();
            }
        });

        // The MD5 passed along with the zip path is taken from setMD5.
        TemplateBean info = new TemplateBean();
        info.file = zipPath;
        info.md5 = mZipMD5;
        loadingManger.startDownload(info);
    }

    private void handleTemplate(String templatePath) {
        TemplateInfo info = TemplateInfoManager.getInstance().getTemplateInfo(templatePath);
        if (null != info) {
            try {
                // The JSON round trip through Gson builds a new TemplateInfo, separate from the
                // instance held by TemplateInfoManager.
                String jsonStr = TemplateInfo.toJSON(info);
                Gson gson = new Gson();
                info = gson.fromJson(jsonStr, TemplateInfo.class);

                //设置轨道数
                mVlogEditManager.setMediaTrackConfig(info.trackConfig);
                // A template filter is registered and preselected only when the template defines
                // one.
                if (null != info && info.filter != null) {
                    mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
                    VLogManage.getInstance().addFilterItem(new FilterItem(info.filter));
                    mEditorFilterView.setSelectedByFilterItem(info.filter.param);
                }

                initMusicData(info);
                initController();
                refreshVideoFrameShaft();
                initTogetherShootData();
                onTabChoosed(mCurrentTab, false);
                // Playback starts automatically only while the activity is in the foreground.
                if (!CommonUtils.isBackground(getActivity(), getActivity().getLocalClassName())) {
                    playStart();
                }
                changeEffect();
                updateTotalDuration();

            } catch (Exception e) {
                e.printStackTrace();
                initController();
                initTogetherShootData();
                onTabChoosed(mCurrentTab, false);

                playStart();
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
}
