/*
 * Runs the video editing screen. It loads the clips either from the current draft or from the
 * media picker, takes the player objects from the host through OnFragmentInteractionListener, and
 * drives four tab panels (clip, filter, music, text) plus a template panel opened through
 * selectModelTab. Playback goes through playStart and playPause, which keep the VlogEditManager,
 * MusicAudioManager, ClipController and the play button in step. While playing, PlayerHandler
 * polls the position every 20 ms to move the VideoShaft timeline. Template zips are downloaded and
 * applied after the player reports it is prepared. Drafts are gathered into DraftBoxManager either
 * directly or on an io thread through an Rx subject. The listener must be set before
 * onActivityCreated: initMultiMediaVideoView reads the players from it, and initView finishes the
 * activity when they are missing.
 */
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
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.SerializedSubject;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.previeweditor.manage.VLogManage;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.SpUtils;
import com.baidu.ugc.utils.UIUtils;
import com.google.gson.reflect.TypeToken;
import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import android.graphics.Rect;
import com.baidu.minivideo.effect.core.a.e;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.template.TemplateLoadingManager;
import com.baidu.ugc.ui.manager.TemplateInfoManager;
import com.baidu.ugc.utils.CommonUtils;
import com.baidu.ugc.utils.DeviceUtils;
import com.google.gson.Gson;
import com.baidu.minivideo.effect.core.a.h;
import com.baidu.ugc.api.login.IVLogLoginListener;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.editvideo.record.RecordConstants;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.utils.VideoUtils;
import com.google.gson.JsonSyntaxException;
import java.io.File;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.baidu.ugc.utils.MediaCommonUtils;
import java.util.AbstractMap.SimpleEntry;
import com.baidu.minivideo.effect.core.a.g;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ar.duar.DuFilterItem;
import com.baidu.ugc.editvideo.filter.FilterValue;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.event.VLogEvents;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import java.lang.ref.WeakReference;
import org.json.JSONException;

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
     * Contract with the host that owns the players and the renderer. The getters are read once, in
     * initMultiMediaVideoView, and the results are cached in fields. The setters receive the
     * fragment's listeners during setup and are called with null in onDestroy. isPreview only
     * affects which "from" value goes into reports. updateEditor is called after new media has
     * been inserted.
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

    /**
     * Kept in a field so onDestroy can remove this exact instance from the decor view's tree
     * observer. A new anonymous instance would not match and would stay registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    private MultiMediaTimelineUpdateListener mMultiMediaTimelineUpdateListener;

    /**
     * Callbacks that MusicAudioManager and the music panel send back to the fragment; the object
     * is handed to the MusicAudioManager constructor in initView. Most handlers pause playback
     * before changing state and then send a click report tagged with the "music" page tag. Several
     * of them swap the bottom tab bar for mTabBottomConfirmLayout, and onVolumeViewClose or
     * onConfirm swaps it back.
     */
    private DealMusicListener mDealMusicListener = new DealMusicListener() {
        // Called when the audio track is dragged or tapped. onAudioShaftprogress pauses, then
        // seeks both the video and the music to the position; playback resumes only when play is
        // true.
        @Override
        public void audioShaftprogress(float progress, boolean play) {
            onAudioShaftprogress(progress);
            if (play) {
                playStart();
            }
        }

        // Pauses and clears any clip selection on the music tab before music is added. is_first is
        // reported as "0" when the audio shaft already holds more than one AudioPlayData entry,
        // otherwise "1". Entries include the empty placeholders that prepareMusicData inserts, so
        // one real track already gives a count above one.
        @Override
        public void onAddAudioClick(AddMusicAudioContainer container) {
            playPause(true);
            cancelVideoSelectStatus();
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

        // Selecting a music item moves the video to the given position and resumes, so the user
        // hears the music in place.
        @Override
        public void onMusicSelect(int position) {
            mVlogEditManager.seek(position);
            playStart();
        }

        // When the music tab is open and no video clip is selected on the shaft, the confirm bar
        // is replaced by the tab bar and the panel closes with the new mute state. The mute flag
        // is forwarded to MusicAudioManager in every case. A report is sent only when report is
        // true, and entries from "chorus" add their source and vid.
        @Override
        public void onAudioMuteClick(boolean mute, boolean report) {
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

        // Enters volume-editing mode: the previous/next arrows are hidden, the shaft is tagged
        // with isVolumeTag, and the tab bar gives way to the confirm bar in state 1 with the
        // volume close text. Playback restarts so the change is audible. onVolumeViewClose,
        // reached from the confirm bar's close button, undoes each of these steps.
        @Override
        public void onOriginVolumeClicked() {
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
            VlogReportManager.doClickReport("original_volume", mPageTab, "music", null, null, null,
                    null, null);
        }

        // Same mode switch as onOriginVolumeClicked, for the music volume; only the reported
        // action name differs.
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

        // Enters music excerpt mode. With isClipTag set, taps on the play button and on the video
        // frame drive the preview music player through playVideoFromClip and resumeVideoFromClip
        // instead of normal playback. isPlayEnd is set to true so the first tap restarts from
        // mClipStartPos. The current time is saved in lastCurrentPlayPos so a cancelled excerpt
        // returns there. State 2 on the confirm bar is the value onConfirm checks.
        @Override
        public void onClipClicked() {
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

        // Leaves excerpt mode. When the excerpt is confirmed and an audio container is selected,
        // the playhead moves to that container's left edge, turned into a fraction of the
        // timeline. Otherwise the video pauses, seeks back to lastCurrentPlayPos, and a
        // MSG_CALL_INDEX_UPDATE message is queued to redraw the timeline at that time.
        @Override
        public void onMusicCliped(AudioPlayData data, boolean confirmed) {
            isClipTag = false;
            showNextVideoBtn(true);
            updateButtonVisiablity(true);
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

        // Only the applyAll branch acts. It writes the volume into every stored MultiMediaData,
        // the edit manager and the shaft. With applyAll false the call has no effect here.
        @Override
        public void onOriginVolumeChanged(int index, float volume, boolean applyAll) {
            if (applyAll) {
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
            // The stored data is updated only when index is inside the list; the manager and the
            // shaft are told in every case. For example, slider value 35 gives volume 0.35 for
            // that clip.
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

        // A plain tap on the music area closes the origin-volume panel (null data, index -1) and
        // clears the clip selection on the music tab.
        @Override
        public void onClick(View view) {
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
     * Tab ids given to VideoEditTabLayout.addTab. onTabChoosed, showTabView and several checks
     * compare against the bare numbers 1 to 5, so these values must not change.
     */
    public static final int TAB_CLIP = 1;
    public static final int TAB_FILTER = 2;
    public static final int TAB_MUSIC = 3;
    public static final int TAB_TEXT = 4;
    public static final int TAB_MODEL = 5;

    /**
     * Created lazily by createDraftSubject. Its subscription is kept in mDraftSubscription so
     * onDestroy can unsubscribe it and drop both references.
     */
    private SerializedSubject<DraftEventMessage, DraftEventMessage> mDraftSubject;
    private Subscription mDraftSubscription;
    private SchemaLoadingDialog mLoadingDialog;
    private VlogEditManager mVlogEditManager;

    //当前的editTab
    private int mCurrentTab;

    //标签tab
    private int mLastTab;

    private List<IEffectProcessor> mEffectProcessors;
    private MultiMediaDataSourceViewAdapter mMultiMediaDataSourceViewAdapter;

    private String mVid;
    private String mSource;
    private String mPageFrom;

    //标签tab
    private String mAlbumType;
    private String mMusicName;
    private String mMusicId;
    private String mMusicPath;
    private String orientation;

    private boolean mIsArMode;

    // 是否有软键盘显示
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

    /**
     * Created in initView. It stays null when the draft check fails before initView runs, so every
     * use checks for null first.
     */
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

    /**
     * -1 means the extra height has not been measured. It is measured only on devices where
     * DeviceUtils.isSamSungMobile is true, once, on the first layout pass; elsewhere it stays -1
     * and is still added into the keyboard height formula.
     */
    private int mExtraHeight = -1;
    private ClipController mClipController;
    private SelectClipView mSelectClipView;

    // 滤镜
    private EditorFilterView mEditorFilterView;
    private EditorModelView mEditorModelView;

    // 话题id
    private SelectMusicView mSelectMusicView;
    private SelectTextView mSelectTextView;
    private EditChangeTextView mEditChangeTextView;
    private SubtitleView mSubtitleView;
    private SubtitleEditView mSubtitleEditView;
    /**
     * Video time saved when excerpt mode starts; restored when the excerpt is cancelled.
     */
    private long lastCurrentPlayPos = 0;
    private boolean isClipTag = false;
    /**
     * Start offset for the preview music player when excerpt playback begins from the top. This
     * class only ever reads it.
     */
    private int mClipStartPos = 0;

    /**
     * Captured from Observable.create in initSubscriber. Times pushed into it with onNext go
     * through a 500 ms debounce before the actual seek happens.
     */
    private Subscriber mScrollProgressSubscriber;

    /**
     * True after playback reaches the end and when excerpt mode begins. In excerpt mode it decides
     * between restarting from mClipStartPos and resuming from the current position.
     */
    private boolean isPlayEnd = true;

    /**
     * Template zip location taken from PreviewEditorData. After a download finishes or fails it is
     * set to "-1", and onPrepared then returns at once so the template is not downloaded and
     * applied a second time.
     */
    private String mZipPath;
    private OnFragmentInteractionListener mListener;
    private CloseOrNextDialog dialog;
    private long mCoverTimestamp;
    private RelativeLayout mTitleBar;
    private RelativeLayout mLastNextContainer;
    private FrameLayout mBottomContainer;
    private LinearLayout mBottomTabContainer;
    private IMultiMediaPreparedListener mIMultiMediaPreparedListener;
    /**
     * Set to true when a template download is started from onPrepared; passed to the publish
     * screen and reported as ismodel.
     */
    private boolean mUseModel = false;

    /**
     * The three message ids below have the same values as MSG_PROGRESS, MSG_CALL_INDEX_UPDATE and
     * MSG_EXTERN_CALL_INDEX_UPDATE, which PlayerHandler switches on. Many call sites pass the bare
     * numbers 1, 2 and 3 instead.
     */
    private static final int CFG_POS_INTERVAL_MS = 20;
    private static final int VIDEO_PROGRESS_UPDATE = 1;
    private static final int VIDEO_SEEK_PROGRESS_UPDATE = 2;
    private static final int VIDEO_POSITION = 3;
    /**
     * Music mute state. Set by voice type 1 in initTogetherShootData or restored from the draft
     * music data, and handed to resetAudioShaft whenever the audio track is rebuilt.
     */
    private boolean isAudioMuted = false;
    /**
     * Video mute state restored from the draft edit config. onMusicTabChoosed applies it to the
     * shaft once and then resets it to false.
     */
    private boolean isVideoIsMuted = false;
    /**
     * Voice mode from PreviewEditorData, read in initTogetherShootData: 1 mutes the music, 2 mutes
     * the original video, -1 and other values change nothing.
     */
    private int mVoiceType;
    public static final int MAX_VIDEO_LONG = 1200;
    public static final int MIN_VIDEO_LONG = 20;
    public static final int CLOSE_IMAGE = 1;
    /**
     * Created in initView only when the host supplied both the audio player and the edit manager.
     * Most music-related paths check it for null.
     */
    private MusicAudioManager mMusicAudioManager;
    private VLogDraftBean mVLogDraftBean;
    private VideoShaft mVideoShaft;

    private String mModelId;
    private String mZipMD5;

    // 话题名称
    private String mTopicId;
    private String mTopicName;

    private PreviewEditorData mPreviewEditorData;
    private VLogAudioPlayer mVLogAudioPlayer;

    /**
     * Maps a downloaded zip location to its extracted template path; the first path recorded for a
     * zip is kept. addMultiMedia uses it to re-apply a template after new media is inserted,
     * without downloading again.
     */
    private Map<String, String> mTemplateMap = new HashMap<>();

    /**
     * -1 means no position saved yet. It is set in onStop and read in resume().
     * When not -1, the next onPrepared call is consumed: it resets this to -1 and skips the setup.
     */
    private long pauseCurrentTime = -1L;

    /**
     * The arguments bundle is left empty. All input arrives through
     * setOnFragmentInteractionListener and setPreviewEditorData, which must be called before the
     * fragment is used.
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

    /**
     * The current tab is set before initDraft because initTabView, reached through initView,
     * highlights mCurrentTab in the tab bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentTab = TAB_CLIP;
        initDraft();
    }

    /**
     * Besides looking up views, this registers the fragment as the filter and template selection
     * listener, so these callbacks are in place before any data is loaded.
     */
    @Override
    protected void onFindView(View view) {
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

    /**
     * On the draft path the draft is fully checked before any view is built. Every media path must
     * exist on disk, and a missing bean, a missing file or any parse exception ends in
     * onVideoChecked("result_error"), which shows the damage dialog and skips initView. For
     * example, a draft whose second of three clips was deleted stops at index 1. On success,
     * initView runs before onVideoChecked("result_ok") because initMultiMediaVideoView sets
     * mVLogDraftBean, which the restore steps read. An empty media list passes the check.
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
     * Build order matters. The handler and the debounced seek subscriber come first, then view
     * sizing, tabs, and player binding. MusicAudioManager needs both player objects from the host,
     * so if either is missing the activity finishes. That includes the case where no media was
     * loaded, because initMultiMediaVideoView returns before fetching them. initFormData runs last
     * because it may switch tabs and start subtitle recognition through mVlogEditManager.
     */
    private void initView() {
        mPlayerHandler = new PlayerHandler(this);
        initSubscriber();
        initVideoView();
        initTabView();
        initMultiMediaVideoView();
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
        // One-shot listener that removes itself on the first layout pass, because it needs the
        // measured height. For orientation "v", the view keeps its height and takes 9/16 of it as
        // width; for example, height 1280 gives width 720, and the subtitle overlay gets the same
        // width. Otherwise the height is screen width × 9/16 (1080 gives 607), and the frame's
        // weight is set to 0 so that height is fixed. The view is handed to SubtitleHelper after
        // resizing.
        mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = mSubtitleView.getLayoutParams();
                ViewGroup.LayoutParams params2 = mVideoView.getLayoutParams();
                if ("v".equalsIgnoreCase(orientation)) {
                    params2.height = mVideoView.getHeight();
                    params2.width = (int) (1.0f * params2.height * 9 / 16);
                    params.width = params2.width;
                } else {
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

        // The preview box spans the screen width and is 16:9 high plus 2 dp; for example, width
        // 1080 gives 607 px plus 2 dp.
        ViewGroup.LayoutParams layoutParams = mPreviewBox.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth();
        layoutParams.height = (int) (1.0f * ScreenUtil.getScreenWidth() * 9 / 16)
                + UIUtils.dip2px(getContext(), 2.0f);
        mPreviewBox.setLayoutParams(layoutParams);
        if (mListener != null) {
            mListener.setVideoView(mVideoView);
        }
    }

    /**
     * Observable.create stores the subscriber in a field, so scrollProgress and
     * onAudioShaftprogress can push times into it directly. debounce(500 ms) lets through only the
     * last value after input stops for half a second, and the seek runs on the main thread. For
     * example, pushes of 1000, 1200 and 1500 within 300 ms lead to one seek to 1500, on both the
     * video and the music.
     */
    private void initSubscriber() {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                EditorFragment.this.mScrollProgressSubscriber = subscriber;
            }
        })
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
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
     * Called once the player is prepared, from onPrepared, the template paths or the download
     * failure path, because ClipController takes the VideoShaft built from the loaded media. The
     * listener bridges clip editing back to the fragment. Split, sort and delete results are
     * re-posted to the main thread before the shaft is touched. At the end, the subtitle track
     * living inside the shaft is handed to the text panel.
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

            // Playback is paused before the split changes the clip list, and the split point is
            // logged with the clip count before the change.
            @Override
            public void onBeforeSplitChangeData(int index, long time, List<MultiMediaData> list) {
                playPause(true);
                splitLog("cut_before", index, time, list.size());
            }

            // The shaft's frame views are rebuilt from the split list on the main thread, and the
            // split controls are refreshed for the current time. The "cut_after" log carries the
            // new list size.
            @Override
            public void onAfterSplitChangeData(int index, long time, List<MultiMediaData> list) {
                Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MultiMediaData>>() {
                    @Override
                    public void call(List<MultiMediaData> clips) {
                        mVideoShaft.splitFrameController(index, clips);
                        mClipController.updateSplitStatus(mVlogEditManager, mVlogEditManager.getCurrentPlayTime());
                    }
                });
                VlogReportManager.doClickReport("cut_apart", mPageTab, "cutting", null, null, null, null, null);
                splitLog("cut_after", index, time, list.size());
            }

            // Packs cut_time, index and size as string entries for the "cutting" click report.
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

            // After reordering, the shaft follows the new order, the manager is reset, the
            // playhead goes to the start (positionVideo(0) seeks to 0), and playback resumes.
            @Override
            public void onSortChangeData(List<MultiMediaData> list) {
                Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MultiMediaData>>() {
                    @Override
                    public void call(List<MultiMediaData> list) {
                        mVideoShaft.sortFrameController(list);
                        mVlogEditManager.reset();
                        positionVideo(0);
                        playStart();
                    }
                });
            }

            // On the main thread the clip is removed from the manager first; refreshDeleteData
            // then updates the shaft, the tracks and the duration, and queues a repositioning.
            @Override
            public void onDelete(int index) {
                Observable.just(index).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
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

            // The sort view is laid over the bottom of mBottomContainer. The tab bar is made
            // INVISIBLE rather than GONE so the layout keeps its height. sortViewHidden removes
            // the view and restores both.
            @Override
            public void sortViewShow(View view) {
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
                mBottomContainer.removeView(view);
                updateButtonVisiablity(true);
            }
        });
        // The subtitle track lives inside the VideoShaft, so the text panel can only be connected
        // once the shaft exists.
        if (mVideoShaft != null) {
            mSelectTextView.setMultiSubtitleLayout(mVideoShaft.getMultiSubtitleLayout());
            mSelectTextView.setSubtitleRangeChangeListener(this);
            mSelectTextView.setOnSubtitleShaftListener(this);
        }
    }

    public void refreshSortData(List<MultiMediaData> dataList) {
        if (mVideoShaft != null && mVlogEditManager != null) {
            mVideoShaft.sortFrameController(dataList);
        }
    }

    /**
     * Used after a clip is deleted. The shaft drops that frame, the music and text tracks are
     * resized to the new duration, the filter range is re-checked, and the duration label is
     * updated. With force, any pending MSG_EXTERN_CALL_INDEX_UPDATE is removed before a new one is
     * sent 20 ms later, so several quick deletes lead to a single positionVideo call for the
     * latest position.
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
     * Decides whether one filter covers every clip. Clips with an empty filterId are skipped. For
     * example, ids [A, "", A] count as all-same and [A, B] do not. If the first clip has no
     * filter, nothing changes. In the all-same case, when the last selected filter item differs
     * from the shared id, VLogManage's items are replaced with that item and the view is marked
     * with the shared id.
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
        if (hasAll) {
            FilterItem item = mEditorFilterView.getLastSelectFilterItem();
            if (item != null && !sameFilterId.equals(item.id)) {
                VLogManage.getInstance().clearFilterItem();
                VLogManage.getInstance().addFilterItem(item);
                mEditorFilterView.setSelectedByFilterItem(sameFilterId);
            }
        }
    }

    /**
     * Only tabs 1 to 4 are added here; the template panel (5) is opened through selectModelTab.
     * The template tip stays visible until onModelTabChoosed clears the show_model_tip preference.
     */
    private void initTabView() {
        mTabBottomLayout.addTab(1, getString(R.string.ugc_edit_clip_text), true);
        mTabBottomLayout.addTab(2, getString(R.string.ugc_edit_filter_text), true);
        mTabBottomLayout.addTab(3, getString(R.string.ugc_edit_music_text), true);

        mTabBottomLayout.addTab(4, getString(R.string.ugc_edit_text_text), true);
        mTabBottomLayout.setListener(this);
        mTabBottomLayout.setCurrentTab(mCurrentTab, false);

        if (SpUtils.getBoolean("show_model_tip", true)) {
            mTabBottomLayout.showModelTips();
        } else {
            mTabBottomLayout.hideModelTips();
        }
    }

    /**
     * Entries coming from the two subtitle sources open the text tab, pause, and start automatic
     * recognition for the input media. The result comes back through onSuccess or onFail.
     */
    private void initFormData() {
        if ("oneclick_subtitles".equals(mPageFrom) || "subtitle".equals(mPageFrom)) {
            // change to subtitle text tab
            onTabChoosed(4, true);
            mTabBottomLayout.setCurrentTab(4, false);
            playPause(true);
            SubtitleHelper.getInstance(
                    BaseActivity.toRealActivity(getContext())).getSubtitle(mVlogEditManager.getInputMultiMediaData());
        }
    }

    /**
     * Exceptions are swallowed so a failed resize cannot break the delete or trim flow that called
     * it. The text track width comes from the total duration through UIUtils.time2Width.
     */
    private void refreshAudioTextFrameShaft() {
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

        // Keyboard detection: the visible window frame is compared with the root view's height,
        // and the keyboard counts as shown when the difference exceeds a third of that height. For
        // example, with root 2000, visible frame 1200 and mExtraHeight -1, the height is 801,
        // which is more than 666, so it counts as shown. Work happens only when the state flips.
        // Showing lifts the subtitle editor by the keyboard height. Hiding closes the editor,
        // restores the buttons and the Chinese input state, and hides the overlay when no subtitle
        // starts 250 ms ahead.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                int screenHeight = mBgLayoutRoot.getHeight();

                if (mExtraHeight == -1) {
                    if (DeviceUtils.isSamSungMobile()) {
                        mExtraHeight = screenHeight - (rect.bottom - rect.top);
                    }
                }

                int keyboardHeight = screenHeight - (rect.bottom - rect.top + mExtraHeight);
                boolean tempShowing = keyboardHeight > screenHeight / 3;

                if ((mIsSoftKeyboardShowing && !tempShowing) || (!mIsSoftKeyboardShowing && tempShowing)) {
                    mIsSoftKeyboardShowing = tempShowing;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubtitleEditView.getLayoutParams();

                    if (mIsSoftKeyboardShowing) {
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, keyboardHeight);
                        mSubtitleEditView.setLayoutParams(layoutParams);

                    } else {
                        mSubtitleEditView.setVisibility(View.GONE);
                        updateButtonVisiablity(true);
                        mSubtitleView.isShowSubtitle(true);

                        mSubtitleEditView.setInputStatus("key_chinese_subtitle");

                        if (mVlogEditManager != null) {
                            long currentTime = mVlogEditManager.getCurrentPlayTime();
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

        // onConfirm acts only in state 2, the excerpt mode set by onClipClicked: it swaps the bars
        // back, pauses the preview player and passes the result to the music panel. Volume mode
        // uses state 1 and closes through onClose.
        mTabBottomConfirmLayout.setConfirmListener(new ConfirmTabLayout.OnConfirmListener() {
            @Override
            public void onConfirm(boolean r) {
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

        // Tapping the frame toggles playback. In excerpt mode the preview music player is paused
        // with the video, and resuming picks restart or resume from isPlayEnd, the same way
        // onClick does for the play button.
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

    /**
     * Fills MultiMediaDataManage from the draft bean or from the picker selection. With no media
     * it returns before fetching the host objects, which later makes initView finish the activity.
     * Otherwise the renderer gets the adapter, the data store is bound to the manager, the
     * listeners are created and registered, looping is turned off, the effect processors are
     * attached, and SubtitleHelper is wired to the same context, manager and processors.
     */
    private void initMultiMediaVideoView() {
        String id = UgcSdk.getInstance().getDraftID();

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

            multiMediaStateEventListener();

            mVlogEditManager.setLooping(false);

            mVideoView.setEffectProcessor(mEffectProcessors);

            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setContext(BaseActivity.toRealActivity(getContext()));
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setSubtitleCallBack(this);
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setIEffectProcessor(mEffectProcessors);
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).setVLogManager(mVlogEditManager);
        }
    }

    /**
     * Builds the prepared and state listeners and hands them to the host. The timeline listener is
     * set directly on mVlogEditManager.
     */
    private void multiMediaStateEventListener() {
        mIMultiMediaPreparedListener = new IMultiMediaPreparedListener() {

            // Can fire more than once. Template handling ends by setting mZipPath to "-1", which
            // makes later calls return at once. When both a zip path and an MD5 are set, the
            // template download takes over the rest of the setup. Otherwise the default setup
            // runs: pause, seek to 10 ms, create the clip controller, apply the voice mode and
            // music, and refresh the current tab.
            @Override
            public void onPrepared() {
                LogUtils.e("EditorFragment", "onPrepared");
                if ("-1".equals(mZipPath)) {
                    return;
                }
                if (pauseCurrentTime != -1) {
                    pauseCurrentTime = -1;
                    return;
                }

                updateTotalDuration();

                if (!TextUtils.isEmpty(mZipPath) && !TextUtils.isEmpty(mZipMD5)) {
                    mUseModel = true;
                    downloadZip(mZipPath);
                } else {
                    mVlogEditManager.pause();
                    mVlogEditManager.seek(10);
                    initController();
                    initTogetherShootData();
                    onTabChoosed(mCurrentTab, false);
                }
            }
        };

        mMultiMediaStateEventListener = new MultiMediaStateEventListener() {
            // Posted with runOnUiThread because it changes views. In excerpt mode the preview
            // music stops together with the video; otherwise playback pauses and the play icon is
            // shown.
            @Override
            public void onPlayEnd() {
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

            // When one clip is being repeated, the music restarts from the e value of the matching
            // item in getMediaSegment. An index outside that list is ignored.
            @Override
            public void onRepeatIndexLoop(int repeatIndex) {
                List<e> effects = getMediaSegment();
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

        // Each timeline tick refreshes the filter name label and the subtitle editing state
        // through updateFilterName.
        mVlogEditManager.setMultiMediaTimelineUpdateListener(new MultiMediaTimelineUpdateListener() {

            @Override
            public void onTimelineUpdate(long currentPosition, long totalDuration) {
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

    /**
     * Copies the launch data into fields. The draft id goes into UgcSdk, where initDraft and
     * initMultiMediaVideoView read it to choose between the draft path and the picker path.
     * mAlbumType starts as the topic id and can be replaced by restoreLogByDraft. The English
     * subtitle line starts hidden, and the video view is set to full screen width.
     */
    @Override
    protected void onApplyData() {
        mPageTab = "vlog_edit";
        mIsArMode = ArSettings.getArBrandType() == 1;
        if (null != mPreviewEditorData) {
            mPrePageTab = mPreviewEditorData.preTab;
            UgcSdk.getInstance().setDraftID(mPreviewEditorData.dataid);
            mZipPath = mPreviewEditorData.zipPath;
            setMD5(mPreviewEditorData.zipMD5);
            mTopicId = mPreviewEditorData.topicId;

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
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth();
        mVideoView.setLayoutParams(params);
    }

    /**
     * The MD5 is stored in every case, but passed to the template view only when it is non-empty
     * and the view exists.
     */
    private void setMD5(String md5) {
        mZipMD5 = md5;
        if (!TextUtils.isEmpty(md5) && null != mEditorModelView) {
            mEditorModelView.setCurrentMD5(md5);
        }
    }

    /**
     * onCompleted records the extracted path for this zip, if not already recorded, and applies
     * it. onFailed runs the default setup from onPrepared and starts playback. Both set mZipPath
     * to "-1" first, so a later onPrepared does not start another download.
     */
    private void downloadZip(final String zipPath) {
        TemplateLoadingManager loadingManger = new TemplateLoadingManager(getActivity(), new TemplateLoadingManager.DownloadStatus() {

            @Override
            public void onCompleted(String templatePath) {
                mZipPath = "-1";

                if (!mTemplateMap.containsKey(zipPath)) {
                    mTemplateMap.put(zipPath, templatePath);
                }

                handleTemplate(templatePath);
            }

            @Override
            public void onFailed(DownloadException e) {
                initController();
                initTogetherShootData();
                onTabChoosed(mCurrentTab, false);
                mZipPath = "-1";
                playStart();

                updateTotalDuration();
            }
        });

        TemplateBean info = new TemplateBean();
        info.file = zipPath;
        info.md5 = mZipMD5;
        loadingManger.startDownload(info);
    }

    /**
     * The TemplateInfo is turned into JSON and read back with Gson, so the code works on a new
     * instance rather than the manager's object. It then applies the track config, the template
     * filter (registered in VLogManage and selected in the panel) and the template music, creates
     * the controller, rebuilds the frames, and plays only while the activity is in the foreground.
     * Any exception, or a null info, falls back to the setup without a template.
     */
    private void handleTemplate(String templatePath) {
        TemplateInfo info = TemplateInfoManager.getInstance().getTemplateInfo(templatePath);
        if (null != info) {
            try {
                String jsonStr = TemplateInfo.toJSON(info);
                Gson gson = new Gson();
                info = gson.fromJson(jsonStr, TemplateInfo.class);

                //设置轨道数
                mVlogEditManager.setMediaTrackConfig(info.trackConfig);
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


    /**
     * Template chosen later from the template panel, delivered through onEventMainThread. On
     * success the frames are rebuilt and playback resumes in the foreground; on failure the
     * default setup runs.
     */
    private void applyModelZip(TemplateBean templateBean) {
        TemplateLoadingManager downloadUtil = new TemplateLoadingManager(getActivity(), new TemplateLoadingManager.DownloadStatus() {
            @Override
            public void onCompleted(String savePath) {
                mZipPath = "-1";
                handleModelTemplate(savePath);
                refreshVideoFrameShaft();
                if (!CommonUtils.isBackground(getActivity(), getActivity().getLocalClassName())) {
                    playStart();
                }
            }

            @Override
            public void onFailed(DownloadException exception) {
                initController();
                onTabChoosed(mCurrentTab, false);
                mZipPath = "-1";
                playStart();
                updateTotalDuration();
            }
        });
        downloadUtil.startDownload(templateBean);
    }

    private void refreshVideoFrameShaft() {
        if (mVideoShaft != null && mVlogEditManager != null)
            mVideoShaft.generateVideoFrameShaft(mVlogEditManager.getInputMultiMediaData());
    }

    /**
     * Unlike handleTemplate, this also records the applied template in the template view and
     * rebuilds the music track at once with prepareMusicData. It does not create the clip
     * controller on success. When an exception occurs, only the duration label is refreshed.
     */
    private void handleModelTemplate(String savePath) {
        TemplateInfo templateInfo = TemplateInfoManager.getInstance().getTemplateInfo(savePath);
        if (templateInfo != null) {
            try {
                String dataJson = TemplateInfo.toJSON(templateInfo);
                Gson gson = new Gson();
                TemplateInfo templateInfo1 = gson.fromJson(dataJson, TemplateInfo.class);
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
     * The template's music file is taken from the extracted folder: resourcePath, a file
     * separator, then musicFileName. Without template music the previous values stay.
     */
    private void initMusicData(TemplateInfo info) {
        if (info != null && info.music != null) {
            mMusicName = info.music.name;
            mMusicId = info.music.id;
            mMusicPath = info.resourcePath + File.separator + info.music.musicFileName;
        }
    }


    /**
     * Fills the timeline by repeating the track as empty placeholder / music pairs, after one
     * leading placeholder, each copy at volume 0.5. For example, a 25000 ms video with 10000 ms
     * music gives placeholder, two full copies each followed by a placeholder, then a 5000 ms
     * piece and a placeholder: seven entries. A 20000 ms video gives two copies and no remainder.
     * Music longer than the video gives one piece cut to the video length. It returns early when
     * any input is empty or the music duration is not positive.
     */
    private void prepareMusicData(String musicPath, String musicId, String musicName) {
        if (TextUtils.isEmpty(musicPath) || TextUtils.isEmpty(musicId) || TextUtils.isEmpty(musicName))
            return;
        try {
            long duration = mVlogEditManager.getDuration();
            int audioDuration = VideoUtils.getVideoDuration(musicPath);
            if (audioDuration <= 0) {
                return;
            }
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

    /**
     * Central click handler for the title bar and the playback controls. Before any seek, previous
     * and next pause playback first.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        if (v == mIvPlay || v == mVideoView) {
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

    /**
     * When not logged in, the login prompt is reported and opened. The draft is still saved
     * through the background subject, with the toast off, and the success toast appears only after
     * login succeeds. When logged in, the draft is saved through the subject with the toast on.
     */
    private void handleSaveBtnEvent() {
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
     * The length check uses whole seconds through integer division; for example, 2999 ms counts as
     * 2 s. Below the publish minimum, a dialog shows the minimum and the missing seconds; with a
     * minimum of 3 and a length of 2, that is 1 second. Above the maximum, a second dialog is
     * shown. Either case reports "vlog_gorelease_fail" and stops.
     */
    private void handleNextBtnEvent(boolean islog) {
        if (mVlogEditManager != null) {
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
                int preSecond = UgcSdk.getInstance().getStartData().publishVideoMinTime - duration;
                String preStr = UIUtils.formatTimeMinutes(preSecond);

                dialog = new CloseOrNextDialog(getActivity(), 2,
                        getString(R.string.video_edit_next_dialog_content_min_title) + maxsecond,
                        getString(R.string.video_edit_next_dialog_content_min_start) + preStr + getString(R.string.video_edit_next_dialog_content_min));

                dialog.show();
                List<AbstractMap.SimpleEntry<String, String>> ext = new ArrayList<>();
                ext.add(new AbstractMap.SimpleEntry<>("status", "short"));
                VlogReportManager.doOtherKeyReport("display", "vlog_gorelease_fail", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", ext);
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
        // When the video is muted as a whole, each input clip's volume is set to 0 so the exported
        // config carries the silence.
        List<MultiMediaData> multiMediaDatas = mVlogEditManager.getInputMultiMediaData();
        if (multiMediaDatas != null) {
            if (mVlogEditManager.isMute()) {
                int inputSize = multiMediaDatas.size();
                for (int i = 0; i < inputSize; i++) {
                    mVlogEditManager.setVolume(i, 0.0f);
                }

            }
        }

        // The exported config JSON is parsed into h; a JSON syntax error leaves it null and
        // publishing continues without it.
        h aEffectEntity = null;
        String json = mVlogEditManager.exportConfigJson("draft");

        try {
            aEffectEntity = new Gson().fromJson(json, h.class);
        } catch (JsonSyntaxException ex) {

        }
        List<MultiMediaData> data = new ArrayList<>();
        List<FilterItem> filterItemList = new ArrayList<>();
        // Header and footer items are left out. The others are cloned into the result, and their
        // filter items are collected once each, compared with contains.
        if (mVlogEditManager.getInputMultiMediaData() != null) {
            for (MultiMediaData multiMediaData : mVlogEditManager.getInputMultiMediaData()) {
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
        // The first media file's path becomes the result's videoPath, and the topic, album type
        // and vid are stored on the shared start data for the publish screen.
        resultData.videoPath = MultiMediaDataManage.getInstance().getMultiMediaData(0).path;
        //话题选择信息
        TopicSelect topicSelect = new TopicSelect();
        topicSelect.selected = !TextUtils.isEmpty(mTopicName);
        topicSelect.name = mTopicName;
        topicSelect.id = mTopicId;
        UgcSdk.getInstance().getStartData().topicSelect = topicSelect;
        UgcSdk.getInstance().getStartData().mAlbumType = mAlbumType;
        UgcSdk.getInstance().getStartData().mVid = mVid;
        //字幕设置
        resultData.subTitleUnits = mSelectTextView.getSubtitleList();
        resultData.mSubTitleConfig = SubtitleHelper.getInstance(getContext()).getSubTitleConfig();

        // Output size constants are set on the global RecordConstants right before handing off to
        // publishing.
        RecordConstants.VIDEO_CONSTANT_WIDTH = 1280;
        RecordConstants.VIDEO_CONSTANT_HEIGHT = 720;

        resultData.coverTimestamp = mCoverTimestamp;
        resultData.orientation = orientation;
        // The draft is generated on this thread, not through the subject; no keep-draft report and
        // no toast.
        checkSaveOrChangeDraftData(UgcSdk.getInstance().getUgcSdkCallback().isLogin(), false, false);
        if (islog) publishActionLogReport(resultData);
        // When not logged in, publishing waits for login. On success handleNextBtnEvent runs again
        // with islog false, so the "next_step" report is not sent a second time.
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().login(getContext(), new IVLogLoginListener() {
                    @Override
                    public void onSuccess(String data) {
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
            resultData.callback = mPreviewEditorData.callback;
        }
        UgcSdk.getInstance().enterToPublishActivity(getContext(), resultData, mSource, mUseModel, mPageTab, mPageFrom, duration,mModelId);
    }

    /**
     * Builds the "next_step" report from the audio list, the draft edit flags, the template and
     * topic state, and per-clip statistics. use_music joins the non-empty music ids with commas;
     * ids a, "" and b give "a,b". is_handle and is_audio_track fall back to "0" when no edit bean
     * exists yet.
     */
    private void publishActionLogReport(UgcSdk.ResultData resultData) {

        List<AudioPlayData> audioPlayDataList = mMusicAudioManager != null ? mMusicAudioManager.getAudioPlayDataList() : null;
        List<SimpleEntry<String, String>> ext = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (audioPlayDataList != null && audioPlayDataList.size() != 0) {

            for (AudioPlayData playData : audioPlayDataList) {
                if (!TextUtils.isEmpty(playData.id)) {
                    builder.append(playData.id);
                    builder.append(",");
                }
            }

            if (!TextUtils.isEmpty(builder.toString())) {
                builder.deleteCharAt(builder.lastIndexOf(","));
            }
        }
        ext.add(new SimpleEntry("use_music", builder.toString()));
        DraftBoxManager.DraftSaveBean draftSaveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        if (draftSaveBean.mDraftEditSaveBean == null) {
            ext.add(new SimpleEntry("is_handle", "0"));
            ext.add(new SimpleEntry("is_audio_track", "0"));
        } else {
            ext.add(new SimpleEntry("is_handle", draftSaveBean.mDraftEditSaveBean.isDragHandle ? "1" : "0"));
            ext.add(new SimpleEntry("is_audio_track", draftSaveBean.mDraftEditSaveBean.isMoveAudio ? "1" : "0"));
        }
        ext.add(new SimpleEntry("ismodel", mUseModel ? "1" : "0"));
        // handleNextBtnEvent stores topicSelect just before calling this, so use_topic is present
        // on that path.
        if (UgcSdk.getInstance() != null && UgcSdk.getInstance().getStartData() != null && UgcSdk.getInstance().getStartData().topicSelect != null) {
            TopicSelect topicSelect = UgcSdk.getInstance().getStartData().topicSelect;
            ext.add(new SimpleEntry("use_topic", topicSelect.id));
        }
        // use_subtitle is "-1" without subtitle units, "1" when English subtitles are enabled, and
        // "0" otherwise.
        if (resultData != null && resultData.mSubTitleConfig != null) {
            String useSubTitle = ListUtils.isEmpty(resultData.subTitleUnits) ? "-1" : resultData.mSubTitleConfig.mIsNeedEng ? "1" : "0";
            ext.add(new SimpleEntry("use_subtitle", useSubTitle));
        }

        // true only when there is music and every track is muted
        boolean isMuteAll = false;

        // An empty or missing audio list leaves isMuteAll false, so no music counts as not muted.
        if (!ListUtils.isEmpty(audioPlayDataList)) {
            isMuteAll = true;
            for (AudioPlayData data : audioPlayDataList) {
                if (data.volume != 0) {
                    isMuteAll = false;
                    break;
                }
            }
        }
        // One pass over the published clips collects filter ids, media kinds, whether all clip
        // volumes are 0, any position offset, any angle, and a per-clip description string.
        if (resultData != null && resultData.photoDataList != null) {

            StringBuilder filterIdStr = new StringBuilder();
            boolean hasVideo = false;
            boolean hasPic = false;
            boolean isMuteVideo = true;
            boolean isMoved = false;
            boolean isRotated = false;
            StringBuffer mediaDataStr = new StringBuffer();

            for (MultiMediaData data : resultData.photoDataList) {
                if (!TextUtils.isEmpty(data.filterId)) {
                    filterIdStr.append(data.filterId).append(",");
                }
                if (data.type == 1) {
                    hasVideo = true;
                } else if (data.type == 0) {
                    hasPic = true;
                }
                if (data.volume != 0) {
                    isMuteVideo = false;
                }
                if (data.x != 0 || data.y != 0) {
                    isMoved = true;
                }

                if (data.angle != 0) {
                    isRotated = true;
                }

                // Frame rate and file size stay -1 when reading them throws, so one unreadable
                // file does not stop the report.
                int videoFrameRate = -1;
                try {
                    videoFrameRate = MediaCommonUtils.getMediaFrameRate(data.path);
                } catch (Exception e) {
                }

                long videoSize = -1;
                try {
                    videoSize = com.baidu.ugc.publish.utils.FileUtils.getFileSize(data.path);
                } catch (Exception e) {
                }

                // Each clip is written as a bracketed, comma-terminated list and followed by "|",
                // for example "[1,720,1280,30,0,5000,…,]|", and all clips are joined in order into
                // media_data.
                StringBuffer stringBuilder = new StringBuffer();
                try {
                    stringBuilder.append("[");
                    stringBuilder.append(data.type + ",");                  // media_type 媒体类型
                    stringBuilder.append(data.width + ",");                 // width 宽
                    stringBuilder.append(data.height + ",");                // height 高
                    stringBuilder.append(videoFrameRate + ",");             // videoFrameRate 帧率
                    stringBuilder.append(data.start + ",");                 // start clip 起始
                    stringBuilder.append(data.end + ",");                   // end clip 结束
                    stringBuilder.append(data.angle + ",");                 // angle 视频角度
                    stringBuilder.append(data.scaleX + ",");
                    stringBuilder.append(data.scaleType + ",");
                    stringBuilder.append(data.rotation + ",");            // 视频旋转角度
                    stringBuilder.append(data.originalDuration + ",");    // originalDuration 原始时间
                    stringBuilder.append(videoSize + ",");                // size 视频大小
                    stringBuilder.append("]" + "|");
                    mediaDataStr.append(stringBuilder.toString());
                } catch (Exception e) {

                }

            }

            try {
                ext.add(new SimpleEntry("media_data", mediaDataStr.toString()));
            } catch (Exception e) {

            }

            if (!TextUtils.isEmpty(filterIdStr.toString())) {
                filterIdStr.deleteCharAt(filterIdStr.lastIndexOf(","));
            }

            // pic_video is 2 for a mix, 1 for video only, and 0 for pictures only or an empty
            // list.
            int type = 0;
            if (hasPic && hasVideo) {
                type = 2;
            } else {
                if (hasPic) {
                    type = 0;
                } else if (hasVideo) {
                    type = 1;
                }
            }
            if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
                ext.add(new SimpleEntry("is_login", "0"));
            } else {
                ext.add(new SimpleEntry("is_login", "1"));
            }
            String fromDraft;
            if (UgcSdk.mFromDraft) {
                fromDraft = "draft";
                ext.add(new SimpleEntry("from_draft", "1"));
            } else {
                ext.add(new SimpleEntry("from_draft", "0"));
                fromDraft = "edit_page";
            }

            // mute_status: 0 when every clip volume and every music volume is 0, 1 when only the
            // clips are silent, 2 when only the music is, and 3 otherwise.
            int muteType;

            if (isMuteVideo && isMuteAll) {
                muteType = 0;
            } else if (isMuteVideo) {
                muteType = 1;
            } else if (isMuteAll) {
                muteType = 2;
            } else {
                muteType = 3;
            }

            ext.add(new SimpleEntry("use_filter", filterIdStr.toString()));
            ext.add(new SimpleEntry("is_rotated", String.valueOf(isRotated ? 1 : 0)));
            ext.add(new SimpleEntry("is_moved", String.valueOf(isMoved ? 1 : 0)));
            ext.add(new SimpleEntry("pic_video", type + ""));
            ext.add(new SimpleEntry("from_source", fromDraft));
            ext.add(new SimpleEntry("mute_status", String.valueOf(muteType)));
            ext.add(new SimpleEntry("model_id", mModelId));
            String theme_id = AlbumMVLogger.haveThemeId() ? AlbumMVLogger.getThemeIdWithPrefix() : "";
            ext.add(new SimpleEntry("theme_id", theme_id));
            if (AlbumMVLogger.haveThemeId()) {
                ext.add(new SimpleEntry("from", AlbumMVLogger.getThemeIdWithPrefix()));
            } else {
                ext.add(new SimpleEntry("from", mPageFrom));
            }
            ext.add(new SimpleEntry("source", mSource));
            ext.add(new SimpleEntry("vid", mVid));
            ext.add(new SimpleEntry("model_id", mModelId));
            // mv_template_id prefers the template view's current id and falls back to mModelId
            // when that id is empty.
            if (mEditorModelView != null) {
                if (!TextUtils.isEmpty(mEditorModelView.getCurrentId())) {
                    ext.add(new SimpleEntry("mv_template_id", mEditorModelView.getCurrentId()));
                } else {
                    ext.add(new SimpleEntry("mv_template_id", mModelId));
                }
            }
            ext.add(new SimpleEntry("album_type", mAlbumType));

        }

        VlogReportManager.doClickReport("next_step", mPageTab, mPageTag, null, null, null, null, ext);

    }

    /**
     * Previous-clip jump. At index 0 it seeks to 10 ms. Otherwise it reads the endTime (field e)
     * of the item before the current one. If playback is more than 20 ms past it, it jumps to just
     * after it, the start of the current clip. For example, with index 2, that value 8000 and
     * current time 9000, it seeks to 8010. At 8015 it goes one item further back instead, or to 10
     * ms when none is left.
     */
    private void lastVideo(int selectposition) {
        List<e> segments = getMediaSegment();
        if (selectposition == 0) {
            mVlogEditManager.seek(10);
            mPlayerHandler.sendEmptyMessageAtTime(2, 20);
            return;
        }
        int temp = selectposition - 1;
        long endTime = segments.get(temp).e;
        if (endTime + 20 < mVlogEditManager.getCurrentPlayTime()) {
            mVlogEditManager.seek(endTime + 10);
            mPlayerHandler.sendEmptyMessageAtTime(2, 20);
            return;
        }
        temp -= 1;
        if (temp < 0) {
            mVlogEditManager.seek(10);
            mPlayerHandler.sendEmptyMessageAtTime(2, 20);
            return;
        }
        long seekTime = segments.get(temp).e + 10;
        mVlogEditManager.seek(seekTime);
        mPlayerHandler.sendEmptyMessageAtTime(2, 20);
    }

    /**
     * Position 0 seeks to 0. Other positions seek just past the e value of the item before them,
     * and a position beyond the list uses the last item. A MSG_CALL_INDEX_UPDATE message then
     * redraws the timeline.
     */
    private void positionVideo(int selectPosition) {
        List<e> segments = getMediaSegment();
        int temp = selectPosition - 1;
        long playTime = 0L;
        if (temp < 0) {
            playTime = 0L;
        } else {
            if (temp < segments.size()) {
                playTime = segments.get(temp).e + UIUtils.dip2px(getContext(),6.0F);
            } else {
                playTime = segments.get(segments.size() - 1).e + UIUtils.dip2px(getContext(),6.0F);
            }
        }
        mVlogEditManager.seek(playTime);
        mPlayerHandler.sendEmptyMessageAtTime(2, 20);
    }

    /**
     * Next-clip jump: it seeks 10 ms past the e value of the current index, which is clamped to
     * the last item.
     */
    private void nextVideo(int selectposition) {
        List<e> segments = getMediaSegment();
        if (selectposition >= segments.size()) {
            selectposition = segments.size() - 1;
        }
        long seekTime = segments.get(selectposition).e + 10;
        mVlogEditManager.seek(seekTime);
        mPlayerHandler.sendEmptyMessageAtTime(2, 20);
    }

    /**
     * Builds the three-choice exit dialog, whose texts depend on login state: the top button saves
     * and exits, the middle button exits without saving, and the bottom button stays. The two exit
     * choices call refreshRn. A display report with is_login follows.
     */
    private void backDialog() {

        String topTx = UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? getString(R.string.save_and_exit_top) : getString(R.string.login_and_save_top);
        String msgTx = UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? getString(R.string.save_and_exit_msg) : getString(R.string.login_and_save_msg);

        saveAndExitDialog = new SaveAndExitDialog.Builder(getActivity())
                .setTopText(topTx)
                .setMsg(msgTx)
                .setOnTopButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExitDialog.hide();
                        handleExitAndSaveEvent();
                        refreshRn();
                    }
                })
                .setOnMiddleButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExitDialog.hide();
                        getActivity().finish();
                        logSaveDraft("exit_click");
                        refreshRn();
                    }
                })
                .setOnBottomButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndExitDialog.hide();
                        logSaveDraft("cancel_click");
                    }
                })
                .build();
        List<SimpleEntry<String, String>> extList = new ArrayList<>();
        extList.add(new SimpleEntry("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
        VlogReportManager.doOtherKeyReport("display",
                "vlog_draft_save_pop", mPageTab,
                mPageTag, null, mPrePageTab, mPrePageTag, "", extList);


    }

    /**
     * Posts a "freshRn" request with empty parameters through the host's HTTP requester; the
     * response is ignored.
     */
    private void refreshRn() {

        UgcSdk.getInstance().getIPoxy().getHttpRequester()
                .postAsyncRequest("freshRn", new HashMap<>(), null);

    }

    /**
     * The back key is consumed while the dialog is up, so recognition loading cannot be cancelled
     * that way. Exceptions from show are swallowed.
     */
    private void showLoadingDialog() {
        mLoadingDialog = new SchemaLoadingDialog(BaseActivity.toRealActivity(BaseActivity.toRealActivity(getContext())), null);
        mLoadingDialog.setAnimation("subtitle_loading.json");
        mLoadingDialog.changeTitleTV(View.INVISIBLE);
        mLoadingDialog.changeCancelView(View.GONE);
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        try {
            mLoadingDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Created once and reused. Its only button dismisses it and finishes the activity, because a
     * damaged draft cannot be edited.
     */
    private void showDraftDamageDialog() {
        if (mDraftDamageDialog == null) {
            mDraftDamageDialog = new CommonDialog(BaseActivity.toRealActivity(getContext())).setMainTitle(R.string.edit_text_drag_title)
                    .setMessageOne(R.string.edit_text_draft_damage)
                    .setNegativeButton(R.string.edit_text_drag_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mDraftDamageDialog.dismiss();
                                getActivity().finish();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    });
        }
        try {
            mDraftDamageDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * When not logged in, the login screen opens with code 6 and the draft is written at once with
     * the keep flag and no toast, while the editor stays open. When logged in, the draft is
     * written with a toast and the activity finishes.
     */
    private void handleExitAndSaveEvent() {
        logSaveDraft("save_click");
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            VlogReportManager.doClickReport("vlog_draft_login_pop", mPageTab, mPageTag, null, mPrePageTab, mPrePageTab, null, null);
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().toLogin(getContext(), 6);
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            checkSaveOrChangeDraftData(true, false, false);
        } else {
            checkSaveOrChangeDraftData(true, false, true);
            getActivity().finish();
        }
    }

    public void onBackPressed() {
        backDialog();
    }

    /**
     * When SubtitleHelper reports a subtitle change, showSubtitle is called instead of starting
     * the video. Within 100 ms of the end, playback rewinds first; for example, at 9950 of 10000
     * it restarts at 0. The progress loop is removed and re-sent so only one loop runs. Music
     * playback is requested at the current time even if the video was already playing, the edit
     * overlays are hidden, and the button shows the pause icon.
     */
    private void playStart() {
        if (mVlogEditManager != null&&!mVlogEditManager.isPlaying()) {
            if(SubtitleHelper.getInstance(getContext()).isChangeSubtitle()){
                SubtitleHelper.getInstance(getContext()).showSubtitle();
            }else{
                if (mVlogEditManager.getCurrentPlayTime() + 100 >= mVlogEditManager.getDuration()) {
                    mVlogEditManager.seek(0);
                }
                mVlogEditManager.start();
            }
            if (mPlayerHandler != null) {
                mPlayerHandler.removeMessages(1);
                mPlayerHandler.sendEmptyMessage(1);
            }
        }
        if (mMusicAudioManager != null)
            mMusicAudioManager.playAudio(mVlogEditManager.getCurrentPlayTime(), true);
        if (mClipController != null)
            mClipController.playStart();
        mSubtitleView.setVisibility(View.GONE);
        mSubtitleEditView.setVisibility(View.GONE);
        mEditChangeTextView.setVisibility(View.GONE);
        refreshPlayBtnStatus(false);
        if(mVideoShaft!=null) {
            mVideoShaft.setSubtitleIsClick(true);
        }
    }

    /**
     * Loops the clip selected on the shaft (-1 when there is no shaft) and plays the music in
     * step, refreshing the subtitles from the text panel.
     */
    private void playVideoFromVolume() {
        int play = -1;
        if (mVideoShaft != null) {
            play = mVideoShaft.getSelectPosition();
        }
        mVlogEditManager.repeatIndex(play);
        mVlogEditManager.setLooping(true);
        mVlogEditManager.start();
        if (mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() != null)
            mMusicAudioManager.playAudio(mVlogEditManager.getCurrentPlayTime(), true);
        if (mPlayerHandler != null) {
            mPlayerHandler.removeMessages(1);
            mPlayerHandler.sendEmptyMessage(1);
        }
        mSubtitleView.setVisibility(View.GONE);
        mSubtitleEditView.setVisibility(View.GONE);
        mEditChangeTextView.setVisibility(View.GONE);
        refreshPlayBtnStatus(false);
        SubtitleHelper.getInstance(getContext()).updataSubtitle(mSelectTextView.getSubtitleList());
        if(mVideoShaft!=null) {
            mVideoShaft.setSubtitleIsClick(true);
        }
    }
    /**
     * Excerpt playback: the video restarts from 0 while the preview music player, with looping
     * off, starts at playTime.
     */
    private void playVideoFromClip(int playTime){
        isPlayEnd = false;
        if(mVlogEditManager != null){
            mVlogEditManager.seek(0);
            mVlogEditManager.start();
            if (mPlayerHandler != null){
                mPlayerHandler.removeMessages(1);
                mPlayerHandler.sendEmptyMessage(1);
            }
        }
        if (mMusicAudioManager.getPreviewMusicPlayer() != null) {
            mMusicAudioManager.getPreviewMusicPlayer().setloop(false);
            mMusicAudioManager.getPreviewMusicPlayer().seek(playTime);
            mMusicAudioManager.getPreviewMusicPlayer().play();
        }
        refreshPlayBtnStatus(false);
    }

    private void stopVideoFromClip(){
        playPause(true);
        if(mMusicAudioManager.getPreviewMusicPlayer() != null){
            mMusicAudioManager.getPreviewMusicPlayer().onPause();
        }
    }

    /**
     * Excerpt resume: the video seeks to its own current time and restarts, and the preview player
     * seeks to its player's current position before resuming. Any exception is swallowed.
     */
    private void resumeVideoFromClip(){
        try {
            isPlayEnd = false;
            if(mVlogEditManager != null){
                mVlogEditManager.seek(mVlogEditManager.getCurrentPlayTime());
                mVlogEditManager.start();
                if (mPlayerHandler != null){
                    mPlayerHandler.removeMessages(1);
                    mPlayerHandler.sendEmptyMessage(1);
                }
            }
            if (mMusicAudioManager.getPreviewMusicPlayer() != null){
                mMusicAudioManager.getPreviewMusicPlayer().seek(mMusicAudioManager.getPreviewMusicPlayer().getPlayer().getCurrentPosition());
                mMusicAudioManager.getPreviewMusicPlayer().onResume();
            }
            refreshPlayBtnStatus(false);
        }catch (Exception e){

        }

    }


    /**
     * Safe to call at any time. It pauses the video only if it is playing, stops the progress
     * loop, and pauses the music and the clip controller. isShowTip true shows the play icon.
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

    /**
     * Leaves volume mode: bars swapped back, both isVolumeTag flags cleared, arrows shown, clip
     * repeat cancelled with -1, and looping turned off again.
     */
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
     * true shows the play icon (paused state), false the pause icon.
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
        // Created on first use with frames for every stored media item. The listener translates
        // timeline gestures into seeks, trims, insertions and tab-specific selection.
        if (mVideoShaft == null) {
            mVideoShaft = new VideoShaft(getContext());
            mVideoShaft.generateVideoFrameShaft(MultiMediaDataManage.getInstance().getMultiMediaDatas());
            mVideoShaft.addOnVideoShaftListener(new VideoShaft.OnVideoShaftListener() {
                @Override
                public VlogEditManager getVlogEditManager() {
                    return mVlogEditManager;
                }

                // Scrubbing pauses and pushes the time through the debounced seek; for example,
                // 0.4 of 15000 ms gives 6000. The arrow alpha is updated at once.
                @Override
                public void scrollProgress(float progressX) {
                    playPause(true);
                    if (mScrollProgressSubscriber != null && !mScrollProgressSubscriber.isUnsubscribed()) {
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

                // After a trim the old time is kept but clamped to the new duration; for example,
                // 12000 after trimming to 10000 seeks to 10000. Labels and track widths follow.
                @Override
                public void changeStartEndTime(int position, long startTime, long endTime) {
                    long currentPlayTime = mVlogEditManager.getCurrentPlayTime();
                    mVlogEditManager.rangeSegmentScope(position, startTime, endTime);
                    long duration = mVlogEditManager.getDuration();
                    currentPlayTime = currentPlayTime <= duration ? currentPlayTime : duration;
                    mVlogEditManager.seek(currentPlayTime);
                    updateTotalDuration();
                    refreshAudioTextFrameShaft();
                    updateCurrentPlayTime();
                }

                // On the music tab, the audio selection is cleared, a playhead outside the tapped
                // clip is moved to that clip's nearest edge, and the origin-volume panel opens for
                // it (null data when the index is out of range). On the filter tab, a playhead
                // outside the clip jumps to its left edge. On the clip tab, tapping a different
                // clip pauses and positions to it.
                @Override
                public void frameContainerSelect(int mediaIndex, View frameContainer) {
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

                // Toggles the whole-video mute from the manager's current state.
                @Override
                public void onVideoMuteClick() {
                    boolean muTeTag = !mVlogEditManager.isMute();
                    setVideoMute(muTeTag);
                }
            });
        }

        // The shaft is detached from any previous parent on every call, so whoever calls this can
        // add it to a new container.
        if (mVideoShaft.getParent() != null) {
            ((ViewGroup) mVideoShaft.getParent()).removeView(mVideoShaft);
        }
        return mVideoShaft;
    }

    //静音按钮
    public void setVideoMute(boolean isMute) {
        // The tab bar is shown again. When a clip is selected, the origin panel closes with the
        // new mute state and the confirm bar is hidden. The report names the new state.
        mVlogEditManager.setMute(isMute);
        mTabBottomLayout.setVisibility(View.VISIBLE);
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

    /**
     * Stores the loaded picker media in the data store, then opens the capture/picker screen. The
     * chosen media goes in at index. When template names a zip already in mTemplateMap, that
     * template is applied again without downloading. The host is then told through updateEditor.
     */
    public void addMultiMedia(final String template, final int index) {
        MultiMediaDataManage.getInstance().updateLoadedMedias(VideoImagePicker.getInstance().getLoadeddMedias());
        Bundle bundle = new Bundle();
        bundle.putString("pretab", mPageTab);
        VideoShootingActivity.launchActivity(getActivity(), "video_edit", bundle,
                new VideoShootingActivity.OnSelectMediaSelectedListener() {
            @Override
            public void onSelectMediaSelected(List<LocalEntity> multiMedias) {
                EditorFragment.this.onSelectMediaFromVideoCapture(multiMedias, index);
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
     * New media goes into the manager and the shaft at index, and the playhead moves to it. If one
     * filter is set for all clips, the last selected filter is applied again so new clips get it
     * too. Otherwise the filter panel shows no selection. Track widths follow the new duration.
     */
    private void onSelectMediaFromVideoCapture(List<LocalEntity> localEntities, int index) {
        if (localEntities == null || localEntities.isEmpty()) {
            return;
        }
        ArrayList<MultiMediaData> multiMediaDataList = MultiMediaDataManage.getInstance().localEntity2MultiMediaData(localEntities);
        mVlogEditManager.addMultiMediaData(index, multiMediaDataList);
        mVideoShaft.addFrameControllers(index, MultiMediaDataManage.getInstance().getMultiMediaDatas());
        updateTotalDuration();
        positionVideo(index);
        if (mEditorFilterView != null) {
            if (mEditorFilterView.isAllSelected()) {
                FilterItem item = mEditorFilterView.getLastSelectFilterItem();
                mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
                if (item != null) {
                    mEditorFilterView.setSelectedByFilterItem(item.param);
                    changeEffect();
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
     * Returns field a of the first item from getUpdateMediaTracks, or null when there is no
     * manager or no tracks.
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
     * Same lookup as getMediaSegment, returning field b of the first item.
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
        // The origin-volume panel is updated only while a clip is selected on the shaft.
        if (mVideoShaft != null && mVideoShaft.isHaveSelectContainer()) {
            mSelectMusicView.operateOrigin(multiMediaData, index);
        }
    }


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
        // The previous tab is recorded before switching, because each tab handler uses mLastTab to
        // undo the state the old tab left behind. The controller is told the new tab, and the play
        // time display is refreshed afterwards.
        mLastTab = mCurrentTab;
        mCurrentTab = currentindex;
        if (mClipController != null) {
            mClipController.setCurrentTypte(currentindex);
        }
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

    /**
     * Opens the template panel from code, outside the tab bar, and moves the tab bar highlight to
     * match.
     */
    public void selectModelTab() {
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
        // A hint about editing clips that already have subtitles appears only when the user tapped
        // the tab, subtitles exist, and the preference has not been cleared; it is shown once. Any
        // open hint dialog is closed and replaced first. Leaving the filter tab removes its
        // highlight, leaving the text tab hides the overlay, and leaving the music tab may show
        // the audio tip.
        if (isCurrentTab && !ListUtils.isEmpty(SubtitleHelper.getInstance(getContext()).getSubtitleList())
                && SpUtils.getBoolean("is_click_clip_type_have_subtitle", true)) {
            SpUtils.putBoolean("is_click_clip_type_have_subtitle", false);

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
            try {
                mModelHintDialog.show();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        showTabView(1);
        mPageTag = "cutting";
        mVideoShaft.changeUIType(100);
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
        if (isCurrentTab) {
            VlogReportManager.doClickReport("tag", mPageTab, "cutting",
                    null, null, null, null, null);
        }
    }

    /**
     * The audio tip appears once, the first time the audio list has more than three entries when
     * returning from the music tab.
     */
    private void showAudioTipDialog() {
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
        // The filter panel's clip list is rebuilt only when it is empty or holds different objects
        // than the data store, checked with isSameMultiMediaDatas. For a draft, the filter range
        // comes from the draft's filter tab value ("all" or not) and the selection from the first
        // clip's filter. Otherwise an all-clip filter is selected again.
        showTabView(2);
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        mPageTag = "filter";
        ArrayList<MultiMediaData> fdatas = mEditorFilterView.getMultiMediaData();
        ArrayList<MultiMediaData> mdatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
        boolean isFiltereListEmpty = ListUtils.isEmpty(fdatas);
        boolean isSame = isSameMultiMediaDatas(fdatas, mdatas);
        if (isFiltereListEmpty || !isSame) {
            mEditorFilterView.setVideoPaths(MultiMediaDataManage.getInstance().getMultiMediaDatas());
            if (UgcSdk.mFromDraft) {
                if (mdatas == null || mdatas.isEmpty()) {
                    //do nothing
                } else {
                    String filterTabStatus = mVLogDraftBean.getFilterTab();
                    mEditorFilterView.setFilterRange("all".equals(filterTabStatus));
                    mEditorFilterView.setSelectedByFilterItem(mdatas.get(0).filterId);
                }
            } else {
                if (mEditorFilterView.isAllSelected()) {
                    FilterItem item = mEditorFilterView.getLastSelectFilterItem();
                    if (item != null) {
                        mEditorFilterView.setSelectedByFilterItem(item.param);
                    }
                }
            }
        }
        handleVideoShaftOnFilterTabWithChoose();
        VlogReportManager.doClickReport("tag", mPageTab, "filter", null, null, null, null, null);
    }

    /**
     * The first-use hint needs a user tap, must not be a "together_shoot" entry, and must be the
     * first time. Leaving the filter or text tab cleans up as in the other tabs, and opening this
     * panel clears the template tip preference for good.
     */
    private void onModelTabChoosed(boolean showHint) {
        boolean isTogetherType = !ListUtils.isEmpty(mFroms) && mFroms.contains("together_shoot");
        if (showHint && !isTogetherType && SpUtils.getBoolean("is_first_click_model_type", true)) {
            SpUtils.putBoolean("is_first_click_model_type", false);
            if (mModelHintDialog != null && mModelHintDialog.isShowing()) {
                try {
                    mModelHintDialog.dismiss();
                } catch (Exception exception) {
                    exception.getStackTrace();
                }
            }
            mModelHintDialog = null;
            if (mModelHintDialog == null) {
                mModelHintDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                        .setMainTitle(R.string.edit_text_drag_title)
                        .setMessageOne(R.string.edit_first_click_model_text)
                        .setNegativeButton(R.string.edit_text_drag_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    mModelHintDialog.dismiss();
                                    mModelHintDialog = null;
                                } catch (Exception exception) {
                                    exception.getStackTrace();
                                }
                            }
                        });
            }

            try {
                mModelHintDialog.show();
            } catch (Exception exception) {
                exception.getStackTrace();
            }
        }
        showTabView(5);
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        mVideoShaft.changeUIType(500);
        if (mEditorModelView != null) {
            mEditorModelView.onResume();
        }
        mTabBottomLayout.hideModelTips();
        if (SpUtils.getBoolean("show_model_tip", true)) {
            SpUtils.putBoolean("show_model_tip", false);
        }
        List<AbstractMap.SimpleEntry<String, String>> externValues = new ArrayList<>();
        if (AlbumMVLogger.haveThemeId()) {
            externValues.add(new AbstractMap.SimpleEntry<>("from", AlbumMVLogger.getThemeIdWithPrefix()));
        }
        VlogReportManager.doClickReport("tag", mPageTab,
                "template", null, null, null,
                null, externValues);
    }

    /**
     * Both lists are non-empty, of equal size, and every item of the first is (by identity) in the second.
     */
    private boolean isSameMultiMediaDatas(ArrayList<MultiMediaData> list, ArrayList<MultiMediaData> otherList) {
        if (ListUtils.isEmpty(list) || ListUtils.isEmpty(otherList)) {
            return false;
        }
        if (list.size() != otherList.size()) {
            return false;
        }
        for (MultiMediaData data : list) {
            boolean found = false;
            for (MultiMediaData other : otherList) {
                if (data == other) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * A video mute restored from a draft is shown on the shaft once, then the manager's mute state
     * is used. changeVideoPosition rewinds to 0 when no music is selected yet. The music shaft is
     * built on the first visit.
     */
    private void onMusicTabChoosed() {
        showTabView(3);
        mPageTag = "music";
        mVideoShaft.changeUIType(300);
        if (isVideoIsMuted) {
            mVideoShaft.updateMuteStatus(true);
            isVideoIsMuted = false;
        } else {
            mVideoShaft.updateMuteStatus(mVlogEditManager.isMute());
        }
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mLastTab == 4) {
            mSubtitleView.setVisibility(View.GONE);
        }
        changeVideoPosition();
        if (mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() == null) {
            mSelectMusicView.initShaft();
        }
        if (mMusicAudioManager != null) {
            mMusicAudioManager.checkUpdatePrompt();
        }
        VlogReportManager.doClickReport("tag", mPageTab,
                "music", null, null, null,
                null, null);
    }

    /**
     * The text track is resized to the current duration and filled from SubtitleHelper's list
     * every time the tab opens.
     */
    private void onSubtitleChoosed() {
        showTabView(4);
        mPageTag = "words";
        mVideoShaft.changeUIType(400);
        if (mLastTab == 2) {
            mVideoShaft.hideFilterSelectedState();
        }
        if (mVlogEditManager != null) {
            mSelectTextView.setVideoWidth(UIUtils.time2Width(getContext(), mVlogEditManager.getDuration()));
            mSelectTextView.resize((int) mVlogEditManager.getDuration());
            mSelectTextView.setCurrentTime(mVlogEditManager.getCurrentPlayTime());
            mSelectTextView.setSubTitleView(SubtitleHelper.getInstance(getActivity()).getSubtitleList());
        }
        VlogReportManager.doClickReport("tag", mPageTab,
                "words", null, null, null,
                null, null);
    }

    /**
     * For tabs 1 to 5, exactly one panel is made visible and the other four are hidden; other
     * values change nothing.
     */
    private void showTabView(int tab) {
        if (tab == 1) {
            mSelectMusicView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectClipView.setVisibility(View.VISIBLE);
        } else if (tab == 2) {
            mSelectClipView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.VISIBLE);
        } else if (tab == 3) {
            mSelectClipView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.VISIBLE);
        } else if (tab == 4) {
            mSelectClipView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.VISIBLE);
        } else if (tab == 5) {
            mSelectClipView.setVisibility(View.GONE);
            mSelectMusicView.setVisibility(View.GONE);
            mEditorFilterView.setVisibility(View.GONE);
            mSelectTextView.setVisibility(View.GONE);
            mEditorModelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the filter mask on the shaft and highlights the clip now playing.
     */
    private void handleVideoShaftOnFilterTabWithChoose() {
        if (mVlogEditManager == null || mVideoShaft == null) {
            return;
        }
        mVideoShaft.changeUIType(200);
        mVideoShaft.addFilterSelectedStateMask();
        int index = mVlogEditManager.getCurrentIndex();
        mVideoShaft.updateFilterSelectedState(index);
    }

    /**
     * With no subtitles yet, recognition starts directly; otherwise the user confirms first,
     * because recognition replaces the existing set.
     */
    @Override
    public void onAiTextClick() {
        playPause(true);
        if (ListUtils.isEmpty(mSelectTextView.getSubtitleList())) {
            SubtitleHelper.getInstance(BaseActivity.toRealActivity(getContext())).getSubtitle(mVlogEditManager.getInputMultiMediaData());
        } else {
            showSubtitleChangeDialog();
        }
        VlogReportManager.doClickReport("auto_id", mPageTab,
                "words", null, null, null,
                null, null);
    }

    /**
     * Built once and reused. The positive button starts recognition again for the input media,
     * hides the edit overlay, clears every subtitle from the track and the renderer, clears the AI
     * subtitle data, and resets the prompt. New results arrive in onSuccess.
     */
    private void showSubtitleChangeDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new CommonDialog(BaseActivity.toRealActivity(getContext()))
                    .setMainTitle(R.string.edit_text_main_title)
                    .setMessageOne("重新识别将为你保留手动编辑的部分")
                    .setNegativeButton(R.string.ugc_capture_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mAlertDialog.dismiss();
                            } catch (Exception exception) {
                                exception.getStackTrace();
                            }
                        }
                    })
                    .setPositiveButton(R.string.edit_text_ai_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 1.重新识别--更新ai字幕数据
                            SubtitleHelper.getInstance(getContext()).getDiffSubtitle(mVlogEditManager.getInputMultiMediaData());
                            // 2.隐藏编辑的字幕
                            mSubtitleView.setVisibility(View.GONE);

                            // 3.移除所有字幕
                            mSelectTextView.removeAllSubtitle();
                            mSelectTextView.isSubtitleUnitNull(true);

                            // 4.隐藏字幕
                            SubtitleHelper.getInstance(getContext()).hideSutitle();

                            // 5.清空ai字幕数据
                            SubtitleHelper.getInstance(getContext()).clearAiSubtitleDatas();
                            mSelectTextView.setPromptText(0);
                            try {
                                mAlertDialog.dismiss();
                            } catch (Exception exception) {
                                exception.getStackTrace();
                            }
                        }
                    });
        }


        try {
            mAlertDialog.show();
        } catch (Exception exception) {
            exception.getStackTrace();
        }
    }

    /**
     * A null unit becomes a new one starting at the current time. It ends at the next subtitle
     * when that is 500 to 949 ms away, otherwise one second later. For example, at 4000 with the
     * next subtitle 700 ms away it ends at 4700; 2000 ms away it ends at 5000. The edit overlay
     * and editor then open with the buttons hidden.
     */
    @Override
    public void onManualTextClick(SubTitleUnit subTitleUnit) {
        if (!mSelectTextView.isCanAddSubtitle(mVlogEditManager.getCurrentPlayTime())) {
            SubtitleHelper.getInstance(getContext()).hideSutitle();
            playPause(true);
            if (subTitleUnit == null) {
                subTitleUnit = new SubTitleUnit();
                subTitleUnit.startTime = mVlogEditManager.getCurrentPlayTime();
                long time = mSelectTextView.toNextSubtitleTime(mVlogEditManager.getCurrentPlayTime());
                if (time >= 500L && time < 950L) {
                    subTitleUnit.endTime = mVlogEditManager.getCurrentPlayTime() + time;
                } else {
                    subTitleUnit.endTime = mVlogEditManager.getCurrentPlayTime() + 1000L;
                }
            }
            mSubtitleView.setSubTitleUnit(subTitleUnit);
            mSubtitleEditView.setSubTitleUnit(subTitleUnit);
            mSubtitleView.setVisibility(View.VISIBLE);
            mSubtitleEditView.setVisibility(View.VISIBLE);
            updateButtonVisiablity(false);
            mSubtitleEditView.setChineseMaxSize(mSubtitleView.getChineseMaxSize());
            mSubtitleEditView.setEnglishMaxSize(mSubtitleView.getEnglishMaxSize());
            mSubtitleView.isShowSubtitle(false);
        }
        VlogReportManager.doClickReport("manual_add", mPageTab,
                "words", null, null, null,
                null, null);
    }


    @Override
    public void onChangeLanguageClick() {
        mEditChangeTextView.setVisibility(View.VISIBLE);
        mEditChangeTextView.showOriginalText(!SubtitleHelper.getInstance(getContext()).getNeedEng());
        VlogReportManager.doClickReport("change_language", mPageTab,
                "words", null, null, null,
                null, null);
    }

    /**
     * Removes the selected subtitle from the track and from SubtitleHelper, then pushes the
     * remaining list back to the helper. When nothing is left, the empty-state flag is set.
     */
    @Override
    public void onDeleteTextClick() {
        SubTitleUnit subTitleUnit = mSelectTextView.removeSelectedSubtitle();
        mSubtitleView.setVisibility(View.GONE);
        SubtitleHelper.getInstance(getContext()).deleteSubtitle(subTitleUnit);
        SubtitleHelper.getInstance(getContext()).updataSubtitle(mSelectTextView.getSubtitleList());
        mSelectTextView.showEditSubtitles(false);
        mSelectTextView.showInputSubtitle();
        if (ListUtils.isEmpty(SubtitleHelper.getInstance(getContext()).getSubtitleList())) {
            mSelectTextView.isSubtitleUnitNull(true);
        }
        VlogReportManager.doClickReport("delete_words", mPageTab,
                "words", null, null, null,
                null, null);
    }

    /**
     * Opens the editor on an existing unit in Chinese input mode, with the rendered subtitle
     * hidden so the overlay does not double it.
     */
    @Override
    public void onEditSubtitleClick(SubTitleUnit subTitleUnit) {
        if (subTitleUnit != null) {
            SubtitleHelper.getInstance(getContext()).hideSutitle();
            mSubtitleEditView.setSubtitleText("key_chinese_subtitle", subTitleUnit);
            mSubtitleView.setVisibility(View.VISIBLE);
            mSubtitleView.isShowSubtitle(false);
            mSubtitleEditView.setVisibility(View.VISIBLE);
            updateButtonVisiablity(false);

            VlogReportManager.doClickReport("edit_words", mPageTab,
                    "words", null, null, null,
                    null, null);
        }
    }

    @Override
    public void onSubtitleString(String subtitle, SubTitleUnit subTitleUnit) {
        mSubtitleView.setChineseSubtitle(subtitle, subTitleUnit);
    }

    /**
     * The overlay stays visible only if a subtitle exists at the current time; the edited unit is
     * reset and input returns to Chinese.
     */
    @Override
    public void onSubtitleClose(SubTitleUnit subtitleUnit) {
        if (!mSelectTextView.isHaveSubtitle(mVlogEditManager.getCurrentPlayTime())) {
            mSubtitleView.setVisibility(View.GONE);
        }
        mSubtitleView.resetSubtitle(getContext(), subtitleUnit);
        mSubtitleView.isShowSubtitle(true);
        mSubtitleEditView.setInputStatus("key_chinese_subtitle");
    }


    /**
     * The edited unit is stored in SubtitleHelper and the track is rebuilt from the helper's list.
     * Selecting the unit again is posted 150 ms later on SafeHandler.
     */
    @Override
    public void onSubtitleNext(final SubTitleUnit subTitleUnit) {
        mSubtitleView.isShowSubtitle(true);
        mSubtitleEditView.setInputStatus("key_chinese_subtitle");
        SubtitleHelper.getInstance(getContext()).setOneSubtitle(subTitleUnit);
        mSelectTextView.removeAllSubtitle();
        mSelectTextView.setSubTitleView(SubtitleHelper.getInstance(getContext()).getSubtitleList());
        SafeHandler.getInst().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSelectTextView.selectPosition(subTitleUnit);
            }
        }, 150);
    }


    @Override
    public void onChineseClick(SubTitleUnit subTitleUnit) {
        mSubtitleView.changeSelectedText(true);
        VlogReportManager.doClickReport("chinese_subtitles", mPageTab,
                "words", null, null, null,
                null, null);
    }


    @Override
    public void onEnglishClick(SubTitleUnit subTitleUnit) {
        mSubtitleView.changeSelectedText(false);
        VlogReportManager.doClickReport("english_subtitles", mPageTab,
                "words", null, null, null,
                null, null);
    }

    @Override
    public void onSubtitleClearClick(String key) {
        mSubtitleView.setHideText(key);
    }

    /**
     * Original-only mode: hides the English line in the overlay and the editor, and tells
     * SubtitleHelper not to produce English.
     */
    @Override
    public void onOriginalSubtitle() {
        mSubtitleView.englishSubtitleVisibility(View.GONE);
        mSubtitleEditView.shwoEnglishSubtitle(false);
        SubtitleHelper.getInstance(getContext()).setNeedEng(false);
        mEditChangeTextView.showOriginalText(true);

        VlogReportManager.doClickReport("letter_script", mPageTab,
                "words", null, null, null,
                null, null);
    }


    /**
     * Bilingual mode: shows the English line and has SubtitleHelper produce English.
     */
    @Override
    public void onBilingualSubtitle() {
        mSubtitleView.englishSubtitleVisibility(View.VISIBLE);
        mSubtitleView.isShowSubtitle(false);
        mSubtitleEditView.shwoEnglishSubtitle(true);
        SubtitleHelper.getInstance(getContext()).setNeedEng(true);
        mEditChangeTextView.showOriginalText(false);

        VlogReportManager.doClickReport("bilingual", mPageTab,
                "words", null, null, null,
                null, null);
    }

    /**
     * An empty result is ignored. Otherwise the track is filled, the helper is reset, and the
     * shaft and time displays move to the current position.
     */
    @Override
    public void onSuccess(List<SubTitleUnit> subtitleList) {
        if (ListUtils.isEmpty(subtitleList)) {
            return;
        }
        mSelectTextView.setSubTitleView(subtitleList);
        SubtitleHelper.getInstance(getContext()).resetSubtitle();
        doCheckVideoProgress();
        updateCurrentPlayTime();
    }

    /**
     * On failure the track falls back to whatever list SubtitleHelper already holds; an empty list
     * is ignored.
     */
    @Override
    public void onFail(String error) {
        List<SubTitleUnit> subtitleList = SubtitleHelper.getInstance(getContext()).getSubtitleList();
        if (ListUtils.isEmpty(subtitleList)) {
            return;
        }
        mSelectTextView.setSubTitleView(subtitleList);
        SubtitleHelper.getInstance(getContext()).resetSubtitle();
    }

    /**
     * Posted to SafeHandler so the view updates run there. A negative index changes nothing. The
     * label is set to the clip's filter name only when the filter panel says it should be shown,
     * otherwise to an empty string. The subtitle edit state for the current time is refreshed in
     * the same pass.
     */
    private void updateFilterName(final int currentIndex) {
        SafeHandler.getInst().post(new Runnable() {
            @Override
            public void run() {
                if (currentIndex < 0) {
                    return;
                }
                ArrayList<MultiMediaData> multiMediaDatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
                String filterName = "";
                if (multiMediaDatas != null && multiMediaDatas.size() > currentIndex
                        && multiMediaDatas.get(currentIndex) != null
                        && !TextUtils.isEmpty(multiMediaDatas.get(currentIndex).filterId)) {
                    MultiMediaData data = multiMediaDatas.get(currentIndex);
                    FilterItem filterItem = VLogManage.getInstance().getFilterItem(data.filterId);
                    if (mEditorFilterView != null && mEditorFilterView.isNeedShowFilterName(filterItem)) {
                        filterName = filterItem.name;
                    }
                }
                if (mFilterNerame != null) {
                    mFilterNerame.setText(filterName);
                }
                mSelectTextView.showEditSubtitles(mSelectTextView.getSubtitleIndex(mVlogEditManager.getCurrentPlayTime()));
                mSelectTextView.oneSubtitleDeleteStatus();
                mSelectTextView.showInputSubtitle(mVlogEditManager.getCurrentPlayTime());
            }
        });
    }

    /**
     * 滤镜选择回调
     */
    @Override
    public void onFilterChanged(FilterItem filterItem, boolean isOriginLut, int index) {
        // The item is registered in VLogManage and its name shown. For DuFilterItem with data type
        // 1, the LUT path is read from the item's config folder. When one filter covers all clips,
        // it goes to the whole video; otherwise only to the current clip. The item named "原图" maps
        // to FILTER_ORIGINAL. Processors are then updated, and a paused preview is redrawn.
        VLogManage.getInstance().addFilterItem(filterItem);
        mFilterNerame.setText(filterItem.name);

        FilterValue filterValue = null;
        if (filterItem instanceof DuFilterItem) {
            if (1 == filterItem.getDataType()) {
                DuFilterItem item = (DuFilterItem) filterItem;
                String lutPath = parseFilterLutPath(item.getFilePath());
                filterValue = new FilterValue(2, lutPath);
            }
        }

        if (filterValue != null) {
            filterValue.setId(filterItem.id);
        }

        if (mEditorFilterView != null && mEditorFilterView.isAllSelected()) {
            if ("原图".equals(filterItem.name)) {
                mVlogEditManager.setFilter("FILTER_ORIGINAL");
            } else {
                mVlogEditManager.setFilter(filterValue.getFilterPath());
            }
        } else if ("原图".equals(filterItem.name)) {
            mVlogEditManager.setFilter("FILTER_ORIGINAL");
        } else {
            mVlogEditManager.setFilter(mVlogEditManager.getCurrentIndex(), filterValue.getFilterPath());
        }
        changeEffect();
        if (mVlogEditManager != null
                && !mVlogEditManager.isPlaying() && getGLMediaPreviewView() != null) {
            getGLMediaPreviewView().requestRender();
        }

        // The shaft's filter highlight is moved to the current clip only while the filter tab is
        // open.
        if (mTabBottomLayout != null) {
            int currentTab = mTabBottomLayout.getCurrentTab();
            if (currentTab == 2) {
                int currentPosition = mVlogEditManager.getCurrentIndex();
                mVideoShaft.updateFilterSelectedState(currentPosition);
            }
        }
    }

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
     * Pushes the manager's shader config and tracks to every AEffectProcessor. Needed after any
     * change to filters, track config or media, or the preview keeps the old effect.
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
     * Reads filter_config.json from the folder and returns the folder path joined directly to the
     * first pass's source_file, with no separator added; for example, "/x/f/" and "lut.png" give
     * "/x/f/lut.png". It returns "" when the file is missing, empty, lacks a field or fails to
     * parse.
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

    /**
     * State 0 is ignored. Otherwise the video and the music seek 250 ms into the unit, and the
     * shaft follows without firing its scroll callback.
     */
    @Override
    public void subtitleChange(SubTitleUnit unit, int state) {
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
     * Selecting hides the rendered subtitle and shows it in the edit overlay; a tap on the left
     * part also pauses and seeks 250 ms into the unit. Deselecting pushes the track's list to
     * SubtitleHelper, hides the overlay, and, when a unit is known (passed in or the track's
     * selected one), seeks 10 ms into it and updates the prompt and delete state.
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
     * Built once and reused. The positive button clears every subtitle from the track, the
     * renderer and SubtitleHelper's data, and resets the prompt and input state.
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
     * Called by initDraft after the check. On success it restores, in order, topic, edit and
     * filter state, music, subtitles, template id and report fields from mVLogDraftBean, which
     * initView set just before.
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
     * The template panel shows the draft's template only when a non-empty id was saved.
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

    /**
     * The relative position is turned into time plus 10 ms; for example, 0.5 of 20000 ms gives
     * 10010. Video and music seek at once, and the same time also goes through the debounced
     * subscriber, which seeks again after 500 ms of quiet.
     */
    private void onAudioShaftprogress(float relativeX) {
        if (mVlogEditManager == null) {
            return;
        }
        playPause(true);
        long currentPlayTime = (long) (mVlogEditManager.getDuration() * relativeX);
        currentPlayTime += 10;
        mVlogEditManager.seek(currentPlayTime);
        if (mMusicAudioManager != null) {
            mMusicAudioManager.seekTo(currentPlayTime);
        }
        if (mScrollProgressSubscriber != null && !mScrollProgressSubscriber.isUnsubscribed()) {
            mScrollProgressSubscriber.onNext(currentPlayTime);
        }
        doCheckVideoProgress();
        updateCurrentPlayTime();
    }

    /**
     * The shaft position is the play time divided by the duration, clamped to 0..1; for example,
     * 5000 of 20000 gives 0.25. The arrow alpha follows the same fraction.
     */
    public void doCheckVideoProgress() {
        if (mVideoShaft != null && mVlogEditManager != null) {
            float fraction = mVlogEditManager.getCurrentPlayTime() * 1.0F / mVlogEditManager.getDuration();
            fraction = Math.max(fraction, 0);
            fraction = Math.min(fraction, 1.0F);
            mVideoShaft.setCurrentRelativelyPosition(fraction);
            progressUpdateLastNextBtnState(fraction);
        }
    }

    /**
     * The clip controller always gets the time; the music panel only on tab 3 and the text panel
     * only on tab 4.
     */
    private void updateCurrentPlayTime() {
        if (mClipController != null) {
            mClipController.updateCurrentPlayTime();
        }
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
     * INVISIBLE rather than GONE keeps the layout from shifting while an editor covers the screen,
     * and the frame stops taking taps.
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

    /**
     * At 0.001 or below, the previous arrow is dimmed to 0.3. At 0.999 or above, the next arrow is
     * dimmed. Between the two, both are fully opaque. getAlpha is checked first so setAlpha runs
     * only on a change.
     */
    private void progressUpdateLastNextBtnState(float fraction) {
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
     * Only events of type 102 carrying a String are handled. Playback pauses, the JSON becomes a
     * TemplateBean, and id "-1" removes the template while any other id downloads and applies it.
     * Parse errors are dropped.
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
     * Maps the numeric login code to a channel label for the log. Unknown codes and strings that
     * do not parse fall back to "phone".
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
     * Removes the template: the track config is cleared, the filter panel shows no selection, the
     * audio track is emptied, and the effects, duration and frames are refreshed before playback
     * restarts.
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
     * resume runs before EventBus registration. The isRegistered check prevents a second
     * registration on repeated starts.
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
     * Resumes the renderer and the manager and seeks back to the time saved in onStop. A
     * MSG_CALL_INDEX_UPDATE message then redraws the timeline at that time, and the music resumes.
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
     * The voice mode has to be applied before prepareMusicData, because mode 1 sets isAudioMuted
     * and the audio track is built with that flag. Mode 2 mutes the original video through
     * setVideoMute.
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
     * Playback pauses whenever the fragment is paused, with the play icon shown.
     */
    @Override
    public void onPause() {
        LogUtils.e("EditorFragment", "pause");
        super.onPause();
        playPause(true);
    }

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
     * Pauses, saves the play time for resume and onPrepared, then pauses the manager and the
     * renderer and stops the music.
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

    /**
     * Message ids handled by PlayerHandler; MSG_INC is the 20 ms delay between progress polls.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_CALL_INDEX_UPDATE = 2;
    private static final int MSG_EXTERN_CALL_INDEX_UPDATE = 3;
    private static final int MSG_INC = 20;

    /**
     * The layout listener is removed with the API-level-specific call. Host listeners are cleared
     * so the host stops calling into this fragment. The debounce subscriber, handler messages and
     * draft subscription are cancelled, and the controller, shaft, manager, renderer and music are
     * released. The shared draft id, draft manager and album log state are reset last, together
     * with EventBus unregistration.
     */
    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "destroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            //noinspection deprecation
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
        super.onDestroy();
        SubtitleHelper.getInstance(getContext()).onDestroy();

        if (mListener != null) {
            mListener.setMultiMediaTimelineUpdateListener(null);
            mMultiMediaTimelineUpdateListener = null;
            mListener.setIMultiMediaPreparedListener(null);
            mIMultiMediaPreparedListener = null;
            mListener.setMultiMediaStateEventListener(null);
            mMultiMediaStateEventListener = null;
            mListener = null;
        }

        if (mScrollProgressSubscriber != null && !mScrollProgressSubscriber.isUnsubscribed()) {
            mScrollProgressSubscriber.unsubscribe();
        }

        if (mPlayerHandler != null) {
            mPlayerHandler.removeCallbacksAndMessages(null);
        }

        if (mDraftSubscription != null && !mDraftSubscription.isUnsubscribed()) {
            mDraftSubscription.unsubscribe();
            mDraftSubscription = null;
            mDraftSubject = null;
        }

        if (mClipController != null) {
            mClipController.release();
        }

        if (mVideoShaft != null) {
            mVideoShaft.onDestroy();
        }

        if (mVlogEditManager != null) {
            mVlogEditManager.onDestroy();
        }

        if (mVideoView != null) {
            mVideoView.onDestroy();
        }

        if (mMusicAudioManager != null) {
            mMusicAudioManager.onDestroy();
        }
        UgcSdk.getInstance().setDraftID("");
        DraftBoxManager.release();
        AlbumMVLogger.reset();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public VlogEditManager getVlogEditManager() {
        return mVlogEditManager;
    }

    public GLMediaPreviewView getGLMediaPreviewView() {
        return mVideoView;
    }

    /**
     * The duration label is formatted from the manager's total time through the
     * video_edit_duration string.
     */
    public void updateTotalDuration() {
        long duration = mVlogEditManager.getDuration();
        String durationStr = getResources().getString(R.string.video_edit_duration, UIUtils.convertMilliSecondsToDuration(duration));
        mTvDuration.setText(durationStr);
    }

    /**
     * Runs only when no music is selected yet. It rewinds the music panel, the shaft and the video
     * to 0 with playback paused.
     */
    public void changeVideoPosition() {
        if (mMusicAudioManager != null && mMusicAudioManager.getAudioShaft() != null && mVideoShaft != null && mVlogEditManager != null &&
                //如果已选择音乐， 不设置视频回播到0
                !mMusicAudioManager.getAudioShaft().hasSelectedMusic()) {
            //视频播放到开头
            mSelectMusicView.setCurrentTime(0);
            mVideoShaft.setCurrentRelativelyPosition(0);
            playPause(true);
            mVlogEditManager.seek(0);
        }
    }

    /**
     * Replaces the data store's entities with the draft's media. The edit config then gives the
     * track config (applied only when the manager exists), the video mute flag and the filter
     * items, which are registered in VLogManage before the effects are refreshed. A JSON error
     * stops the restore after whatever steps already ran.
     */
    private void restoreEditAndFilterDataByDraft(VLogDraftBean vLogDraftBean) {
        String multimediaData = vLogDraftBean.getMultimediadata();
        LogUtils.e(TAG, "multimediadata:" + multimediaData);
        ArrayList<MultiMediaData> multiMediaDataArrayList = vLogDraftBean.parseClass(multimediaData, new TypeToken<ArrayList<MultiMediaData>>() {
        });
        MultiMediaDataManage.getInstance().setEntities(multiMediaDataArrayList);
        if (!TextUtils.isEmpty(vLogDraftBean.getEditConfig())) {
            try {
                JSONObject jsonObject = new JSONObject(vLogDraftBean.getEditConfig());
                String editConfigStr = jsonObject.optString("mediaTrackConfig");
                LogUtils.e(TAG, "editConfig:" + editConfigStr);
                isVideoIsMuted = jsonObject.optBoolean("isVideoIsMuted");
                if (mVlogEditManager != null) {
                    h mediaTrackConfig = vLogDraftBean.parseClass(editConfigStr, new TypeToken<h>() {
                    });
                    mVlogEditManager.setMediaTrackConfig(mediaTrackConfig);
                }
                String filterStr = jsonObject.optString("filterItemList");
                if (!TextUtils.isEmpty(filterStr)) {
                    ArrayList<FilterItem> filterItems = vLogDraftBean.parseClass(filterStr, new TypeToken<ArrayList<FilterItem>>() {
                    });
                    for (int i = 0; i < filterItems.size(); i++) {
                        FilterItem filterItem = filterItems.get(i);
                        VLogManage.getInstance().addFilterItem(filterItem);
                    }
                    LogUtils.e(TAG, "filterItemList:" + filterStr);
                }

                changeEffect();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drafts with json version 1 keep only their first audio entry. A placeholder is added in
     * front, and the music is cut to the video length. For example, 30000 ms of video with 20000
     * ms of music gives placeholder, music ending at 20000, and a silent 10000 ms filler. 40000 ms
     * of music gives placeholder, music ending at 30000, and a placeholder. The list then rebuilds
     * the audio track.
     */
    private void restoreMusicDataByDraft(VLogDraftBean vLogDraftBean) {

        if (!TextUtils.isEmpty(vLogDraftBean.getMusicData()) && mMusicAudioManager != null) {
            try {
                JSONObject jsonObject = new JSONObject(vLogDraftBean.getMusicData());
                String audioPlayDataStr = jsonObject.optString("audioPlayDatas");
                isAudioMuted = jsonObject.optBoolean("isAudioMuted");
                LogUtils.e(TAG, "audioPlayDataStr:" + audioPlayDataStr);
                List<AudioPlayData> audioPlayDatas = vLogDraftBean.parseClass(audioPlayDataStr, new TypeToken<List<AudioPlayData>>() {
                });

                if (vLogDraftBean.getJsonVersion() == 1 && audioPlayDatas != null && audioPlayDatas.size() > 0
                        && !TextUtils.isEmpty(audioPlayDatas.get(0).id) && !TextUtils.isEmpty(audioPlayDatas.get(0).audioPath)) {
                    while (audioPlayDatas.size() > 1) {
                        audioPlayDatas.remove(1);
                    }
                    audioPlayDatas.add(0, new AudioPlayData(null, 0, 0, 0));
                    long duration = mVlogEditManager.getDuration();
                    AudioPlayData audioPlayData = audioPlayDatas.get(1);
                    int videoDuration = VideoUtils.getVideoDuration(audioPlayData.audioPath);
                    audioPlayData.realDuration = videoDuration;
                    if (videoDuration >= duration) {
                        audioPlayData.end = (int) duration;
                        audioPlayDatas.add(new AudioPlayData(null, 0, 0, 0));
                    } else {
                        audioPlayData.end = videoDuration;
                        AudioPlayData data = new AudioPlayData(null, 0, (int) (duration - videoDuration), 0);
                        data.realDuration = data.end;
                        audioPlayDatas.add(data);
                    }
                }
                mMusicAudioManager.resetAudioShaft(audioPlayDatas, isAudioMuted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The subtitle style config is restored first. Then the AI list and the user-edited list are
     * read from the draft's subtitle JSON and restored together.
     */
    private void restoreSubtitleDataByDraft(VLogDraftBean vLogDraftBean) {
        SubTitleConfig subTitleConfig = vLogDraftBean.parseClass(vLogDraftBean.getSubtitleConfig(), new TypeToken<SubTitleConfig>() {
        });
        SubtitleHelper.getInstance(getActivity()).setSubTitleConfig(subTitleConfig);
        if (!TextUtils.isEmpty(vLogDraftBean.getSubtitledata())) {
            try {
                JSONObject jsonObject = new JSONObject(vLogDraftBean.getSubtitledata());
                String aiSubtitleStr = jsonObject.optString("aiSubtitleList");
                String editerSubtitleStr = jsonObject.optString("editeSubtitleList");
                LogUtils.e(TAG, "aiSubtitleList:" + aiSubtitleStr);
                LogUtils.e(TAG, "editeSubtitleList:" + editerSubtitleStr);
                List<SubTitleUnit> aiSubTitleUnitList = vLogDraftBean.parseClass(aiSubtitleStr, new TypeToken<List<SubTitleUnit>>() {
                });
                List<SubTitleUnit> editerSubTitleUnitList = vLogDraftBean.parseClass(editerSubtitleStr, new TypeToken<List<SubTitleUnit>>() {
                });
                SubtitleHelper.getInstance(getActivity()).restoreSubtitle(aiSubTitleUnitList, editerSubTitleUnitList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the launch report fields with the ones saved in the draft; org.json optString gives
     * "" for any missing key.
     */
    private void restoreLogByDraft(VLogDraftBean vLogDraftBean) {
        if (vLogDraftBean == null || TextUtils.isEmpty(vLogDraftBean.getRedundancy())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(vLogDraftBean.getRedundancy());
            mPageFrom = jsonObject.optString("fromWhere");
            mSource = jsonObject.optString("source");
            mAlbumType = jsonObject.optString("albumType");
            mVid = jsonObject.optString("vid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个使用subject在后台保存对应draft数据的subject
     */
    private SerializedSubject<DraftEventMessage, DraftEventMessage> createDraftSubject() {
        // The subject and its one subscription are created on first use and reused afterwards, so
        // every queued save goes through the same subscription in send order. The subscription is
        // made at once (no subscribeOn): a PublishSubject drops what is sent before it has a
        // subscriber, which lost the first save.
        if (mDraftSubject == null) {
            // SerializedSubject wraps the PublishSubject so onNext calls coming from different
            // threads are passed on one at a time.
            mDraftSubject = new SerializedSubject<>(PublishSubject.<DraftEventMessage>create());
            mDraftSubscription = mDraftSubject.observeOn(Schedulers.io()).subscribe(new Action1<DraftEventMessage>() {
                @Override
                public void call(DraftEventMessage draftEventMessage) {
                    checkSaveOrChangeDraftData(draftEventMessage);
                }
            });
        }
        return mDraftSubject;
    }

    /**
     * Gathers the current state into the shared draft edit bean: subtitles, media, filters, music,
     * track config, template id ("-1" without the template view), cover path from the first media
     * item, and report fields. Filter items follow clip order and keep duplicates, but when one
     * filter covers all clips the loop stops at the first clip with a known filter; for example,
     * A, B, A gives [A, B, A] or just [A]. obj1 true writes the draft and sends "vlog_keep_draft";
     * otherwise the bean is only generated.
     */
    private void checkSaveOrChangeDraftData(DraftEventMessage draftEventMessage) {
        DraftBoxManager.DraftSaveBean draftSaveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        if (draftSaveBean.mDraftEditSaveBean == null) {
            draftSaveBean.mDraftEditSaveBean = new DraftBoxManager.DraftEditSaveBean();
        }
        DraftBoxManager.DraftEditSaveBean draftEditSaveBean = draftSaveBean.mDraftEditSaveBean;
        draftEditSaveBean.mAiSubtitleList = SubtitleHelper.getInstance(getActivity()).getAiSubtitleList();
        draftEditSaveBean.mEditeSubtitleList = SubtitleHelper.getInstance(getActivity()).getEditeSubtitleList();
        draftEditSaveBean.mSubTitleConfig = SubtitleHelper.getInstance(getActivity()).getSubTitleConfig();
        draftEditSaveBean.mMultiMediaDatas = MultiMediaDataManage.getInstance().getMultiMediaDatas();
        if (mEditorFilterView != null) {
            draftEditSaveBean.isAllSelected = mEditorFilterView.isAllSelected();
        }
        if (draftEditSaveBean.mMultiMediaDatas != null && draftEditSaveBean.mMultiMediaDatas.size() != 0) {
            draftEditSaveBean.mFilterItemList = new ArrayList<>();
            for (int i = 0; i < draftEditSaveBean.mMultiMediaDatas.size(); i++) {
                MultiMediaData mediaData = draftEditSaveBean.mMultiMediaDatas.get(i);
                if (mediaData != null) {
                    FilterItem filterItem = VLogManage.getInstance().getFilterItem(mediaData.filterId);
                    if (filterItem != null) {
                        draftEditSaveBean.mFilterItemList.add(filterItem);
                        if (draftEditSaveBean.isAllSelected) {
                            break;
                        }
                    }
                }
            }
        }
        if (mMusicAudioManager != null) {
            draftEditSaveBean.mAudioPlayDatas = mMusicAudioManager.getAudioPlayDataList();
            draftEditSaveBean.isAudioMuted = mMusicAudioManager.isAudioMuted();
        }

        if (mVlogEditManager != null) {
            draftEditSaveBean.mMediaTrackConfig = mVlogEditManager.exportConfigJson("draft");
            draftEditSaveBean.isVideoIsMuted = mVlogEditManager.isMute();
            draftEditSaveBean.mDuration = mVlogEditManager.getDuration();
        }
        if (mEditorModelView != null) {
            draftEditSaveBean.mModeId = mEditorModelView.getCurrentId();
        } else {
            draftEditSaveBean.mModeId = "-1";
        }
        MultiMediaData firstMultiMediaData = MultiMediaDataManage.getInstance().getMultiMediaData(0);
        if (firstMultiMediaData != null) {
            draftEditSaveBean.mDefaultCoverPath = firstMultiMediaData.path;
        }

        draftEditSaveBean.mFromWhere = mPageFrom;
        draftEditSaveBean.mAlbumType = mAlbumType;
        draftEditSaveBean.mSource = mSource;
        draftEditSaveBean.mVid = mVid;
        draftEditSaveBean.mOrientation = orientation;
        draftSaveBean.mDraftExtraBean.isShowToast = (boolean) draftEventMessage.obj2;
        if ((boolean) draftEventMessage.obj1) {
            DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(false);
            List<AbstractMap.SimpleEntry<String, String>> list = new ArrayList<>();
            list.add(new AbstractMap.SimpleEntry<>("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
            list.add(new AbstractMap.SimpleEntry<>("model_id", mModelId));
            if (mEditorModelView != null) {
                if (!TextUtils.isEmpty(mEditorModelView.getCurrentId())) {
                    list.add(new AbstractMap.SimpleEntry<>("mv_template_id", mEditorModelView.getCurrentId()));
                } else {
                    list.add(new AbstractMap.SimpleEntry<>("mv_template_id", mModelId));
                }
            }
            if (AlbumMVLogger.haveThemeId() && mListener != null && mListener.isPreview()) {
                list.add(new AbstractMap.SimpleEntry<>("from", AlbumMVLogger.getThemeIdWithPrefix()));
            } else {
                list.add(new AbstractMap.SimpleEntry<>("from", mPageFrom));
            }
            VlogReportManager.doClickReport("vlog_keep_draft", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", list);
        } else {
            DraftBoxManager.getInstance().generateVLogDraftBean();
        }
    }

    /**
     * 收集当前编辑数据并生成草稿
     *
     * @param isKeepDraft 是否是用户点击了"保存草稿"按钮,进行了用户主动的草稿存储
     * @param useSubject  保存方式,true:通过rx subject在后台保存,false:直接保存
     * @param isShowToast 存储数据的时候是否显示toast
     */
    private void checkSaveOrChangeDraftData(boolean isKeepDraft, boolean useSubject, boolean isShowToast) {
        // The flags travel as obj1 and obj2 on the message and are cast back to boolean by the
        // consumer, so both must always be set. With useSubject the work runs on the io scheduler;
        // otherwise on the calling thread.
        DraftEventMessage eventMessage = new DraftEventMessage();
        eventMessage.obj1 = isKeepDraft;
        eventMessage.obj2 = isShowToast;
        if (useSubject) {
            createDraftSubject().onNext(eventMessage);
        } else {
            checkSaveOrChangeDraftData(eventMessage);
        }
    }

    private void logSaveDraft(String action) {
        List<AbstractMap.SimpleEntry<String, String>> list = new ArrayList<>();
        // 是否登录
        list.add(new AbstractMap.SimpleEntry<>("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
        VlogReportManager.doOtherKeyReport(action, "vlog_draft_save_pop", mPageTab, mPageTag, null, mPrePageTab, mPrePageTag, "", list);
    }

    /**
     * Every tab switch is allowed.
     */
    @Override
    public boolean isCanTabChoosed(int page, boolean single) {
        return true;
    }

    /**
     * Never consumes the touch, so normal click handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it reachable.
     * MSG_PROGRESS re-sends itself every MSG_INC milliseconds until playPause removes it or
     * onDestroy clears the queue. MSG_CALL_INDEX_UPDATE redraws the timeline once.
     * MSG_EXTERN_CALL_INDEX_UPDATE calls positionVideo with arg1.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<EditorFragment> mWrf;

        public PlayerHandler(EditorFragment editorFragment) {
            mWrf = new WeakReference<>(editorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            EditorFragment editorFragment = mWrf != null ? mWrf.get() : null;
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (editorFragment != null) {
                        editorFragment.doCheckVideoProgress();
                        editorFragment.updateCurrentPlayTime();
                    }
                    sendEmptyMessageDelayed(MSG_PROGRESS, MSG_INC);
                    break;
                case MSG_CALL_INDEX_UPDATE:
                    if (editorFragment != null) {
                        editorFragment.doCheckVideoProgress();
                        editorFragment.updateCurrentPlayTime();
                    }
                    break;
                case MSG_EXTERN_CALL_INDEX_UPDATE:
                    if (editorFragment != null) {
                        editorFragment.positionVideo(msg.arg1);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
