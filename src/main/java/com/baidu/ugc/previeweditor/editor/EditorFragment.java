package com.baidu.ugc.previeweditor.editor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.ugc.R;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.DraftEventMessage;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.MultiMediaDataManage;
import com.baidu.ugc.editvideo.dialog.CloseOrNextDialog;
import com.baidu.ugc.editvideo.dialog.SaveAndExitDialog;
import com.baidu.ugc.editvideo.editmusic.DealMusicListener;
import com.baidu.ugc.editvideo.editmusic.MusicAudioManager;
import com.baidu.ugc.editvideo.editmusic.shaft.AddMusicAudioContainer;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleEditView;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.module.videoclip.ClipController;
import com.baidu.ugc.editvideo.module.videoclip.SelectClipView;
import com.baidu.ugc.editvideo.player.AudioPlayData;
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
import com.baidu.ugc.editvideo.view.shaft.VideoShaft;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.dialog.SchemaLoadingDialog;
import com.baidu.ugc.ui.fragment.BaseFragment;
import com.baidu.ugc.ui.module.CommonDialog;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import rx.i;
import rx.j;
import rx.subjects.b;

/**
 * Editor screen holding the clip, filter, music, text and model tabs. Playback goes through
 * mVlogEditManager, and the host supplies the shared processors and player through
 * OnFragmentInteractionListener.
 */
public class EditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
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

    /**
     * Implemented by the host. The fragment pulls the shared processors, adapter, audio player and
     * edit manager from it, and hands its own listeners back through the setters.
     */
    public interface OnFragmentInteractionListener {
        AEffectProcessor getAEffectProcessor();

        List<IEffectProcessor> getEffectProcessors();

        MultiMediaDataSourceViewAdapter getMultiMediaDataSourceViewAdapter();

        VLogAudioPlayer getVLogAudioPlayer();

        VlogEditManager getVlogEditManager();

        boolean isPreview();

        void setAudioOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);

        void setIMultiMediaPreparedListener(IMultiMediaPreparedListener listener);

        void setMultiMediaStateEventListener(MultiMediaStateEventListener listener);

        void setMultiMediaTimelineUpdateListener(MultiMediaTimelineUpdateListener listener);

        void setVideoView(GLMediaPreviewView videoView);

        void updateEditor();
    }

    private static final String TAG = "EditorFragment";

    public static final int NEXT_STEP = 2;

    private MultiMediaStateEventListener mMultiMediaStateEventListener;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    private MultiMediaTimelineUpdateListener mMultiMediaTimelineUpdateListener;

    /**
     * Receives music-panel events. Most actions pause playback first so the timeline does not move
     * while a panel is open or a clip is being edited.
     */
    private DealMusicListener mDealMusicListener = new DealMusicListener() {
        @Override
        public void audioShaftprogress(float progress, boolean play) {
            onAudioShaftprogress(progress);
            if (play) {
                playStart();
            }
        }

        @Override
        public void onAddAudioClick(AddMusicAudioContainer container) {
            playPause(true);
            cancelVideoSelectStatus();
            // is_first is "0" only when the audio shaft already holds more than one audio entry. A
            // missing manager or shaft is reported as "1".
            List params = new ArrayList<>();
            if (mMusicAudioManager != null
                    && mMusicAudioManager.getAudioShaft() != null
                    && mMusicAudioManager.getAudioShaft().getAudioPlayDataList().size() > 1) {
                params.add(new AbstractMap.SimpleEntry("is_first", "0"));
            } else {
                params.add(new AbstractMap.SimpleEntry("is_first", "1"));
            }
            VlogReportManager.doClickReport("add_music", mPageTab, "music", null, null, null, null,
                    params);
        }

        @Override
        public void onAudioClick(View view) {
            cancelVideoSelectStatus();
        }

        @Override
        public void onMusicSelect(int position) {
            mVlogEditManager.seek(position);
            playStart();
        }

        @Override
        public void onAudioMuteClick(boolean mute, boolean report) {
            // The confirm bar is swapped back for the tab bar and the music panel closed only on
            // the music tab with no video container selected. In every other case only the mute
            // state changes.
            if (mCurrentTab == TAB_MUSIC && mVideoShaft != null
                    && !mVideoShaft.isHaveSelectContainer()) {
                mTabBottomConfirmLayout.setVisibility(View.GONE);
                mTabBottomLayout.setVisibility(View.VISIBLE);
                mSelectMusicView.dismissPanelWithMute(mute, false);
            }
            if (mMusicAudioManager != null) {
                mMusicAudioManager.setMute(mute);
            }
            if (report) {
                List params = new ArrayList<>();
                // Only chorus pages add from, source and vid. Other pages report with an empty
                // params list.
                if ("chorus".equals(mPageFrom)) {
                    params.add(new AbstractMap.SimpleEntry("from", "chorus"));
                    params.add(new AbstractMap.SimpleEntry("source", mSource));
                    params.add(new AbstractMap.SimpleEntry("vid", mVid));
                }
                if (mute) {
                    VlogReportManager.doClickReport("music_mute", mPageTab, "music", null, null,
                            null, null, params);
                } else {
                    VlogReportManager.doClickReport("cancel_music_mute", mPageTab, "music", null,
                            null, null, null, params);
                }
            }
        }

        @Override
        public VideoShaft getVideoStaft() {
            return EditorFragment.this.getVideoStaft();
        }

        @Override
        public void onOriginVolumeClicked() {
            // Shares its steps with onAudioVolumeClicked; the two differ only in the report key.
            // isVolumeTag marks the video shaft as being in volume editing, and playback restarts
            // after the confirm bar is shown.
            showNextVideoBtn(false);
            playPause(true);
            if (mVideoShaft != null) {
                mVideoShaft.isVolumeTag = true;
            }
            mTabBottomLayout.setVisibility(View.GONE);
            mTabBottomConfirmLayout.setCloseStyle(getString(R.string.vlog_edit_volume_close));
            // Volume editing uses state 1 with a close label; the excerpt bar uses state 2 with a
            // text label.
            mTabBottomConfirmLayout.setState(1);
            mTabBottomConfirmLayout.setVisibility(View.VISIBLE);
            playStart();
            VlogReportManager.doClickReport("original_volume", mPageTab, "music", null, null, null,
                    null, null);
        }

        @Override
        public void onAudioVolumeClicked() {
            showNextVideoBtn(false);
            playPause(true);
            if (mVideoShaft != null) {
                mVideoShaft.isVolumeTag = true;
            }
            mTabBottomLayout.setVisibility(View.GONE);
            mTabBottomConfirmLayout.setCloseStyle(getString(R.string.vlog_edit_volume_close));
            mTabBottomConfirmLayout.setState(1);
            mTabBottomConfirmLayout.setVisibility(View.VISIBLE);
            playStart();
            VlogReportManager.doClickReport("music_volume", mPageTab, "music", null, null, null,
                    null, null);
        }

        @Override
        public void onClipClicked() {
            // Both the video and the music are paused, and the current time is kept in
            // lastCurrentPlayPos so that a cancelled excerpt can seek back to it.
            playPause(true);
            isPlayEnd = true;
            isClipTag = true;
            showNextVideoBtn(false);
            updateButtonVisiablity(false);
            if (mMusicAudioManager != null) {
                mMusicAudioManager.pause();
            }
            lastCurrentPlayPos = mVlogEditManager.getCurrentPlayTime();
            mTabBottomLayout.setVisibility(View.GONE);
            mTabBottomConfirmLayout.setText("节选");
            mTabBottomConfirmLayout.setState(2);
            mTabBottomConfirmLayout.setVisibility(View.VISIBLE);
            VlogReportManager.doClickReport("excerpt", mPageTab, "music", null, null, null, null,
                    null);
        }

        @Override
        public void onMusicCliped(AudioPlayData data, boolean confirmed) {
            isClipTag = false;
            showNextVideoBtn(true);
            updateButtonVisiablity(true);
            // A confirmed excerpt with a selected container resumes from that container's left
            // edge, converted to timeline progress. A cancelled excerpt, or one with no selected
            // container, returns to the time saved in onClipClicked.
            if (confirmed && mMusicAudioManager != null
                    && mMusicAudioManager.getAudioShaft() != null
                    && mMusicAudioManager.getAudioShaft().getSelectMusicAudioContainer() != null) {
                onAudioShaftprogress(mVideoShaft.getCurrentRelativelyXProgress(mMusicAudioManager.getAudioShaft()
                        .getSelectMusicAudioContainer().getLeft()));
            } else {
                playPause(true);
                mVlogEditManager.seek(lastCurrentPlayPos);
                mPlayerHandler.sendEmptyMessageAtTime(VIDEO_SEEK_PROGRESS_UPDATE, CFG_POS_INTERVAL_MS);
            }
        }

        @Override
        public void onChangeClicked() {
            playPause(true);
            VlogReportManager.doClickReport("replace", mPageTab, "music", null, null, null, null,
                    null);
        }

        @Override
        public void onDeleteClicked() {
            playPause(true);
            VlogReportManager.doClickReport("delete", mPageTab, "music", null, null, null, null,
                    null);
        }

        @Override
        public void onOriginVolumeChanged(int index, float volume, boolean applyAll) {
            // With applyAll false nothing changes here.
            if (applyAll) {
                // Every segment's stored volume is overwritten so that the data agrees with the
                // single volume given to the player.
                for (MultiMediaData data : MultiMediaDataManage.getInstance().getMultiMediaDatas()) {
                    data.volume = volume;
                }
                mVlogEditManager.setVolume(volume);
                if (mVideoShaft != null) {
                    mVideoShaft.updateMediaData(index, volume, applyAll);
                }
            }
        }

        @Override
        public void onOriginVolumeSlide(int index, int progress) {
            //  滑块值(0-100)换算为音量(0-1)
            float volume = progress * 1.0F / 100.0F;
            // For example, a slider value of 75 gives 0.75. The stored data is updated only when
            // index is inside the list, but the player and the shaft always receive the value.
            ArrayList<MultiMediaData> multiMediaDatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
            if (multiMediaDatas != null && multiMediaDatas.size() > index) {
                multiMediaDatas.get(index).volume = volume;
            }
            mVlogEditManager.setVolume(index, volume);
            if (mVideoShaft != null) {
                mVideoShaft.updateMediaData(index, volume, false);
            }
        }

        @Override
        public void onSegmentationClick() {
            playPause(true);
            VlogReportManager.doClickReport("cut_apart", mPageTab, "music", null, null, null, null,
                    null);
        }

        @Override
        public void onClick(View view) {
            // Clicking the music area clears both the music selection (null, -1) and the video
            // selection.
            updateSelectMusicView(null, -1);
            cancelVideoSelectStatus();
        }

        @Override
        public void dragOrMove() {
            playPause(true);
        }

        @Override
        public void onSlide(int position) {
        }
    };

    /**
     * Values compared against mCurrentTab and mLastTab; they must stay distinct.
     */
    public static final int TAB_CLIP = 1;
    public static final int TAB_FILTER = 2;
    public static final int TAB_MUSIC = 3;
    public static final int TAB_TEXT = 4;
    public static final int TAB_MODEL = 5;

    private b<DraftEventMessage, DraftEventMessage> mDraftSubject;
    private j mDraftSubscription;
    private SchemaLoadingDialog mLoadingDialog;
    private VlogEditManager mVlogEditManager;
    private int mCurrentTab;
    private int mLastTab;

    private List<IEffectProcessor> mEffectProcessors;
    private MultiMediaDataSourceViewAdapter mMultiMediaDataSourceViewAdapter;

    private String mVid;
    private String mSource;
    private String mPageFrom;
    private String mAlbumType;
    private String mMusicName;
    private String mMusicId;
    private String mMusicPath;
    private String orientation;

    private boolean mIsArMode;
    private boolean mIsSoftKeyboardShowing;

    private CommonDialog mAlertDialog;
    private CommonDialog mDraftDamageDialog;
    private CommonDialog mClearAlertDialog;
    private SaveAndExitDialog saveAndExitDialog;

    /**
     * 是否加入模板的提式框
     */
    private CommonDialog mModelHintDialog;

    private List<String> mFroms;
    private static final String KEY_SHOW_MODEL_TIP = "show_model_tip";

    private PlayerHandler mPlayerHandler;
    private Button mBtnNext, mBtnSave;
    private TextView mTvDuration;
    private ImageView mBtnBack, mBtnLastVideo, mBtnNextVideo;

    private PreViewFrameLayout mVideoFrame;
    private View mPreviewBox;
    private GLMediaPreviewView mVideoView;
    private VideoEditTabLayout mTabBottomLayout;
    private ConfirmTabLayout mTabBottomConfirmLayout;
    private TextView mFilterNerame;
    private ImageView mIvPlay;
    private View mBgLayoutRoot;
    private int mExtraHeight = -1;
    private ClipController mClipController;
    private SelectClipView mSelectClipView;
    private EditorFilterView mEditorFilterView;
    private EditorModelView mEditorModelView;
    private SelectMusicView mSelectMusicView;
    private SelectTextView mSelectTextView;
    private EditChangeTextView mEditChangeTextView;
    private SubtitleView mSubtitleView;
    private SubtitleEditView mSubtitleEditView;
    /**
     * Playback time saved when an excerpt starts and restored if the excerpt is cancelled.
     */
    private long lastCurrentPlayPos = 0;
    private boolean isClipTag = false;
    private int mClipStartPos = 0;
    private i mScrollProgressSubscriber;
    private boolean isPlayEnd = true;
    private String mZipPath;
    private OnFragmentInteractionListener mListener;
    private CloseOrNextDialog dialog;
    private long mCoverTimestamp;
    private RelativeLayout mTitleBar;
    private RelativeLayout mLastNextContainer;
    private FrameLayout mBottomContainer;
    private LinearLayout mBottomTabContainer;
    private IMultiMediaPreparedListener mIMultiMediaPreparedListener;
    private boolean mUseModel = false;

    /**
     * Delay in milliseconds used for the seek-progress message. The three message codes below must
     * stay distinct for mPlayerHandler.
     */
    private static final int CFG_POS_INTERVAL_MS = 20;
    private static final int VIDEO_PROGRESS_UPDATE = 1;
    private static final int VIDEO_SEEK_PROGRESS_UPDATE = 2;
    private static final int VIDEO_POSITION = 3;
    private boolean isAudioMuted = false;
    private boolean isVideoIsMuted = false;
    private int mVoiceType;
    public static final int MAX_VIDEO_LONG = 1200;
    public static final int MIN_VIDEO_LONG = 20;
    public static final int CLOSE_IMAGE = 1;
    private MusicAudioManager mMusicAudioManager;
    private VLogDraftBean mVLogDraftBean;
    private VideoShaft mVideoShaft;

    private String mModelId;
    private String mZipMD5;

    private String mTopicId;
    private String mTopicName;

    private PreviewEditorData mPreviewEditorData;
    private VLogAudioPlayer mVLogAudioPlayer;

    private Map<String, String> mTemplateMap = new HashMap<>();
    private long pauseCurrentTime = -1L;

    /**
     * An empty Bundle is set so that getArguments() is non-null.
     */
    public static EditorFragment newInstance() {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_editor;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentTab = TAB_CLIP;
        initDraft();
    }

    @Override
    protected void onFindView(View view) {
        // Only the filter and model views get their listeners here. All other views are just
        // looked up.
        super.onFindView(view);
        mBgLayoutRoot = view.findViewById(R.id.bg_layout_root);
        mBtnBack = view.findViewById(R.id.btn_back);
        mBtnSave = view.findViewById(R.id.btn_save);
        mBtnNext = view.findViewById(R.id.btn_next);
        mTvDuration = view.findViewById(R.id.tv_total_duration);
        mBtnLastVideo = view.findViewById(R.id.btn_last_video);
        mBtnNextVideo = view.findViewById(R.id.btn_next_video);
        mVideoFrame = (PreViewFrameLayout) view.findViewById(R.id.video_frame);
        mPreviewBox = view.findViewById(R.id.preview_box);
        mVideoView = view.findViewById(R.id.video_view);
        mTabBottomLayout = (VideoEditTabLayout) view.findViewById(R.id.tab_bottom_layout);
        mTabBottomConfirmLayout = (ConfirmTabLayout) view.findViewById(R.id.tab_bottom_volume_layout);
        mIvPlay = view.findViewById(R.id.iv_play);
        mFilterNerame = view.findViewById(R.id.filter_name);
        mSelectClipView = view.findViewById(R.id.view_select_clip);
        mEditorFilterView = view.findViewById(R.id.view_select_filter);
        mEditorFilterView.setOnPreViewFilterSelectListener(this);
        mEditorModelView = view.findViewById(R.id.view_select_model);
        mEditorModelView.setOnModelSelectListener(this);
        mSelectMusicView = view.findViewById(R.id.view_select_music);
        mSelectTextView = view.findViewById(R.id.view_select_text);
        mEditChangeTextView = view.findViewById(R.id.edit_change_text_view);
        mSubtitleView = view.findViewById(R.id.text_root_view);
        mSubtitleEditView = view.findViewById(R.id.subtitle_edit_view);
        mTitleBar = view.findViewById(R.id.title_bar);
        mLastNextContainer = view.findViewById(R.id.last_next_container);
        mBottomContainer = view.findViewById(R.id.bottom_container);
        mBottomTabContainer = view.findViewById(R.id.bottom_tab_container);
    }
}
