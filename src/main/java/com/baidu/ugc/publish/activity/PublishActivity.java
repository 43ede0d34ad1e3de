/*
 * Collects a title, topic, cover and original-work flag for an edited video or photo set and hands
 * them to PostVLogManager to composite and upload, or to composite only. onApplyData reads the
 * edit results from intent extras and the current draft. requestInitData asks the server whether
 * publishing is allowed and whether to show the original toggle. A publish tap validates, logs and
 * starts VlogAliveManager.checkAlive, and the upload begins only when a VLogEvents of type 9
 * reaches startPublish. doAsyncPublish then builds VLogPostManagerData and VideoMuxerData from the
 * shared fields, saves the draft and jumps home.
 */
package com.baidu.ugc.publish.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.minivideo.effect.core.theme.ThemeEffect;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcStartDataManager;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.bean.TopicSelect;
import com.baidu.ugc.database.VLogSQLiteDataManager;
import com.baidu.ugc.drafs.DraftManager;
import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.drafs.model.VideoDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.data.VideoMuxerData;
import com.baidu.ugc.editvideo.filter.FilterValue;
import com.baidu.ugc.editvideo.magicmusic.VideoEffectData;
import com.baidu.ugc.editvideo.magicmusic.videoreverse.VideoReverseHelper;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.feature.authority.AuthoritySharedPreferences;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.PostConstant;
import com.baidu.ugc.post.VLogPostLoggerBean;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.post.newpost.VLogLogHelper;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.publish.utils.DialogUtils;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.publish.utils.VlogAliveManager;
import com.baidu.ugc.publish.videocover.cover.PickCoverPreviewActivity;
import com.baidu.ugc.publish.view.SoftKeyBoardListener;
import com.baidu.ugc.publish.view.VLogAlertDialog;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.DeviceUtils;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VlogImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.network.NetworkCallback;
import common.utils.ThreadPool;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so the single onClick dispatches on view id for every
 * clickable view registered in onBindListener.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to PickCoverPreviewActivity in selectCover; onActivityResult matches on
     * it to read the chosen cover path and seek position.
     */
    public static final int LOCAL_COVER_SELECT_REQUEST = 0x8003;
    /**
     * Asset file name that onApplyData copies into FileUtils.getMuteAutoCachePath() and
     * preVideoMuxerData later attaches as a silent track; both places build the same path from
     * this name.
     */
    private static final String MUTE_AUDIO_NAME = "mute_audio.aac";
    /**
     * Static, so the 1000 ms guard in isFastClick is shared by every instance and by both the
     * publish and compose buttons.
     */
    private static long lastClickTime;
    private static final int MIN_DELAY_TIME = 1000;  // 两次点击间隔不能少于1000ms
    private ImageView mCloseView;

    private ImageView mVideoContainer;
    private TextView mChangeCoverTip;

    private EditText mPublishTitle;
    private TextView mPublishRestrict;
    private RelativeLayout mTopicLayout;
    private TextView mTopicText;
    private ImageView mTopicDelete;
    private LinearLayout mTopicTagLayout;
    private TextView mVideoSaveDraftLayout;
    private TextView mPublishButton;

    /**
     * Seek position of the last chosen cover frame; -1 until the cover picker returns one, then
     * forwarded to the picker on the next selectCover.
     */
    private long mSeek = -1L;
    /**
     * May be replaced in onApplyData by the reversed-video file when the effect data holds a
     * reverse time effect and that file exists.
     */
    private String mVideoPath;//mp4文件（草稿或录制）

    private TopicSelect mTopicSelect = null;
    private long mLastClickPublishTime = 0;
    private long mLastSelectCoverClickTime = 0;

    /**
     * The raw JSON extras are kept next to the parsed lists because selectCover forwards the
     * photo, filter and subtitle strings unchanged to the cover picker.
     */
    private String mPhotoDataListJsonStr;
    private String mFilterItemListJsonStr;
    private String mAudioDataListJsonStr;
    private String mPhotoEffectJsonStr;
    private String mSubtitleUnitsJsonStr;
    private String mSubtitleConfigJsonStr;

    private boolean isClickPublishBtn = false;

    private String mLocalImageListKey;
    private List<MultiMediaData> mPhotoDataList;
    private ThemeEffect mCurrPhotoEffect;
    private List<AudioPlayData> mAudioDataList;
    private String mVideoCover;
    private VLogDraftBean mVlogDraftBean;
    private SubTitleConfig mSubtitleConfig;
    private List<SubTitleUnit> mSubtitleDataList;
    public String mVid;
    //模板id
    private String modelId;
    //是否使用模板
    private boolean mUseModel = false;
    /**
     * Duration extra; preVideoMuxerData raises any value of 0 or less to 1000 before using it as
     * the silent track's length.
     */
    private long mDration = 0l;//时长
    private VideoEffectData mVideoEffectData;
    private FilterValue mFilterValue;

    private  String mSource,mCallback;
    private TextView mComposeButton;

    private ImageView mOriginTip;

    private View mOriginLayout;
    private View mOriginRadioLayout;
    private ImageView mOriginIcon;
    private boolean isOrigin;
    private VLogAlertDialog mDialog;
    private String mAlbumType = "";

    /**
     * Server verdict from requestInitData: 0 lets publishAction proceed, anything else blocks it
     * with cantPublishTip. It is reset to 0 before each request, so publishing is allowed while
     * the response is pending or when no API host is set.
     */
    private int canPublishStatus = 0;
    private String cantPublishTip;

    /**
     * Server text for the original-work tip dialog; empty until requestInitData succeeds, and the
     * dialog falls back to its built-in text while it is empty.
     */
    public String originalTips;
    /**
     * Timestamp extra used to pick the cover frame; defaults to -1 when the extra is absent.
     */
    private long mCoverTimestamp;

    // 标题输入框可用于显示文字的宽度
    private int availableEditWidth;
    /**
     * Paint at 16 sp used only to measure the title width in the text watcher, which recreates it
     * if it is still null.
     */
    TextPaint titleEditPaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeActivity(getActivity());
        // Without start data the page has nothing to fill its fields with, so it finishes before
        // any layout is set.
        if (UgcSdk.getInstance().getStartData() == null) {
            finish();
            return;
        }
        //当内存紧张时，重新运行该activity，此时要还原数据．
        if (savedInstanceState != null) {
            // Only the topic survives recreation; on this path mAlbumType keeps its empty default
            // and mVid stays null. The key matches onSaveInstanceState, which writes an empty
            // string for a null topic, hence the isEmpty check.
            String topicSelectStr = savedInstanceState.getString("mTopicSelect");
            if (!TextUtils.isEmpty(topicSelectStr)) {
                mTopicSelect = new TopicSelect();
                mTopicSelect.parse(topicSelectStr);
            }
        } else {
            if (UgcSdk.getInstance().getStartData() != null) {
                // This takes the start data's TopicSelect object itself, so clearing the topic in
                // onClick also clears the fields of that shared object.
                mTopicSelect = UgcSdk.getInstance().getStartData().topicSelect;
                mAlbumType = UgcSdk.getInstance().getStartData().mAlbumType;
                mVid = UgcSdk.getInstance().getStartData().mVid;
            } else if (mTopicSelect == null) {
                mTopicSelect = new TopicSelect();
            }
        }

        setContentView(R.layout.activity_publish);
    }

    @Override
    protected boolean setTintEnabled() {
        // Tinting is enabled only on notched screens; onApplyData adds FLAG_FULLSCREEN on all
        // others.
        if (DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext())) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return false;
    }

    @Override
    protected int setTintColorId() {
        return R.color.ugc_capture_black;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onFindView() {
        super.onFindView();

        mPublishTitle = (EditText) findViewById(R.id.publish_edit_title);
        mTopicLayout = (RelativeLayout) findViewById(R.id.topic_layout);
        mTopicText = (TextView) findViewById(R.id.topic_text);
        mTopicDelete = (ImageView) findViewById(R.id.topic_delete);
        mTopicTagLayout = (LinearLayout) findViewById(R.id.topic_tag_layout);
        mCloseView = (ImageView) findViewById(R.id.close);
        mVideoContainer = (ImageView) findViewById(R.id.video_container);
        mChangeCoverTip = (TextView) findViewById(R.id.change_cover_tip_text);
        mPublishRestrict = (TextView) findViewById(R.id.publish_statistic_text);
        mVideoSaveDraftLayout = (TextView) findViewById(R.id.video_save_draft_layout);
        mPublishButton = (TextView) findViewById(R.id.publish_bottom_btn);
        mComposeButton = (TextView) findViewById(R.id.compose_bottom_btn);

        mOriginLayout = findViewById(R.id.origin_layout);
        mOriginLayout.setVisibility(View.GONE);
        mOriginRadioLayout = findViewById(R.id.publish_origin_layout);
        mOriginIcon = (ImageView) findViewById(R.id.publish_origin_icon);
        mOriginTip = (ImageView) findViewById(R.id.origin_tip_icon);

        mComposeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        int screenWidth = UIUtils.getWindowWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
        // Keeps the cover preview at 16:9 of the window width. For example, a width of 1080 px
        // gives 9 * 1080 / 16 = 607 px after integer division.
        params.height = 9 * screenWidth / 16;
        mVideoContainer.setLayoutParams(params);
        // The EditText has no width until it is laid out, so the usable text width is read on the
        // first global layout, and the listener removes itself so it runs only once.
        mPublishTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    mPublishTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mPublishTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = mPublishTitle.getWidth();
                // Width minus horizontal padding is what afterTextChanged compares the measured
                // title against; it stays 0 until this callback runs.
                availableEditWidth = mPublishTitle.getWidth() - mPublishTitle.getPaddingRight() - mPublishTitle.getPaddingLeft();
            }
        });
        titleEditPaint = new TextPaint();
        // Same 16 sp size that afterTextChanged restores, so the measurement matches the larger
        // title font.
        titleEditPaint.setTextSize(UIUtils.sp2px(getResources(), 16));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int screenWidth = UIUtils.getWindowWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
        // Recomputed because the window width changes on rotation or resize; without it the
        // preview would keep the old height.
        params.height = 9 * screenWidth / 16;
        mVideoContainer.setLayoutParams(params);
    }

    @Override
    protected void onApplyData() {
        super.onApplyData();
        //获取数据
        requestInitData();
        //异步拷贝静音音频文件到缓存目录
        final String muteAutoCachePath = FileUtils.getMuteAutoCachePath();
        // The copy runs on a pool thread only when the file is missing. preVideoMuxerData checks
        // for the file again, so a publish that starts before the copy ends gets no silent track.
        if (!TextUtils.isEmpty(muteAutoCachePath) && !new File(muteAutoCachePath + File.separator + MUTE_AUDIO_NAME).exists()) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String muteAutoCachePath = FileUtils.getMuteAutoCachePath();
                    if (!TextUtils.isEmpty(muteAutoCachePath)) {
                        FileUtils.copyAssetsSingleFile(getActivity(), muteAutoCachePath, MUTE_AUDIO_NAME);
                    }
                }
            });
        }
        // Page tab used by every report call below and passed to the cover picker.
        mPageTab = "vlog_release";

        // The counter starts at 0 of the 30-unit limit that textWatcher enforces.
        mPublishRestrict.setText("0/30");
        if (getIntent() != null) {
            mPagePreTab = getIntent().getStringExtra("pretab");
            mPagePreLoc = getIntent().getStringExtra("preloc");
            mPagefrom = getIntent().getStringExtra("from");
            mVideoPath = getIntent().getStringExtra("path");
            mUseModel = getIntent().getBooleanExtra("useModel", false);
            mDration = getIntent().getLongExtra("duration", 0);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("effectdata"))) {
                mVideoEffectData = VideoEffectData.parse(getIntent().getStringExtra("effectdata"));
            }
            // When a reverse time effect is present and its reversed file already exists, both the
            // cover and the muxer input use the reversed video instead of the original path.
            if (VideoEffectData.hasReverseTimeEffect(mVideoEffectData)) {
                String videoReverseFilePath = VideoReverseHelper.getVideoReversePath(mVideoPath);
                boolean videoReverseFileExists = new File(videoReverseFilePath).exists();
                if (videoReverseFileExists) {
                    mVideoPath = videoReverseFilePath;
                }
            }

            mLocalImageListKey = getIntent().getStringExtra("local_image_list_key");
            modelId = getIntent().getStringExtra("model_id");
            mPhotoDataListJsonStr = getIntent().getStringExtra("photo_list");
            mFilterItemListJsonStr = getIntent().getStringExtra("filter_item_list");
            mAudioDataListJsonStr = getIntent().getStringExtra("audio_list");
            mPhotoEffectJsonStr = getIntent().getStringExtra("photo_effect_data");
            mSubtitleUnitsJsonStr = getIntent().getStringExtra("sub_title_units");
            mSubtitleConfigJsonStr = getIntent().getStringExtra("sub_title_config");
            mSource = getIntent().getStringExtra("source");
            mCoverTimestamp = getIntent().getLongExtra("coverTimestamp", -1l);
            mCallback = getIntent().getStringExtra("callback");
            try {
                // A non-empty source extra locks the topic: the topic row stops responding and its
                // delete button is hidden. With no source, both are enabled.
                if (TextUtils.isEmpty(mSource)) {
                    mTopicLayout.setClickable(true);
                    mTopicDelete.setVisibility(View.VISIBLE);
                } else {
                    mTopicDelete.setVisibility(View.GONE);
                    mTopicLayout.setClickable(false);
                }
            } catch (Exception ignored) {
            }
            try {
                // These Gson calls share one try, so malformed JSON in an earlier extra leaves the
                // later fields unparsed and null. Audio is parsed in its own try so it does not
                // depend on them. A null extra also yields null from Gson.
                mPhotoDataList = new Gson().fromJson(mPhotoDataListJsonStr, new TypeToken<List<MultiMediaData>>() {
                }.getType());
                mCurrPhotoEffect = new Gson().fromJson(mPhotoEffectJsonStr, ThemeEffect.class);
                mSubtitleDataList = new Gson().fromJson(mSubtitleUnitsJsonStr, new TypeToken<List<SubTitleUnit>>() {
                }.getType());
                mSubtitleConfig = new Gson().fromJson(mSubtitleConfigJsonStr, SubTitleConfig.class);
            } catch (Exception ex) {
            }

            try {
                mAudioDataList = new Gson().fromJson(mAudioDataListJsonStr, new TypeToken<List<AudioPlayData>>() {
                }.getType());
            } catch (Exception ex) {
            }

            // The current draft from DraftBoxManager supplies the cover, topic and title overrides
            // applied below.
            mVlogDraftBean = DraftBoxManager.getInstance().getCurrentVLogDraftBean();
        }

        // A draft cover path wins; otherwise the video path is used, and updateVideoCover turns it
        // into an extracted frame.
        if (mVlogDraftBean == null || TextUtils.isEmpty(mVlogDraftBean.getCoverPath())) {
            updateVideoCover(mVideoPath);
        } else {
            updateVideoCover(mVlogDraftBean.getCoverPath());
        }

        // ADJUST_PAN shifts the window for the keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (!DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext())) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        applyTint();
        // The draft topic replaces the one from start data. It counts as selected only when its
        // name is non-empty, which is what onResume checks before showing the tag.
        if (mVlogDraftBean != null && !TextUtils.isEmpty(mVlogDraftBean.getTopicId())) {
            if (mTopicSelect == null) {
                mTopicSelect = new TopicSelect();
            }
            mTopicSelect.id = mVlogDraftBean.getTopicId();
            mTopicSelect.name = mVlogDraftBean.getTopicName();
            mTopicSelect.selected = !TextUtils.isEmpty(mTopicSelect.name) ? true : false;
        }

        if (mVlogDraftBean != null && !TextUtils.isEmpty(mVlogDraftBean.getTitle())) {
            mPublishTitle.setText(mVlogDraftBean.getTitle());
        }
        // Registered here and unregistered in onDestroy; onEventMainThread receives the VLogEvents
        // that drive the alive check and the actual publish.
        EventBus.getDefault().register(this);

        // The custom publish label is applied only when both the label and adExtInfo are present.
        if (UgcSdk.getInstance().getStartData() != null && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().publishBtnTxt)
                && !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().adExtInfo)) {
            mPublishButton.setText(UgcSdk.getInstance().getStartData().publishBtnTxt);
        }
    }

    public void requestInitData() {
        // Resetting before the request stops a block from an earlier call from carrying over;
        // until onload runs, publishAction sees 0 and proceeds.
        canPublishStatus = 0;
        cantPublishTip = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("vlog/saveinit", "");
        String host = "";
        if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
            host = UgcSdk.getInstance().getUgcSdkCallback().getApiBase();
        }
        // With no API base from the SDK callback no request is made, so the origin row stays
        // hidden and publishing stays allowed.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        VlogHttpRequest.submitPost(host, params, new NetworkCallback() {
            @Override
            public void onload(JSONObject resource) {
                // optInt returns 0 for a missing key, so a response without a status is treated as
                // success.
                int status = resource.optInt("status");

                if (status != 0) {
                    showOriginLayout(false);
                    return;
                }

                JSONObject data = resource.optJSONObject("data");
                if (data == null) {
                    showOriginLayout(false);
                    return;
                }

                // Only the value 1 shows the origin toggle; a missing key reads as 0 and hides it.
                int isShowOriginal = data.optInt("isShowOriginal");
                showOriginLayout(isShowOriginal == 1);
                originalTips = data.optString("originalTips");

                // publishError is optional: when it is absent, canPublishStatus stays 0 and
                // publishing is allowed.
                JSONObject canPublishJson = data.optJSONObject("publishError");
                if (canPublishJson != null) {
                    canPublishStatus = canPublishJson.optInt("status");
                    cantPublishTip = canPublishJson.optString("tips");
                }
            }

            @Override
            public void onFailed(String errMsg) {
                showOriginLayout(false);
            }
        });
    }

    private void showOriginLayout(boolean isShow) {
        if (isShow) {
            mOriginLayout.setVisibility(View.VISIBLE);
        } else {
            mOriginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a topic changed while the topic page was open, or one restored
        // from a draft, is shown as #name#.
        if (mTopicSelect != null && mTopicSelect.selected) {
            //有选中
            mTopicTagLayout.setVisibility(View.VISIBLE);
            mTopicText.setText("#" + mTopicSelect.name + "#");
        } else {
            mTopicTagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration made in onApplyData.
        VlogAliveManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the back navigation, the current cover goes to deleteLastCover, which removes it
        // only if it lies in the cover cache directory and the draft lookup succeeds.
        deleteLastCover(mVideoCover);
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();

        mTopicLayout.setOnClickListener(this);
        mTopicDelete.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        mChangeCoverTip.setOnClickListener(this);
        mPublishButton.setOnClickListener(this);
        mComposeButton.setOnClickListener(this);
        mVideoSaveDraftLayout.setOnClickListener(this);

        mOriginRadioLayout.setOnClickListener(this);
        mOriginTip.setOnClickListener(this);
        // textWatcher enforces the 30-unit title limit, switches the font size and updates the
        // counter.
        mPublishTitle.addTextChangedListener(textWatcher);
        //初始隐藏光标，键盘弹出时再显示
        mPublishTitle.setCursorVisible(false);
        // Cursor visibility follows the keyboard: shown on keyBoardShow, hidden on keyBoardHide.
        bindSoftKeyBordListener();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.close) {
            //关闭页面
            onBackPressed();
        } else if (vid == R.id.publish_bottom_btn) {
            //点击发布按钮
            if (isFastClick()) {
                // A tap within 1000 ms of the previous one is dropped; the same static timer also
                // guards the compose button.
                return;
            }
            publishAction();
        } else if (vid == R.id.compose_bottom_btn) {
            if (isFastClick()) {
                return;
            }
            composeAction();
        } else if (vid == R.id.topic_layout) {
            // Opens the topic page through the SDK callback's schemeJump; nothing happens when no
            // callback is set.
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                String topicPageUrl = UgcSdk.getInstance().getStartData().getTopicPageUrl();
                String tempUrl = topicPageUrl;
                UgcSdk.getInstance().getUgcSdkCallback().schemeJump(topicPageUrl, getActivity());
                if (PostConstant.DEBUG)
                    Log.e(PostConstant.TAG, "选择topic ，话题h5地址 = " + tempUrl);
            }
        } else if (vid == R.id.topic_delete) {
            // The topic is cleared in place rather than set to null, so saveDraftBean and the
            // report read an empty id and name.
            mTopicText.setText("");
            mTopicTagLayout.setVisibility(View.GONE);
            if (mTopicSelect != null) {
                mTopicSelect.selected = false;
                mTopicSelect.id = "";
                mTopicSelect.name = "";
            }
        } else if (vid == R.id.video_save_draft_layout) {
            //存草稿按钮，打点上报
            List<AbstractMap.SimpleEntry<String, String>> dataList = new ArrayList<>();
            // isLogin is read only for the report; saveDraftBean itself sends signed-out users to
            // login.
            boolean isLogin = UgcSdk.getInstance().getUgcSdkCallback().isLogin();
            dataList.add(new AbstractMap.SimpleEntry<>("is_login", isLogin ? "1" : "0"));
            VlogReportManager.doClickReport("vlog_keep_draft",
                    mPageTab,
                    mPageTag,
                    null, mPagePreTab, mPagePreTag, "", dataList);
            // The draft button saves asynchronously, with no publish data, and asks for the save
            // toast (isJPValid true); saveDraftBean forces the toast off when the user is signed
            // out.
            saveDraftBean(null, true, true);
        } else if (vid == R.id.change_cover_tip_text) {
            //更改视频封面
            selectCover();
        } else if (vid == R.id.publish_origin_layout) {
            // Toggling only flips the flag and the icon; the value reaches the post data through
            // setOrigin in preVideoPostManagerData.
            isOrigin = !isOrigin;
            updateOriginStatus();
            VLogLogHelper.logOriginBtn(isOrigin);
        } else if (vid == R.id.origin_tip_icon) {
            showOriginTipDialog();
            VLogLogHelper.logOriginTip();
        }
    }


    /**
     * The checks run in a fixed order, and the first failure shows a toast and stops: title
     * length, emoji, network, cover, write permission, server block. Then the click is logged,
     * login is required, and the alive check starts.
     */
    private void publishAction() {
        String title = mPublishTitle.getText().toString().trim();
        // The title must measure between 6 and 18 units by getSBCLength, so a 5-unit or a 19-unit
        // title gets vlog_publish_no_title, even though the text watcher allows up to 30.
        float sbc_length = PostVLogManager.getSBCLength(title);

        if (TextUtils.isEmpty(title) || sbc_length < 6 || sbc_length > 18) {
            MToast.showToastMessage(R.string.vlog_publish_no_title);
            return;
        }

        if (hasEmoji(title)) {
            MToast.showToastMessage(R.string.vlog_publish_no_emoji);
            return;
        }

        if (!NetUtils.isNetworkConnected(this)) {
            MToast.showToastMessage(R.string.vlog_capture_not_network);
            return;
        }

        // mVideoCover can still be empty while updateVideoCover extracts a video frame in the
        // background, so an early tap ends here.
        if (TextUtils.isEmpty(mVideoCover)) {
            MToast.showToastMessage(R.string.vlog_no_cover);
            return;
        }
        // Without write permission on API 23+, the permission is requested and this tap ends;
        // onRequestPermissionsResult only shows hints, so the user must tap publish again.
        if (!isGrantExternalW(getActivity()) && Build.VERSION.SDK_INT >= 23){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            return;
        }
        // canPublishStatus comes from requestInitData's publishError; a non-zero value blocks
        // publishing and is logged together with its tip.
        if (canPublishStatus != 0) {
            if (!TextUtils.isEmpty(cantPublishTip)) {
                MToast.showToastMessage(cantPublishTip);
            }
            VLogLogHelper.logForbiddenPublish(canPublishStatus, cantPublishTip);
            return;
        }

        // Logged before the login check, so a click that leads to the login page is reported too.
        publishActionLogReport(false);

        // A signed-out user gets a login display report and is handed to the SDK login, and this
        // tap ends without publishing.
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            VlogReportManager.doOtherKeyReport("display",
                    "vlog_login",
                    mPageTab,
                    mPageTag,
                    null, mPagePreTab, mPagePreTag, "", null);
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                UgcSdk.getInstance().getUgcSdkCallback().toLogin(this, 4, "");
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            return;
        }

        // The upload is not started here; onEventMainThread calls startPublish when a VLogEvents
        // of type 9 arrives.
        VlogAliveManager.getInstance().checkAlive(getActivity());
    }

    private void showOriginTipDialog() {
        // The dialog is built once, so its content is fixed by originalTips at the first tap, and
        // server text that arrives later is not picked up.
        if (mDialog == null) {
            String content = "具有视频原创作者标签的作者可申明原创视频，勾选的视频将会进行视频原创审核";
            if (!TextUtils.isEmpty(originalTips)) {
                content = originalTips;
            }
            mDialog = DialogUtils.showSingleBtnDialog(getActivity()
                , "原创作品说明", content, "我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
        }

        // A dialog that is already showing is closed and then shown again rather than opened a
        // second time.
        if (mDialog.dialog != null && mDialog.dialog.isShowing()) {
            mDialog.dismiss();
        }

        if (mDialog.dialog != null) {
            mDialog.dialog.show();
        }

    }

    private void dismissOriginTipDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Compose-only path: it needs write permission and a cover but skips the title, emoji,
     * network, server-block and login checks, then goes straight to doAsyncPublish(true).
     */
    private void composeAction() {
        if (!isGrantExternalW(getActivity()) && Build.VERSION.SDK_INT >= 23){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            return;
        }
        if (TextUtils.isEmpty(mVideoCover)) {
            MToast.showToastMessage(R.string.vlog_no_cover);
            return;
        }

        publishActionLogReport(true);
        doAsyncPublish(true);
    }

    /**
     * Builds both the click report entries and a VLogPostLoggerBean. The bean is stored in
     * PostVLogManager for reporting after upload, while the list is sent at once.
     */
    private void publishActionLogReport(boolean isOnlySynthesized) {
        VLogPostLoggerBean logBean = new VLogPostLoggerBean();
        VLogDraftBean currentVLogDraftBean = DraftBoxManager.getInstance().getCurrentVLogDraftBean();
        if (currentVLogDraftBean != null) {
            // The duration is concatenated with an empty string, so a long such as 15000 is stored
            // as the text 15000.
            logBean.totalDuration = currentVLogDraftBean.getDuration() + "";
        }
        List<AbstractMap.SimpleEntry<String, String>> dataList = new ArrayList<>();

        //字段名称：type  只合成为 only_keep_photos，普通发布为 normal
        String type = isOnlySynthesized ? "only_keep_photos" : "normal";
        dataList.add(new AbstractMap.SimpleEntry<>("type", type));
        logBean.type = type;
        //点击发布按钮，操作配乐时
        StringBuilder useMusic = new StringBuilder();
        //字段名称：use_music
        if (mAudioDataList != null && mAudioDataList.size() != 0) {
            // Non-empty audio ids are joined with commas and the trailing comma is removed, so ids
            // a and b give a,b. When every id is empty, the result is an empty string.
            for (AudioPlayData audioPlayData : mAudioDataList) {
                if (!TextUtils.isEmpty(audioPlayData.id)) {
                    useMusic.append(audioPlayData.id).append(",");
                }
            }
            if (!TextUtils.isEmpty(useMusic.toString())) {
                useMusic.deleteCharAt(useMusic.lastIndexOf(","));
            }
            logBean.useMusic = useMusic.toString();
        }
        dataList.add(new AbstractMap.SimpleEntry<>("use_music", useMusic.toString()));
        //音轨移动是否操作过 字段名称：is_audio_track
        //是否拖拽操作过  字段名称：is_handle


        DraftBoxManager.DraftSaveBean draftSaveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        // Without edit-page state, both the drag flag and the audio-track flag report 0.
        if (draftSaveBean.mDraftEditSaveBean == null) {
            dataList.add(new AbstractMap.SimpleEntry<>("is_handle", "0"));
            dataList.add(new AbstractMap.SimpleEntry<>("is_audio_track", "0"));
            logBean.isHandle = "0";
            logBean.isAudioTrack = "0";
        } else {
            dataList.add(new AbstractMap.SimpleEntry<>("is_handle", draftSaveBean.mDraftEditSaveBean.isDragHandle ? "1" : "0"));
            dataList.add(new AbstractMap.SimpleEntry<>("is_audio_track", draftSaveBean.mDraftEditSaveBean.isMoveAudio ? "1" : "0"));
            logBean.isHandle = draftSaveBean.mDraftEditSaveBean.isDragHandle ? "1" : "0";
            logBean.isAudioTrack = draftSaveBean.mDraftEditSaveBean.isMoveAudio ? "1" : "0";
        }
        //字段名称：ismodel
        dataList.add(new AbstractMap.SimpleEntry<>("ismodel", mUseModel ? "1" : "0"));

        // use_topic is added only when a topic object exists; a cleared topic reports an empty id.
        if (mTopicSelect != null) {
            dataList.add(new AbstractMap.SimpleEntry<>("use_topic", mTopicSelect.id));
            logBean.useTopic = mTopicSelect.id;
        }


        boolean hasPicture = false;
        boolean hasVideo = false;
        StringBuilder useFilter = new StringBuilder();

        boolean isRotated = false;
        boolean isMoved = false;
        // 配乐列表不为空且全部静音
        boolean allVoiceNull = false;

        // use_subtitle is -1 when a config exists but there are no units, otherwise 1 or 0 by
        // mIsNeedEng. With no config, neither the bean field nor the entry is set.
        if (mSubtitleConfig != null) {
            if (ListUtils.isEmpty(mSubtitleDataList)) {
                logBean.useSubtitle = "-1";
            } else {
                logBean.useSubtitle = mSubtitleConfig.mIsNeedEng ? "1" : "0";
            }

            dataList.add(new AbstractMap.SimpleEntry<>("use_subtitle", logBean.useSubtitle));
        }

        // allVoiceNull stays false for a missing or empty audio list and becomes true only when
        // every track has volume 0.
        if (!ListUtils.isEmpty(mAudioDataList)) {
            allVoiceNull = true;
            for (AudioPlayData audioPlayData : mAudioDataList) {
                if (audioPlayData.volume != 0) {
                    allVoiceNull = false;
                    break;
                }
            }
        }
        // Everything from here to the theme and template ids, including is_login, from_draft and
        // media_data, is reported only when the photo list parsed; otherwise the report carries
        // only the fields above.
        if (mPhotoDataList != null) {
            boolean allMediaMute = true;
            StringBuffer stringBuffer = new StringBuffer();
            for (MultiMediaData multiMediaData : mPhotoDataList) {
                if (!TextUtils.isEmpty(multiMediaData.filterId)) {
                    useFilter.append(multiMediaData.filterId).append(",");
                }
                if (multiMediaData.type == 1) {
                    hasVideo = true;
                } else if (multiMediaData.type == 0) {
                    hasPicture = true;
                }
                if (multiMediaData.volume != 0) {
                    allMediaMute = false;
                }
                if ((multiMediaData.x != 0) || multiMediaData.y != 0) {
                    isMoved = true;
                }
                if (multiMediaData.angle != 0) {
                    isRotated = true;
                }

                // Frame rate and file size fall back to -1 when reading the file throws, so one
                // unreadable item does not abort the report.
                int framerate = -1;
                try {
                    framerate = MediaCommonUtils.getMediaFrameRate(multiMediaData.path);
                } catch (Exception e) {
                }
                long fileSize = -1;
                try {
                    fileSize = FileUtils.getFileSize(multiMediaData.path);
                } catch (Exception e) {
                }
                // Each item becomes
                // [type,width,height,framerate,start,end,angle,scaleX,scaleType,rotation,originalDuration,fileSize,]|
                // with a trailing comma inside the bracket, and items are run together, each
                // ending in |.
                try {
                    //type-(0图 1视频)，width-宽，height-高，framerate-帧率，start-开始时间，end-结束时间
                    stringBuffer.append("[").append(multiMediaData.type).append(",").append(multiMediaData.width).append(",").append(multiMediaData.height)
                            .append(",").append(framerate).append(",").append(multiMediaData.start).append(",").append(multiMediaData.end);
                    //angle：旋转角度 scaleX：放大缩小  scaleType：缩放方式 rotation：镜像-视频画面旋转（-1不变，1左右镜像 2上下镜像）
                    // originalDuration：（视频）原片时长
                    // filesize：文件大小（b）
                    stringBuffer.append(",").append(multiMediaData.angle).append(",").append(multiMediaData.scaleX)
                            .append(",").append(multiMediaData.scaleType).append(",").append(multiMediaData.rotation)
                            .append(",").append(multiMediaData.originalDuration).append(",").append(fileSize)
                            .append(",").append("]|");
                } catch (Exception e) {
                }
            }
            try {
                //media_data
                dataList.add(new AbstractMap.SimpleEntry<>("media_data", stringBuffer.toString()));
                //publish_title  发布标题
                dataList.add(new AbstractMap.SimpleEntry<>("publish_title", mPublishTitle.getText().toString()));
            } catch (Exception e) {
            }
            //字段名称：use_filter
            if (!TextUtils.isEmpty(useFilter.toString())) {
                // Same trailing-comma trim as for use_music.
                useFilter.deleteCharAt(useFilter.lastIndexOf(","));
            }
            logBean.useFilter = useFilter.toString();
            //2图片和视频都有  。 字段名称：pic_video
            if (hasPicture && hasVideo) {
                // picVideo is 2 for mixed items, 0 for pictures only and 1 for videos only; when
                // neither type occurs, it keeps the bean's default.
                logBean.picVideo = 2;
            } else if (hasPicture) {
                //图片
                logBean.picVideo = 0;
            } else if (hasVideo) {
                //视频
                logBean.picVideo = 1;
            }

            //字段名称：is_rotated  是否有过旋转画面
            logBean.isRotated = String.valueOf(isRotated ? 1 : 0);
            //字段名称：is_moved  是否挪到过画面
            logBean.isMoved = String.valueOf(isMoved ? 1 : 0);
            boolean isLogin = UgcSdk.getInstance().getUgcSdkCallback().isLogin();
            if (!isLogin) {
                dataList.add(new AbstractMap.SimpleEntry<>("is_login", "0"));
            } else {
                dataList.add(new AbstractMap.SimpleEntry<>("is_login", "1"));
            }
            // from_draft follows the static UgcSdk.mFromDraft flag, which also sets fromSource to
            // draft or edit_page.
            if (UgcSdk.mFromDraft) {
                //字段名称：from_draft  从草稿来的是1，默认from_draft=0
                dataList.add(new AbstractMap.SimpleEntry<>("from_draft", "1"));
                logBean.fromSource = "draft";
            } else {
                dataList.add(new AbstractMap.SimpleEntry<>("from_draft", "0"));
                logBean.fromSource = "edit_page";
            }

            // Mute status trace: all items mute and every track at 0 gives 0. Items mute with
            // tracks audible or absent gives 1, because an empty audio list leaves allVoiceNull
            // false. Items audible with tracks audible or absent gives 3. Items audible with every
            // track at 0 keeps 2.
            int allMuteStatus = 2;
            if (allMediaMute && allVoiceNull) {
                allMuteStatus = 0;
            } else if (allMediaMute) {
                allMuteStatus = 1;
            } else if (!allVoiceNull) {
                allMuteStatus = 3;
            }
            //字段名称：mute_status
            logBean.muteStatus = String.valueOf(allMuteStatus);

            // modelId here is the intent's model_id. It is reported as model_id below, but the
            // bean's copy is overwritten by mv_template_id further down.
            logBean.modelId = modelId;
            logBean.pageFrom = mPagefrom;
            logBean.source = mSource;
            logBean.albumType = mAlbumType;
            logBean.vid = mVid;
            //字段名称：use_filter
            dataList.add(new AbstractMap.SimpleEntry<>("use_filter", useFilter.toString()));
            //字段名称：is_rotated  是否有过旋转画
            dataList.add(new AbstractMap.SimpleEntry<>("is_rotated", String.valueOf(isRotated ? 1 : 0)));
            //字段名称：is_moved  是否挪到过画面
            dataList.add(new AbstractMap.SimpleEntry<>("is_moved", String.valueOf(isMoved ? 1 : 0)));
            //字段名称：pic_video
            dataList.add(new AbstractMap.SimpleEntry<>("pic_video", String.valueOf(logBean.picVideo)));
            //字段名称：from_source
            dataList.add(new AbstractMap.SimpleEntry<>("from_source", logBean.fromSource));
            //字段名称：mute_status
            dataList.add(new AbstractMap.SimpleEntry<>("mute_status", logBean.muteStatus));
            //字段名称：model_id
            dataList.add(new AbstractMap.SimpleEntry<>("model_id", logBean.modelId));
            //字段名称：from
            dataList.add(new AbstractMap.SimpleEntry<>("from", logBean.pageFrom));
            //字段名称：source
            dataList.add(new AbstractMap.SimpleEntry<>("source", logBean.source));
            //字段名称：album_type
            dataList.add(new AbstractMap.SimpleEntry<>("album_type", logBean.albumType));
            //字段名称：vid
            dataList.add(new AbstractMap.SimpleEntry<>("vid", logBean.vid));

            // Theme and template ids are read from AlbumMVLogger here, before doAsyncPublish
            // resets it.
            String theme_id = "";
            if (AlbumMVLogger.haveThemeId()) {
                theme_id = AlbumMVLogger.getThemeIdWithPrefix();
            }
            logBean.themeId = theme_id;
            dataList.add(new AbstractMap.SimpleEntry<>("theme_id", theme_id));

            String mv_template_id = "";
            if (AlbumMVLogger.haveTemplateId()) {
                mv_template_id = AlbumMVLogger.getTemplateId();
            }
            logBean.modelId = mv_template_id;
            dataList.add(new AbstractMap.SimpleEntry<>("mv_template_id", mv_template_id));
        }
        //将数据存储到模型里面，在上传成功后上报
        PostVLogManager.getInstance().setVLogPostLoggerBean(logBean);
        //点击日志上报
        VlogReportManager.doClickReport("release",
                mPageTab,
                mPageTag,
                null, mPagePreTab, mPagePreTag, "", dataList);
    }

    /**
     * Called after the alive check. When NetUtils.getNetType is not 1, the user must confirm in
     * NetStateDialog, whose upload button calls doAsyncPublish(false).
     */
    private void startPublish() {
        if (NetUtils.getNetType(this) != 1) {
            NetStateDialog netStateDialog = new NetStateDialog(getActivity());
            netStateDialog.show();
        } else {
            doAsyncPublish(false);
        }
    }

    /**
     * @methodName: hasEmoji
     * 检测 是否含有 emoji 表情
     */
    public boolean hasEmoji(String content) {
        // Matches characters in two surrogate-pair ranges and one BMP symbol range; a single find
        // anywhere in the title rejects it. The pattern is compiled again on each call.
        Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]");
        Matcher m = p.matcher(content);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public void selectCover() {
        // A tap within 1500 ms of the last accepted one is ignored, so the picker is not launched
        // twice.
        if (System.currentTimeMillis() - mLastSelectCoverClickTime < 1500) {
            return;
        }
        mLastSelectCoverClickTime = System.currentTimeMillis();
        // The result arrives in onActivityResult under LOCAL_COVER_SELECT_REQUEST; mSeek lets the
        // picker reopen at the frame chosen last time.
        PickCoverPreviewActivity.launchActivityForResult(getActivity(), mSeek, mPhotoDataListJsonStr, mFilterItemListJsonStr, mSubtitleUnitsJsonStr, mSubtitleConfigJsonStr, mPageTab, LOCAL_COVER_SELECT_REQUEST);
    }

    /**
     * Kept in a field so that afterTextChanged can remove and re-add this same instance around its
     * own setText.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Upper bound in getSBCLength units, also used as the denominator of the counter.
        private int maxLen = 30;
        private int editStart = 0;       //保存光标位置
        private int editEnd = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            LogUtils.d("TextChanged", "---->beforeTextChanged : start = " + start + " count = " + count + " after = " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制  */
            editStart = mPublishTitle.getSelectionStart();
            // The selection is captured before truncation, and deletion works backward from it.
            editEnd = mPublishTitle.getSelectionEnd();

            /** 当输入字符个数超过限制数的时候进行截断操作  */
            // s 删除由于超出输入限制而多余的字符
            mPublishTitle.removeTextChangedListener(textWatcher);
            // The watcher was removed just above, so the delete and setText below do not re-enter
            // afterTextChanged.
            if (!TextUtils.isEmpty(mPublishTitle.getText())) {
                String strCure = mPublishTitle.getText().toString().trim();
                // Each pass removes the character before the cursor, or the selected range, until
                // the text fits. For example, typing a character that makes the length 31 with the
                // cursor at 11 deletes index 10 and leaves the cursor at 10. The loop stops early
                // if the cursor reaches the start.
                while (PostVLogManager.getSBCLength(s.toString()) > maxLen) {
                    if (editStart - 1 < 0) {
                        break;
                    }
                    if (editEnd < 0) {
                        break;
                    }
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;

                    LogUtils.d("TextChanged", "editStart = " + editStart + " editEnd = " + editEnd);
                }
            }
            // Writing s back and restoring the selection keeps the cursor where truncation ended.
            mPublishTitle.setText(s);
            if (editStart >= 0) {
                mPublishTitle.setSelection(editStart);
            }
            mPublishTitle.addTextChangedListener(textWatcher);

            // Text is measured at 16 sp. If it is at least availableEditWidth wide, the field
            // drops to 14 sp; otherwise it returns to 16. Until the first layout sets a positive
            // width, every measurement takes the 14 branch.
            if (titleEditPaint == null) {
                titleEditPaint = new TextPaint();
                titleEditPaint.setTextSize(UIUtils.sp2px(getResources(), 16));
            }
            float textlength = titleEditPaint.measureText(s.toString());
            if (textlength < availableEditWidth) {
                mPublishTitle.setTextSize(16);
            } else if (textlength >= availableEditWidth) {
                mPublishTitle.setTextSize(14);
            }

            /** 设置已输入字符数文本  */
            int residue = (int) PostVLogManager.getSBCLength(s.toString());
            // The counter shows the length truncated to an int, so 12.5 units shows as 12/30.
            mPublishRestrict.setText(residue + "/" + maxLen);
        }

    };

    /**
     * Merges the music, follow, filter and volume data from the edit draft with this page's media,
     * audio, subtitle, effect and theme fields into one VideoMuxerData for the post.
     */
    private VideoMuxerData preVideoMuxerData() {
        VideoMuxerData mVideoMuxerData = new VideoMuxerData();
        //获取音乐，滤镜，转场转入参数
        VideoDraftBean draft;
        // enterFrom chooses the draft source: the value 1 uses the current edit draft, and any
        // other value uses its backup.
        if (UgcStartDataManager.enterFrom == 1) {
            draft = DraftManager.getInstance().getCurrentEditDraft();
        } else {
            draft = DraftManager.getInstance().getCurrentEditDraftBackUp();
        }
        if (draft != null && !TextUtils.isEmpty(draft.getMusicData())) {
            MusicData mCurrMusicData = MusicData.parse(draft.getMusicData());
            if (mCurrMusicData != null) {
                mVideoMuxerData.setMusicData(mCurrMusicData);
            }
        }
        if (draft != null && !TextUtils.isEmpty(draft.getFollowData())) {
            VideoFollowData videoFollowData = VideoFollowData.parse(draft.getFollowData());
            if (videoFollowData != null) {
                mVideoMuxerData.setVideoFollowData(videoFollowData);
            }
        }
        if (draft != null) {
            mVideoMuxerData.setDraftName(draft.getDraftName());
            mVideoMuxerData.setOriginMusicVolume(draft.getOriginMusicVolume());
        }
        if (mVideoEffectData != null) {
            mVideoMuxerData.setVideoEffectData(mVideoEffectData);
        }

        mVideoMuxerData.setVideoPath(mVideoPath);

        if (draft != null) {
            // mFilterValue is refreshed from the draft on each call. With no draft it keeps its
            // previous value, and setFilterValue is not called.
            mFilterValue = FilterValue.parseToBean(draft.getFilterValue());
            mVideoMuxerData.setFilterValue(mFilterValue);
        }
        mVideoMuxerData.setPageTab(getPageTab());
        mVideoMuxerData.setPageTag(getPageTag());
        mVideoMuxerData.setPagePreLoc(getPreLoc());
        mVideoMuxerData.setPagePreTab(getPreTab());
        mVideoMuxerData.setCurrThemeEffect(mCurrPhotoEffect);//设置模板数据
        mVideoMuxerData.setPhotoDataList(mPhotoDataList);
        mVideoMuxerData.setAudioPlayDataList(mAudioDataList);
        mVideoMuxerData.setCachePath(UgcFileManager.getMuxerCacheFile().getAbsolutePath());
        mVideoMuxerData.setSubTitleConfig(mSubtitleConfig);
        mVideoMuxerData.setSubTitleUnits(mSubtitleDataList);
        // A duration of 0 or less becomes 1000, so the silent track spans a positive length.
        if (mDration <= 0l) {
            mDration = 1000l;
        }
        //添加静音音频
        String muteAutoCachePath = FileUtils.getMuteAutoCachePath();
        if (!TextUtils.isEmpty(muteAutoCachePath)) {
            File muteAudioFile = new File(muteAutoCachePath + File.separator + MUTE_AUDIO_NAME);
            if (muteAudioFile.exists()) {
                // The silent track starts at 0, runs for mDration cast to int, and plays at volume
                // 1. It is attached only if the background copy from onApplyData has finished.
                AudioPlayData audioPlayData = new AudioPlayData(muteAudioFile.getPath(), 0, (int) mDration, 1F);
                mVideoMuxerData.setMuteAudioData(audioPlayData);
            }
        }

        return mVideoMuxerData;
    }

    /**
     * Compose-only skips the network check. Both modes then pass a 300 ms guard, build the post
     * data, save the draft synchronously, reset AlbumMVLogger, post, and jump home.
     */
    private void doAsyncPublish(boolean isOnlySynthesized) {
        if (!isOnlySynthesized && !NetUtils.isNetworkConnected(this)) {
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            return;
        }

        long time = System.currentTimeMillis();
        // Separate from isFastClick, this guard also covers calls from the dialog and event paths;
        // two calls 200 ms apart run once.
        if (time - mLastClickPublishTime < 300) {
            return;
        }
        isClickPublishBtn = true;
        mLastClickPublishTime = time;
        VLogPostManagerData postManagerData = preVideoPostManagerData(isOnlySynthesized);
        // Saved with the post data attached and without a toast, before postVLog is called.
        saveDraftBean(postManagerData, false, false);

        AlbumMVLogger.reset();
        PostVLogManager.getInstance().postVLog(postManagerData, mVlogDraftBean, isOnlySynthesized);

        UgcSdk.getInstance().getUgcSdkCallback().schemeJumpToHome(getActivity(), 0);
    }


    /**
     * The timestamp is updated even for rejected taps, so steady tapping keeps blocking: of taps
     * at 0, 900 and 1800 ms, only the first passes.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFastClick = (time - lastClickTime) < MIN_DELAY_TIME;
        lastClickTime = time;
        return isFastClick;
    }


    /**
     * When a draft id exists, the publish data stored in that draft record is reused, so fields
     * not set below keep their draft values; the fields below are then overwritten from this page.
     */
    private VLogPostManagerData preVideoPostManagerData(boolean isOnlySynthesized) {
        VLogPostManagerData postManagerData;
        String vlogId = UgcSdk.getInstance().getDraftID();
        if (TextUtils.isEmpty(vlogId)) {
            postManagerData = new VLogPostManagerData();
        } else {
            VLogDraftBean vlogRecord = null;
            postManagerData = null;
            // A non-numeric id, a missing record or bad JSON throws, is caught, and falls back to
            // a fresh object.
            try {
                vlogRecord = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(vlogId));
                String publishdata = vlogRecord.getPublishdata();
                postManagerData = new Gson().fromJson(publishdata, VLogPostManagerData.class);
            } catch (Exception e) {
            }
            if (postManagerData == null) {
                postManagerData = new VLogPostManagerData();
            }
        }

        postManagerData.setFrom(mPagefrom);
        // IsRetry is reset to 0 for every publish started from this page.
        postManagerData.setIsRetry(0);
        postManagerData.setVideoPath(mVideoPath);

        if (mTopicSelect != null) {
            postManagerData.setTopicSelect(mTopicSelect);
        }

        VideoMuxerData mVideoMuxerData = preVideoMuxerData();
        if (!TextUtils.isEmpty(mVideoCover)) {
            postManagerData.setVideoCover(mVideoCover);
        }
        postManagerData.setTitle(mPublishTitle.getText().toString());
        postManagerData.setPageInfo(PageInfo.create(this));
        postManagerData.setVideoMuxerData(mVideoMuxerData);
        postManagerData.setOnlyCompose(isOnlySynthesized);
        postManagerData.setOrigin(isOrigin);
        postManagerData.setCallback(mCallback);
        return postManagerData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCAL_COVER_SELECT_REQUEST:
                // Only a successful pick that returns data changes the cover; a cancel leaves both
                // the current cover and mSeek unchanged.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                String path = data.getStringExtra("paramPath");
                // The seek position defaults to 0 when the picker omits it.
                mSeek = data.getLongExtra("paramSeek", 0);
                updateVideoCover(path);
                break;
            default:
                break;
        }
    }

    private void updateVideoCover(String path) {
        // The old path is captured before the change so that its file can be removed once the new
        // cover is in place.
        String lastCoverPath = mVideoCover; //旧的做记录，方便删除

        //兼容性一下片段跳转进来统一封面为空的问题
        if (TextUtils.isEmpty(path) && !ListUtils.isEmpty(mPhotoDataList)) {
            // An empty path with media items falls back to the first item's path; with no items,
            // the empty path is passed on.
            path = mPhotoDataList.get(0).path;
        }
        // The path is shown at once as a thumbnail, even for a video, before any frame is
        // extracted.
        VlogImageLoader.loadImageWithThumbnail(
                mVideoContainer.getContext(),
                path,
                mVideoContainer,
                0.1f);
        //如果path不是图片加入子线程截取图片
        if (FileUtils.isVideo(path)) {
            // For a video, a frame at mCoverTimestamp + 3000 (2999 with the default -1) is grabbed
            // on a pool thread, saved as a bitmap file and assigned to mVideoCover on that thread.
            // The preview refresh and the old-file deletion then run on the UI thread. Until then,
            // mVideoCover keeps its previous value.
            final String finalPath = path;
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mVideoCover = FileUtils.saveBitmap(FileUtils.getLocalVideoBitmap(finalPath, mCoverTimestamp + 3000l));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VlogImageLoader.loadImageWithThumbnail(
                                    mVideoContainer.getContext(),
                                    mVideoCover,
                                    mVideoContainer,
                                    0.1f);
                            deleteLastCover(lastCoverPath);
                        }
                    });
                }
            });
        } else {
            // An image path is used as the cover directly, and the old cover is deleted
            // synchronously.
            mVideoCover = path;
            deleteLastCover(lastCoverPath);
        }

    }

    /**
     * Deletes only paths containing the cover cache directory; any other path returns without
     * deletion.
     */
    private void deleteLastCover(String lastCoverPath) {
        if (TextUtils.isEmpty(lastCoverPath)) return;

        File vcacheDir = FileUtils.getVideoCoverCacheDir();
        if (vcacheDir == null) return;
        if (!vcacheDir.exists()) return;

        String vcachePathStartWith = vcacheDir.getAbsolutePath();
        //开头就必须是本地路径的才允许删除，防止误删除。
        if (TextUtils.isEmpty(lastCoverPath) || !lastCoverPath.contains(vcachePathStartWith)) {
            return;
        }
        // The draft lookup needs a numeric draft id; an empty or bad id throws, is caught, and
        // nothing is deleted. Otherwise, the file is deleted unless it equals both the draft's
        // cover path and its cover-at-least path.
        try {
            String vlogId = UgcSdk.getInstance().getDraftID();
            VLogDraftBean vlogRecord = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(vlogId));
            if (!TextUtils.equals(lastCoverPath, vlogRecord.getCoverPath())||!TextUtils.equals(lastCoverPath,vlogRecord.getCoverAtLeast())) {
                FileUtils.deleteFile(lastCoverPath);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same cache-directory guard as deleteLastCover, but without the draft lookup; saveDraftBean
     * uses it to drop a replaced cover.
     */
    public void deleteCover(String lastCoverPath) {
        if (TextUtils.isEmpty(lastCoverPath)) return;

        File vcacheDir = FileUtils.getVideoCoverCacheDir();
        if (vcacheDir == null) return;
        if (!vcacheDir.exists()) return;

        String vcachePathStartWith = vcacheDir.getAbsolutePath();
        //开头就必须是本地路径的才允许删除，防止误删除。
        if (TextUtils.isEmpty(lastCoverPath) || !lastCoverPath.contains(vcachePathStartWith)) {
            return;
        }
        try {
            FileUtils.deleteFile(lastCoverPath);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty string stands for no topic, and onCreate skips parsing it.
        outState.putString("mTopicSelect", (mTopicSelect == null ? "" : mTopicSelect.toJson().toString()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1002 comes from publishAction and composeAction. On a denial or an empty
        // result, only the hint logic runs, and nothing is retried.
        if (requestCode == 1002 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            String[] permisson = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            refreshAuthorityWriteHint(permisson[0]);
        }
    }

    private void updateOriginStatus() {
        if (isOrigin) {
            mOriginIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vlog_publish_original_radio_selected));
        } else {
            mOriginIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vlog_publish_original_radio));
        }
    }

    /**
     * 是否获得"写"权限
     *
     * @return 有"写" 权限，返回true,否则返回false
     */
    public static boolean isGrantExternalW(Activity activity) {
        // Below API 23 (M), permissions are granted at install time, so this returns true without
        // a runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void refreshAuthorityWriteHint(String permission) {
        // The stored flag is set once the system offers a rationale. A later denial with no
        // rationale offered, as after the user chose not to be asked again, then shows the
        // go-to-settings toast.
        boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        if (AuthoritySharedPreferences.getAuthorityWriteResult() && !isShow) {
            MToast.showToastMessage("请在设置中打开存储权限");
        } else if (isShow) {
            AuthoritySharedPreferences.setAuthorityWriteResult(isShow);
        }
    }

    /**
     * Event types: 7 forwards a JSONObject payload to notifyServerAlive, 8 shows the retry dialog,
     * 9 starts the publish, and 10 shows the ask dialog. Other types, and non-JSON payloads for
     * type 7, are ignored.
     */
    @Subscribe
    public void onEventMainThread(VLogEvents events) {
        if (events == null)
            return;
        if (events.type == 7) {
            if (events.obj == null || !(events.obj instanceof JSONObject))
                return;
            JSONObject jsonObject = (JSONObject) events.obj;
            VlogAliveManager.getInstance().notifyServerAlive(jsonObject);
        } else if (events.type == 8) {
            VlogAliveManager.getInstance().showRetryAliveAuthDialog(getActivity());
        } else if (events.type == 9) {
            startPublish();
        } else if (events.type == 10) {
            VlogAliveManager.getInstance().showAskAliveAuthDialog(getActivity());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A non-static inner class, so its upload button can call this activity's doAsyncPublish.
     */
    public class NetStateDialog extends AlertDialog {

        public NetStateDialog(Context context, int theme) {
            super(context, theme);
        }

        public NetStateDialog(Context context) {
            super(context);
        }

        /**
         * Takes effect only after onCreate has run initDialogView. Before that, mUploadBtn is null
         * and the call does nothing; after it, the call replaces the default upload listener.
         */
        public void setUploadClickListener(View.OnClickListener onClickListener) {
            if (mUploadBtn != null) {
                mUploadBtn.setOnClickListener(onClickListener);
            }
        }

        private View mCancelBtn;

        private View mUploadBtn;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                setContentView(R.layout.layout_dialog_net_state);
                setCanceledOnTouchOutside(true);
                initDialogView();
            } catch (Exception e) {
            }
        }

        private void initDialogView() {
            mCancelBtn = findViewById(R.id.net_state_dialog_cancel);
            mUploadBtn = findViewById(R.id.net_state_dialog_upload);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetStateDialog.this.dismiss();
                }
            });

            mUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishes before dismissing; doAsyncPublish's 300 ms guard drops a second
                    // quick tap.
                    doAsyncPublish(false);
                    NetStateDialog.this.dismiss();
                }
            });
        }

    }


    private void bindSoftKeyBordListener() {
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mPublishTitle.setCursorVisible(true);
            }

            @Override
            public void keyBoardHide(int height) {
                mPublishTitle.setCursorVisible(false);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, a touch outside the focused EditText hides the keyboard; the event
        // is then passed on in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bounds use strict comparisons, so a touch exactly on the edge counts as outside. No focus,
     * or focus on a view that is not an EditText, returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A null token, as from a view that is not attached, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * @param mPublishData 发布数据，可为空
     * @param asyncSave    是否通过异步保存
     * @param isJPValid    保存后是否提示
     */
    private void saveDraftBean(VLogPostManagerData mPublishData, boolean asyncSave, boolean isJPValid) {
        //保存草稿箱数据
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            // Signed-out users are sent to login, but the draft is still saved below, without a
            // toast.
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                VlogReportManager.doOtherKeyReport("display",
                        "vlog_draft_login_pop",
                        mPageTab,
                        mPageTag,
                        null, mPagePreTab, mPagePreTag, null, null);
                UgcSdk.getInstance().getUgcSdkCallback().toLogin(this, 5);
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            isJPValid = false;
        }
        // DraftSaveBean is shared DraftBoxManager state; its publish part is created on first use
        // and filled with the title, topic, cover, publish data and user id.
        DraftBoxManager.DraftSaveBean draftSaveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        if (draftSaveBean.mDraftPublishBean == null) {
            draftSaveBean.mDraftPublishBean = new DraftBoxManager.DraftPublishBean();
        }
        draftSaveBean.mDraftPublishBean.mTitle = mPublishTitle.getText().toString();

        if (mTopicSelect != null) {
            draftSaveBean.mDraftPublishBean.mTopicID = mTopicSelect.id;
            draftSaveBean.mDraftPublishBean.mTopicName = mTopicSelect.name;
        }

        if (!TextUtils.isEmpty(mVideoCover)) {

            // When the cover has changed since the last save, the old file goes to deleteCover,
            // which only removes files in the cover cache directory.
            String last = draftSaveBean.mDraftPublishBean.mCoverPath;
            draftSaveBean.mDraftPublishBean.mCoverPath = mVideoCover;

            //保存草稿箱的同时，删除个更改了的旧文件
            if (!TextUtils.isEmpty(last) && !TextUtils.equals(last, mVideoCover)) {
                deleteCover(last);
            }
        }
        // Publish data is attached only on the publish path; a draft-button save keeps any data
        // stored earlier.
        if (mPublishData != null) {
            draftSaveBean.mDraftPublishBean.mPublishData = mPublishData;
        }
        if (UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            String userId = getSdkUserId();
            draftSaveBean.mDraftPublishBean.mUserID = userId;
        }

        // isShowToast takes isJPValid, which is already forced to false for signed-out users.
        draftSaveBean.mDraftExtraBean.isShowToast = isJPValid;
        // The draft button uses the asynchronous save; the publish path calls
        // generateAndSaveVLogDraftBean before postVLog.
        if (asyncSave) {
            DraftBoxManager.getInstance().asynGenerateAndSaveVLogDraftBean();
        } else {
            DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(true);
        }
    }

    /**
     * Returns an empty string when no SDK callback is set.
     */
    public String getSdkUserId() {
        String useID = "";
        UgcSdkCallback ugcSdkCallback = UgcSdk.getInstance().getUgcSdkCallback();
        if (ugcSdkCallback != null) {
            useID = ugcSdkCallback.getUserId();
        }
        return useID;
    }
}
