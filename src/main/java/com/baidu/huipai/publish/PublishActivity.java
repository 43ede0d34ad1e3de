/*
 * Shows the final publish screen for an edited set of clips or photos and posts the result.
 * onApplyData reads the edit results from the launching Intent, parsing JSON extras with Gson.
 * setupPreview, called from onCreate after setContentView, expects previewView and mediaDataList
 * to be set already; it wires a VlogEditManager into the GL preview and starts muted playback.
 * Publishing checks the title, network and storage permission, then builds a VLogPostManagerData
 * with a nested VideoMuxerData, saves a draft and hands the job to PostVLogManager. EventBus
 * events received in onEventMainThread then drive dialogs and the final navigation. PublishHandler
 * runs a 200 ms progress loop for the seek bars, and PlaybackController owns the play, mute and
 * seek controls.
 */
package com.baidu.huipai.publish;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.minivideo.effect.core.theme.ThemeEffect;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcStartDataManager;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.bean.MusicData;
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
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.feature.authority.AuthoritySharedPreferences;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.log.PageInfo;
import com.baidu.ugc.post.VLogPostLoggerBean;
import com.baidu.ugc.post.data.VLogPostManagerData;
import com.baidu.ugc.post.newpost.PostVLogManager;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.publish.utils.VlogAliveManager;
import com.baidu.ugc.publish.view.SoftKeyBoardListener;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.dialog.SchemaLoadingDialog;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.utils.DeviceUtils;
import com.baidu.ugc.utils.DraftBoxManager;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.network.NetworkCallback;
import common.utils.ThreadPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频作品发布确认页面
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, MultiMediaStateEventListener {
    /**
     * Milliseconds before message 2 hides the playback controls. Each tap on the preview and each
     * resume from the play button removes the pending message and queues it again, so the controls
     * disappear 3 s after the last such action, and only if the video is still playing then.
     */
    private final long PLAY_CONTROLLER_HIDE_DELAY = 3000L;

    private EditText titleEditText;
    private View videoFrame;
    private FrameLayout videoContainer;
    private ImageView backButton;
    private TextView publishButton;
    private CheckBox syncToDraftCheck;
    private GLMediaPreviewView previewView;
    private MultiMediaDataSourceViewAdapter mediaDataAdapter;
    private VlogEditManager editManager;
    /**
     * Processor list handed to the preview view; setupPreview fills it with the single
     * AEffectProcessor below, configured from the edit manager's shader map and tracks.
     */
    private List<IEffectProcessor> effectProcessors;
    private AEffectProcessor effectProcessor;
    private View playControllerView;
    /**
     * Both the controller and the handler are created at the end of setupPreview; the click, seek
     * and prepared callbacks all reach through them.
     */
    private PlaybackController playbackController;
    private PublishHandler playbackHandler;
    private String videoPath;
    private String publishErrorTips;
    /**
     * Filled from the saveinit response in requestPublishConfig; public so other classes can read
     * it.
     */
    public String originalTips;
    SchemaLoadingDialog loadingDialog;
    private String coverPath;
    private String albumType = "";
    public String vid;
    private String localImageListKey;
    private String modelId;
    /**
     * Raw JSON extras from the launching Intent; onApplyData turns them into mediaDataList,
     * filterItems, audioPlayList, themeEffect, subTitleUnits and subTitleConfig.
     */
    private String photoListJson;
    private String filterItemListJson;
    private String audioListJson;
    private String photoEffectDataJson;
    private String subTitleUnitsJson;
    private String subTitleConfigJson;
    /**
     * Compared case-insensitively: "h" sizes the preview to a 16:9 landscape box and "v" to a 9:16
     * portrait one, while buildMuxerData treats any value other than "v", null included, as
     * landscape output.
     */
    private String orientation;
    private String source;
    /**
     * Read from the Intent with -1 as the value when the extra is absent.
     */
    private long coverTimestamp;

    /**
     * Stays -1 until the cover picker returns through onActivityResult with a "paramSeek" value.
     */
    private long seekTimestamp = -1;
    private String callback;
    private VLogDraftBean draftBean;
    /**
     * Starts as an empty list so the filter loop in setupPreview matches nothing when the Intent
     * carries no filter JSON.
     */
    private List<FilterItem> filterItems = new ArrayList<>();
    private List<MultiMediaData> mediaDataList;
    private ThemeEffect themeEffect;
    private List<SubTitleUnit> subTitleUnits;
    private SubTitleConfig subTitleConfig;
    private List<AudioPlayData> audioPlayList;
    /**
     * Position the preview seeks to once the editor is prepared; nothing in this class assigns
     * another value, so playback starts at 0.
     */
    private long seekPosition = 0;
    /**
     * Time of the last accepted publishVideo call, used for its 300 ms repeat guard.
     */
    private long lastPublishTime = 0;
    private VideoEffectData effectData;
    private FilterValue filterValue;
    private long lastActionTime = 0;
    /**
     * Reset to 0 at the start of every saveinit request and overwritten only when the response
     * holds a publishError object.
     */
    private int publishErrorStatus = 0;
    private boolean publishing = false;
    /*标题宽度*/
    private int editTextWidth;
    private boolean useModel = false;
    /**
     * Read from the Intent with 0 as the absent value; buildMuxerData replaces any value of 0 or
     * less with 1000 and uses it as the end of the silent audio track.
     */
    private long duration = 0;

    /**
     * Finishes at once when the SDK has no start data, since album type and video id are copied
     * from it. setupPreview must run after setContentView, because it needs the preview view and
     * the media list parsed from the Intent; it finishes the page itself when that list is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeActivity(getActivity());
        //设置参数
        if (UgcSdk.getInstance().getStartData() == null) {
            finish();
            return;
        }
        if (UgcSdk.getInstance().getStartData() != null) {
            albumType = UgcSdk.getInstance().getStartData().mAlbumType;
            vid = UgcSdk.getInstance().getStartData().mVid;
        }
        setContentView(R.layout.activity_huipai_publish);
        setupPreview();
    }

    /**
     * True only on devices with a notch; on other devices onApplyData switches the window to
     * fullscreen instead.
     */
    @Override
    protected boolean setTintEnabled() {
        if (DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext())) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Besides finding views, registers two one-shot layout listeners, because the preview and
     * title widths are known only after the first layout pass.
     */
    @Override
    protected void onFindView() {
        super.onFindView();
        videoFrame = findViewById(R.id.video_frame);
        titleEditText = (EditText) findViewById(R.id.video_title_edittext);
        backButton = (ImageView) findViewById(R.id.btn_back);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        publishButton = (TextView) findViewById(R.id.save_and_publish);

        previewView = (GLMediaPreviewView) findViewById(R.id.video_view);
        // Resizes the preview to the chosen orientation and records that on-screen size in the
        // subtitle config, then removes itself so it runs once.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout.LayoutParams previewLayoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();
                FrameLayout.LayoutParams previewFrameLayoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
                FrameLayout.LayoutParams controllerLayoutParams = (FrameLayout.LayoutParams) playControllerView.getLayoutParams();
                // Landscape keeps the full width and derives the height: a screen 1080 px wide
                // gives 1080 * 9 / 16 = 607.5, cast down to 607 px.
                if ("h".equalsIgnoreCase(orientation)) {
                    previewLayoutParams.height = (int) (ScreenUtil.getScreenWidth() * 1f * 9 / 16);
                    previewFrameLayoutParams.height = previewLayoutParams.height;
                    subTitleConfig.mVideoWidth = previewView.getWidth();
                    subTitleConfig.mVideoHeight = previewLayoutParams.height;

                } else if ("v".equalsIgnoreCase(orientation)) {
                    // Portrait keeps the measured height and derives the width: a preview 1600 px
                    // high gives 1600 * 9 / 16 = 900 px.
                    previewLayoutParams.width = (int) (previewView.getHeight() * 1f * 9 / 16);
                    previewFrameLayoutParams.width = previewLayoutParams.width;
                    subTitleConfig.mVideoWidth = previewLayoutParams.width;
                    subTitleConfig.mVideoHeight = previewView.getHeight();
                }
                previewView.setLayoutParams(previewLayoutParams);
                videoFrame.setLayoutParams(previewFrameLayoutParams);
                // Subtitles are pushed to the editor only after sizing so the config carries the
                // final on-screen video size. subTitleConfig is written in both branches, so it
                // must already be parsed when orientation is "h" or "v".
                editManager.setSubtitle(subTitleUnits);
                editManager.setSubtitleConfig(subTitleConfig);
            }
        });
        titleEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older devices use the
                // earlier removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= 16) {
                    titleEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    titleEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                titleEditText.getWidth();
                // Usable text width, without padding; titleWatcher compares the measured title
                // against it to choose between 16 sp and 14 sp.
                editTextWidth = titleEditText.getWidth() - titleEditText.getPaddingRight() - titleEditText.getPaddingLeft();
            }
        });
        // Measuring paint at the larger 16 sp size, so titleWatcher learns whether the title would
        // still fit at 16 sp before picking a size.
        measurePaint = new TextPaint();
        measurePaint.setTextSize(UIUtils.sp2px(getResources(), 16));
        playControllerView = findViewById(R.id.publish_video_play_controller);
        syncToDraftCheck = (CheckBox) findViewById(R.id.sync_to_draftbox);
    }

    TextPaint measurePaint;

    /**
     * Builds the playback pipeline: the adapter and the VlogEditManager reference each other, and
     * the preview view draws through the adapter with the effect processor list.
     */
    private void setupPreview() {
        previewView.setZOrderMediaOverlay(true);
        // With no media there is nothing to preview or publish, so the page closes before any
        // editor objects are made.
        if (mediaDataList == null || mediaDataList.size() == 0) {
            finish();
            return;
        }
        mediaDataAdapter = new MultiMediaDataSourceViewAdapter();
        editManager = new VlogEditManager(mediaDataAdapter);
        // The manager and the adapter share the adapter's run-on-draw list, and the adapter takes
        // the manager as its data source, so both must be set before the preview is given the
        // adapter.
        editManager.setRunOnDrawList(mediaDataAdapter.getRunOnDrawList());
        mediaDataAdapter.setIMultiMediaDataSource(editManager);
        previewView.setMultiMediaDataSourceViewAdapter(mediaDataAdapter);
        editManager.setMultiMediaData(mediaDataList);
        editManager.setMultiMediaStateEventListener(this);
        effectProcessors = new ArrayList<>();
        effectProcessor = new AEffectProcessor();
        effectProcessors.add(effectProcessor);
        effectProcessor.changeEffect(editManager.getShaderConfigMap(), editManager.getUpdateMediaTracks());
        previewView.setEffectProcessor(effectProcessors);

        // 设置滤镜
        if (mediaDataList != null && mediaDataList.size() != 0 && editManager != null) {
            if (filterItems != null && filterItems.size() != 0) {
                for (int i = 0; i < mediaDataList.size(); i++) {
                    MultiMediaData mediaData = mediaDataList.get(i);
                    if (mediaData == null || TextUtils.isEmpty(mediaData.filterId)) {
                        continue;
                    }
                    for (FilterItem filterItem : filterItems) {
                        if (filterItem == null || filterItem.filter == null) {
                            continue;
                        }
                        if (mediaData.filterId.equals(filterItem.param)) {
                            String filterPathString = resolveFilterPath(filterItem.filter.b());
                            editManager.setFilter(i, filterPathString);
                            break;
                        }
                    }
                }
            }
        }

        // When the editor is ready it seeks to seekPosition, turns looping off, mutes the audio,
        // shows the total time and starts playback with the progress loop. The mute button in
        // PlaybackController can turn sound back on.
        editManager.setPreparedListener(new IMultiMediaPreparedListener() {
            @Override
            public void onPrepared() {
                editManager.seek(seekPosition);
                editManager.setLooping(false);
                //开启静音模式
                editManager.setMute(true);
                onEditorPrepared();
                playbackController.updateTotalTime(editManager.getDuration());
                startPlayback();
            }
        });
        // Created after the editor is wired; the handler keeps only a weak reference to this
        // activity.
        playbackHandler = new PublishHandler(this);
        playbackController = new PlaybackController(playControllerView, editManager);
    }

    /**
     * Reads filter_config.json inside the given filter directory and follows
     * filter_group_set[0].mix_target.pass_list[0].source_file. It returns "" when the file is
     * empty or unreadable, any step is missing, or parsing throws.
     */
    private String resolveFilterPath(String path) {
        File file = new File(path, "filter_config.json");
        String configString = FileUtils.readText(file);
        if (configString != null && configString.length() > 0) {
            try {
                JSONObject filterJson = new JSONObject(configString);
                JSONArray filterGroupSet = filterJson.optJSONArray("filter_group_set");
                if (filterGroupSet != null && filterGroupSet.length() > 0) {
                    JSONObject filterGroupItem = filterGroupSet.optJSONObject(0);
                    if (filterGroupItem != null) {
                        JSONObject mixTarget = filterGroupItem.optJSONObject("mix_target");
                        if (mixTarget != null) {
                            JSONArray passList = mixTarget.optJSONArray("pass_list");
                            if (passList != null && passList.length() > 0) {
                                JSONObject jsonObject = passList.getJSONObject(0);
                                String fileName = jsonObject.optString("source_file");
                                // The file name is appended with no separator, so the result is a
                                // file path only when the directory string already ends with one,
                                // for example "/filters/warm/" plus "lut.png" giving
                                // "/filters/warm/lut.png".
                                return new StringBuilder().append(path).append(fileName).toString();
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
     * Restarts from the beginning when the playhead is within 100 ms of the end, for example
     * duration 15000 and position 14950 (14950 + 100 >= 15000), so pressing play after the end
     * does not stop at once. It then restarts the progress loop even if playback was already
     * running.
     */
    private void startPlayback() {
        if (editManager != null && !editManager.isPlaying()) {
            if (editManager.getCurrentPlayTime() + 100 >= editManager.getDuration()) {
                editManager.seek(0);
            }
            editManager.start();
        }
        if (playbackHandler != null) {
            // Removing message 1 before sending it keeps a single progress loop alive instead of
            // stacking several 200 ms loops.
            playbackHandler.removeMessages(1);
            playbackHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Keeps the video container at 16:9 of the new window width after a configuration change, for
     * example a width of 1920 giving a height of 1080.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int width = UIUtils.getWindowWidth(this);
        RelativeLayout.LayoutParams controllerLayoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        controllerLayoutParams.height = width * 9 / 16;
        videoContainer.setLayoutParams(controllerLayoutParams);
    }

    /**
     * Fires the saveinit request, makes sure the silent audio file is cached, then reads every
     * Intent extra and parses the edit data before loading the cover, window flags and draft
     * title.
     */
    @Override
    protected void onApplyData() {
        super.onApplyData();
        //请求
        requestPublishConfig();
        //先拷贝文件
        String path = com.baidu.ugc.publish.utils.FileUtils.getMuteAutoCachePath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path + File.separator + "mute_audio.aac");
            //已经存在就不拷贝
            if (!file.exists()) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = com.baidu.ugc.publish.utils.FileUtils.getMuteAutoCachePath();
                        if (!TextUtils.isEmpty(path)) {
                            com.baidu.ugc.publish.utils.FileUtils.copyAssetsSingleFile(getActivity(), path, "mute_audio.aac");
                        }
                    }
                });
            }
        }
        // Page tab and the previous-page values read below are the ones passed to every click
        // report and to VideoMuxerData.
        mPageTab = "vlog_release";
        if (getIntent() != null) {
            mPagePreTab = getIntent().getStringExtra("pretab");
            mPagePreLoc = getIntent().getStringExtra("preloc");
            mPagefrom = getIntent().getStringExtra("from");
            videoPath = getIntent().getStringExtra("path");
            useModel = getIntent().getBooleanExtra("useModel", false);
            duration = getIntent().getLongExtra("duration", 0);
            String effectdata = getIntent().getStringExtra("effectdata");
            if (!TextUtils.isEmpty(effectdata)) {
                effectData = VideoEffectData.parse(effectdata);
            }
            //如果存在时光倒流特效，就使用反转视频
            if (VideoEffectData.hasReverseTimeEffect(effectData)) {
                String output = VideoReverseHelper.getVideoReversePath(videoPath);
                File file = new File(output);
                if (file.exists()) {
                    videoPath = output;
                }
            }
            localImageListKey = getIntent().getStringExtra("local_image_list_key");
            modelId = getIntent().getStringExtra("model_id");
            photoListJson = getIntent().getStringExtra("photo_list");
            filterItemListJson = getIntent().getStringExtra("filter_item_list");
            audioListJson = getIntent().getStringExtra("audio_list");
            photoEffectDataJson = getIntent().getStringExtra("photo_effect_data");
            subTitleUnitsJson = getIntent().getStringExtra("sub_title_units");
            subTitleConfigJson = getIntent().getStringExtra("sub_title_config");
            orientation = getIntent().getStringExtra("orientation");
            source = getIntent().getStringExtra("source");
            coverTimestamp = getIntent().getLongExtra("coverTimestamp", -1);
            callback = getIntent().getStringExtra("callback");
            // All parses but the audio one share one try block, so a throw stops the rest. If the
            // theme effect JSON fails, for example, the subtitle units and config stay null and
            // filterItems keeps its empty list.
            try {
                mediaDataList = new Gson().fromJson(photoListJson, new TypeToken<List<MultiMediaData>>() {
                }.getType());
                themeEffect = new Gson().fromJson(photoEffectDataJson, ThemeEffect.class);
                subTitleUnits = new Gson().fromJson(subTitleUnitsJson, new TypeToken<List<SubTitleUnit>>() {
                }.getType());
                subTitleConfig = new Gson().fromJson(subTitleConfigJson, SubTitleConfig.class);
                //当滤镜编辑是空的时候，不进行
                if (!TextUtils.isEmpty(filterItemListJson)) {
                    filterItems = new Gson().fromJson(filterItemListJson, new TypeToken<ArrayList<FilterItem>>() {
                    }.getType());
                }
            } catch (Exception e) {
            }
            // The audio list is parsed in its own try so a bad audio JSON does not wipe out the
            // media, subtitle or filter data parsed above.
            try {
                audioPlayList = new Gson().fromJson(audioListJson, new TypeToken<List<AudioPlayData>>() {
                }.getType());
            } catch (Exception e) {
            }
            // The current draft bean, when present, supplies the cover and the title and is passed
            // to postVLog on publishing.
            draftBean = DraftBoxManager.getInstance().getCurrentVLogDraftBean();
        }
        if (draftBean != null && !TextUtils.isEmpty(draftBean.getCoverPath())) {
            loadCoverImage(draftBean.getCoverPath());
        } else {
            loadCoverImage(videoPath);
        }
        //设置界面输入法
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (!DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext())) {//如果没有刘海屏
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        applyTint();
        if (draftBean != null && !TextUtils.isEmpty(draftBean.getTitle())) titleEditText.setText(draftBean.getTitle());
        // Registered here and unregistered in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        // The button text is replaced only when the start data carries both a button text and
        // non-empty adExtInfo.
        if (UgcSdk.getInstance().getStartData() != null &&
                !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().publishBtnTxt) &&
                !TextUtils.isEmpty(UgcSdk.getInstance().getStartData().adExtInfo)) {
            publishButton.setText(UgcSdk.getInstance().getStartData().publishBtnTxt);
        }
    }

    /**
     * Clears the stored publish error, then posts a "vlog/saveinit" request to the API base from
     * the SDK callback. With no callback or an empty base it returns after that reset and sends
     * nothing.
     */
    public void requestPublishConfig() {
        publishErrorStatus = 0;
        publishErrorTips = "";
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("vlog/saveinit", "");
        String base = "";
        if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
            base = UgcSdk.getInstance().getUgcSdkCallback().getApiBase();
        }
        if (TextUtils.isEmpty(base)) {
            return;
        }
        VlogHttpRequest.submitPost(base, pairs, new NetworkCallback() {
            @Override
            public void onload(JSONObject rs) {
                // A non-zero status or a missing data object leaves the fields as reset above;
                // originalTips is written before the publishError check, so it is set even when
                // that object is absent.
                if (rs.optInt("status") != 0) {
                    return;
                }
                //处理数据
                JSONObject data = rs.optJSONObject("data");
                if (data == null) {
                    return;
                }
                //是否有原创声明
                data.optInt("isShowOriginal");
                originalTips = data.optString("originalTips");
                //发布信息
                JSONObject publishError = data.optJSONObject("publishError");
                if (publishError == null) {
                    return;
                }
                //计入状态
                publishErrorStatus = publishError.optInt("status");
                publishErrorTips = publishError.optString("tips");
            }

            @Override
            public void onFailed(String tips) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the liveness manager, stops EventBus delivery and drops every pending handler
     * message, which ends the self-rescheduling progress loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VlogAliveManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * After the default back handling, the cover chosen on this page is deleted when it sits in
     * the cover cache and the draft does not point to it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteUnusedCover(coverPath);

    }

    /**
     * The cursor starts hidden and is shown only while the soft keyboard is open, through the
     * listener bound last.
     */
    @Override
    protected void onBindListener() {
        super.onBindListener();
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        findViewById(R.id.video_save_draft_layout).setOnClickListener(this);
        titleEditText.addTextChangedListener(titleWatcher);
        titleEditText.setCursorVisible(false);
        previewView.setOnClickListener(this);
        bindSoftKeyboardListener();
    }

    /**
     * Publishing goes through the shared one-second double-click guard. Saving a draft reports the
     * login state, then saves asynchronously with a toast and without publish data. A tap on the
     * preview shows the controls and restarts the 3 s hide timer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
        if (id == R.id.save_and_publish) {
            if (isDoubleClick()) {
                return;
            }
            submitPublish();

        } else if (id == R.id.video_save_draft_layout) {
            List list = new ArrayList<>();
            list.add(new AbstractMap.SimpleEntry("is_login", UgcSdk.getInstance().getUgcSdkCallback().isLogin() ? "1" : "0"));
            VlogReportManager.doClickReport("vlog_keep_draft", mPageTab, mPageTag, null, mPagePreTab, mPagePreTag, "", list);
            saveDraft(null, true, true);
        } else if (id == R.id.video_view) {
            if (editManager != null) {
                playbackController.showController();
                playbackHandler.removeMessages(2);
                playbackHandler.sendEmptyMessageDelayed(2, PLAY_CONTROLLER_HIDE_DELAY);
            }
        }
    }

    /**
     * Back presses are consumed and outside touches ignored, so the dialog stays up until
     * dismissLoadingDialog runs when event 1000 arrives. A failing show is caught so the publish
     * flow continues without it.
     */
    private void showLoadingDialog() {
        loadingDialog = new SchemaLoadingDialog(this, null);
        loadingDialog.setAnimation("subtitle_loading.json");
        loadingDialog.setmTitleTV(R.string.video_mixing);
        loadingDialog.changeCancelView(View.GONE);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) return true;
                return false;
            }
        });
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks run in this order and each failure shows a toast and stops: title empty or its SBC
     * length outside 6 to 18, an emoji, no network, then missing storage permission on API 23 and
     * later.
     */
    private void submitPublish() {
        String title = titleEditText.getText().toString().trim();
        float value = PostVLogManager.getSBCLength(title);
        if (TextUtils.isEmpty(title) || value < 6 || value > 18) {
            MToast.showToastMessage(R.string.vlog_publish_no_title);
            return;
        }
        if (containsEmoji(title)) {
            MToast.showToastMessage(R.string.vlog_publish_no_emoji);
            return;
        }
        if (!NetUtils.isNetworkConnected(this)) {
            MToast.showToastMessage(R.string.vlog_capture_not_network);
            return;
        }
        // When permission is missing the request is made and publishing stops; nothing here
        // resumes it after the grant, so the user must tap publish again.
        if (!hasStoragePermission(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            return;
        }
        // The loading dialog shows before publishVideo(true); passing true skips the second
        // network check inside publishVideo, already done above.
        showLoadingDialog();
        reportPublish(true);
        publishVideo(true);
    }


    /**
     * Fills a VLogPostLoggerBean stored on PostVLogManager and a list of key-value pairs sent with
     * the "release" click report. Its one caller in this class passes true, so type is always
     * "only_keep_photos" here.
     */
    private void reportPublish(boolean isOnlyCompose) {
        VLogPostLoggerBean loggerBean = new VLogPostLoggerBean();
        VLogDraftBean draft = DraftBoxManager.getInstance().getCurrentVLogDraftBean();
        if (draft != null) {
            loggerBean.totalDuration = draft.getDuration() + "";
        }
        List simpleEntries = new ArrayList<>();
        String type = isOnlyCompose ? "only_keep_photos" : "normal";
        simpleEntries.add(new AbstractMap.SimpleEntry("type", type));
        loggerBean.type = type;
        StringBuilder useMusicStringBuilder = new StringBuilder();
        // Non-empty audio ids are joined with commas and the trailing comma removed, for example
        // ids "a" and "b" giving "a,b," and then "a,b"; with no list the use_music entry is an
        // empty string.
        if (audioPlayList != null && audioPlayList.size() != 0) {
            for (AudioPlayData playData : audioPlayList) {
                if (TextUtils.isEmpty(playData.id)) {
                    continue;
                }
                useMusicStringBuilder.append(playData.id);
                useMusicStringBuilder.append(",");
            }
            if (!TextUtils.isEmpty(useMusicStringBuilder.toString())) {
                //去掉最后的逗号啊
                useMusicStringBuilder.deleteCharAt(useMusicStringBuilder.lastIndexOf(","));
            }
            loggerBean.useMusic = useMusicStringBuilder.toString();
        }
        simpleEntries.add(new AbstractMap.SimpleEntry("use_music", useMusicStringBuilder.toString()));
        // Without edit save data both flags report "0"; otherwise they mirror whether a handle was
        // dragged or audio was moved.
        DraftBoxManager.DraftSaveBean bean = DraftBoxManager.getInstance().getDraftSaveBean();
        if (bean.mDraftEditSaveBean == null) {
            simpleEntries.add(new AbstractMap.SimpleEntry("is_handle", "0"));
            simpleEntries.add(new AbstractMap.SimpleEntry("is_audio_track", "0"));
            loggerBean.isHandle = "0";
            loggerBean.isAudioTrack = "0";
        } else {
            simpleEntries.add(new AbstractMap.SimpleEntry("is_handle", bean.mDraftEditSaveBean.isDragHandle ? "1" : "0"));
            simpleEntries.add(new AbstractMap.SimpleEntry("is_audio_track", bean.mDraftEditSaveBean.isMoveAudio ? "1" : "0"));
            loggerBean.isHandle = bean.mDraftEditSaveBean.isDragHandle ? "1" : "0";
            loggerBean.isAudioTrack = bean.mDraftEditSaveBean.isMoveAudio ? "1" : "0";
        }
        simpleEntries.add(new AbstractMap.SimpleEntry("ismodel", useModel ? "1" : "0"));
        // use_subtitle is reported only when a subtitle config exists: "-1" for no subtitle units,
        // else "1" or "0" from mIsNeedEng.
        if (subTitleConfig != null) {
            if (ListUtils.isEmpty(subTitleUnits)) {
                loggerBean.useSubtitle = "-1";
            } else {
                loggerBean.useSubtitle = subTitleConfig.mIsNeedEng ? "1" : "0";
            }
            simpleEntries.add(new AbstractMap.SimpleEntry("use_subtitle", loggerBean.useSubtitle));
        }
        // audioMute becomes true only for a non-empty audio list whose every entry has volume 0;
        // one entry with sound clears it.
        boolean audioMute = false;
        if (!ListUtils.isEmpty(audioPlayList)) {
            audioMute = true;
            for (AudioPlayData playData : audioPlayList) {
                if (playData.volume == 0) {
                    continue;
                }
                audioMute = false;
                break;
            }
        }
        if (mediaDataList != null) {
            StringBuilder filterStringBuilder = new StringBuilder();
            StringBuffer mediaDataBuilder = new StringBuffer();
            boolean isRotated = false;
            boolean imageMediaData = false;
            boolean videoMediaData = false;
            // hasSound starts true and stays true only while every media item has volume 0;
            // isMoved and isRotated turn true for any item with an x or y offset or an angle.
            boolean hasSound = true;
            boolean isMoved = false;
            for (MultiMediaData data : mediaDataList) {
                if (!TextUtils.isEmpty(data.filterId)) {
                    filterStringBuilder.append(data.filterId);
                    filterStringBuilder.append(",");
                }
                if (data.type == 1) {
                    videoMediaData = true;
                } else if (data.type == 0) {
                    imageMediaData = true;
                }
                if (data.volume != 0) {
                    hasSound = false;
                }
                if (data.x != 0 || data.y != 0) {
                    isMoved = true;
                }
                if (data.angle != 0) {
                    isRotated = true;
                }
                // Frame rate and file size fall back to -1 when reading them throws, so one bad
                // path still yields a complete entry.
                int mediaFrameRate = -1;
                try {
                    mediaFrameRate = MediaCommonUtils.getMediaFrameRate(data.path);
                } catch (Exception e) {
                }
                long videoSize = -1;
                try {
                    videoSize = com.baidu.ugc.publish.utils.FileUtils.getFileSize(data.path);

                } catch (Exception e) {
                }
                //key定义
                //类型，宽，高，帧率，开始，结束，角度，x缩放比，缩放类型，旋转，原始时长，大小
                try {
                    // Each item becomes
                    // "[type,width,height,frameRate,start,end,angle,scaleX,scaleType,rotation,originalDuration,size,]|",
                    // trailing comma included, and the items are concatenated with no separator
                    // beyond the "|".
                    mediaDataBuilder.append("[");
                    mediaDataBuilder.append(data.type);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.width);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.height);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(mediaFrameRate);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.start);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.end);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.angle);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.scaleX);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.scaleType);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.rotation);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(data.originalDuration);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append(videoSize);
                    mediaDataBuilder.append(",");
                    mediaDataBuilder.append("]|");
                } catch (Exception e) {
                }

            }
            try {
                simpleEntries.add(new AbstractMap.SimpleEntry("media_data", mediaDataBuilder.toString()));
                simpleEntries.add(new AbstractMap.SimpleEntry("publish_title", titleEditText.getText().toString()));
            } catch (Exception e) {
            }
            //去除最后逗号
            if (!TextUtils.isEmpty(filterStringBuilder.toString())) {
                filterStringBuilder.deleteCharAt(filterStringBuilder.lastIndexOf(","));
            }
            loggerBean.useFilter = filterStringBuilder.toString();
            //获取布局类型
            if (videoMediaData && imageMediaData) {
                loggerBean.picVideo = 2;//图文混合
            } else if (imageMediaData) {
                loggerBean.picVideo = 0;
            } else if (videoMediaData) {
                loggerBean.picVideo = 1;
            }
            loggerBean.isRotated = String.valueOf(isRotated ? 1 : 0);
            //是否移动处理了
            loggerBean.isMoved = String.valueOf(isMoved ? 1 : 0);
            //是否登录
            if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
                simpleEntries.add(new AbstractMap.SimpleEntry("is_login", "0"));
            } else {
                simpleEntries.add(new AbstractMap.SimpleEntry("is_login", "1"));
            }
            if (UgcSdk.mFromDraft) {
                simpleEntries.add(new AbstractMap.SimpleEntry("from_draft", "1"));
                loggerBean.fromSource = "draft";
            } else {
                simpleEntries.add(new AbstractMap.SimpleEntry("from_draft", "0"));
                loggerBean.fromSource = "edit_page";
            }
            //静音状态 1：原声静音 2：音乐静音 0：全部静音 3：不静音
            int muteStatus = 0;
            if (hasSound) {
                if (audioMute) {
                    muteStatus = 0;
                } else {
                    muteStatus = 1;
                }
            } else {
                if (audioMute) {
                    muteStatus = 2;
                } else {
                    muteStatus = 3;
                }
            }
            loggerBean.muteStatus = String.valueOf(muteStatus);
            loggerBean.modelId = modelId;
            loggerBean.pageFrom = mPagefrom;
            loggerBean.source = source;
            loggerBean.albumType = albumType;
            loggerBean.vid = vid;
            simpleEntries.add(new AbstractMap.SimpleEntry("use_filter", filterStringBuilder.toString()));
            simpleEntries.add(new AbstractMap.SimpleEntry("is_rotated", String.valueOf(isRotated ? 1 : 0)));
            simpleEntries.add(new AbstractMap.SimpleEntry("is_moved", String.valueOf(isMoved ? 1 : 0)));
            simpleEntries.add(new AbstractMap.SimpleEntry("pic_video", String.valueOf(loggerBean.picVideo)));
            simpleEntries.add(new AbstractMap.SimpleEntry("from_source", loggerBean.fromSource));
            simpleEntries.add(new AbstractMap.SimpleEntry("mute_status", loggerBean.muteStatus));
            simpleEntries.add(new AbstractMap.SimpleEntry("model_id", loggerBean.modelId));
            simpleEntries.add(new AbstractMap.SimpleEntry("from", loggerBean.pageFrom));
            simpleEntries.add(new AbstractMap.SimpleEntry("source", loggerBean.source));
            simpleEntries.add(new AbstractMap.SimpleEntry("album_type", loggerBean.albumType));
            simpleEntries.add(new AbstractMap.SimpleEntry("vid", loggerBean.vid));
            // Theme and template ids come from AlbumMVLogger; publishVideo resets that logger
            // after the report, so they must be read here first.
            String themeId = "";
            if (AlbumMVLogger.haveThemeId()) {
                themeId = AlbumMVLogger.getThemeIdWithPrefix();
            }
            loggerBean.themeId = themeId;
            simpleEntries.add(new AbstractMap.SimpleEntry("theme_id", themeId));
            String tid = "";
            if (AlbumMVLogger.haveTemplateId()) {
                tid = AlbumMVLogger.getTemplateId();
            }
            // loggerBean.modelId is replaced by the template id, or "" when none; the model_id
            // report entry added above keeps the Intent value.
            loggerBean.modelId = tid;
            simpleEntries.add(new AbstractMap.SimpleEntry("mv_template_id", tid));
        }
        PostVLogManager.getInstance().setVLogPostLoggerBean(loggerBean);
        //点击进行上传
        VlogReportManager.doClickReport("release", mPageTab, mPageTag, null, mPagePreTab, mPagePreTag, "", simpleEntries);
    }

    /**
     * Network type 1 publishes at once; any other type opens NetStateDialog, whose upload button
     * publishes with the full network check.
     */
    private void checkNetworkAndPublish() {
        int netWorkType = NetUtils.getNetType(this);
        if (netWorkType != 1) {
            //弹窗选择
            NetStateDialog dialog = new NetStateDialog(getActivity());
            dialog.show();
        } else {
            //直接进行发布
            publishVideo(false);
        }
    }

    /**
     * Returns true when any character of the title falls in one of the pattern's three ranges;
     * submitPublish rejects such titles.
     */
    public boolean containsEmoji(String source) {
        //过滤emoji字符
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]");
        if (pattern.matcher(source).find()) {
            return true;
        }
        return false;
    }

    /**
     * Assembles everything the muxer needs from the current video draft, the parsed edit data and
     * the page's report values. It also stores the draft's filter value in the filterValue field
     * as a side effect.
     */
    private VideoMuxerData buildMuxerData() {
        VideoMuxerData videoMuxerData = new VideoMuxerData();
        VideoDraftBean videoDraftBean = null;
        // enterFrom 1 reads the current edit draft; any other value reads its backup copy.
        if (UgcStartDataManager.enterFrom == 1) {
            videoDraftBean = DraftManager.getInstance().getCurrentEditDraft();
        } else {
            videoDraftBean = DraftManager.getInstance().getCurrentEditDraftBackUp();
        }
        if (videoDraftBean != null && !TextUtils.isEmpty(videoDraftBean.getMusicData())) {
            MusicData musicData = MusicData.parse(videoDraftBean.getMusicData());
            if (null != musicData) {
                videoMuxerData.setMusicData(musicData);
            }
        }
        if (videoDraftBean != null && !TextUtils.isEmpty(videoDraftBean.getFollowData())) {
            VideoFollowData videoFollowData = VideoFollowData.parse(videoDraftBean.getFollowData());
            if (null != videoFollowData) {
                videoMuxerData.setVideoFollowData(videoFollowData);
            }
        }

        if (null != videoDraftBean) {
            videoMuxerData.setDraftName(videoDraftBean.getDraftName());
            videoMuxerData.setOriginMusicVolume(videoDraftBean.getOriginMusicVolume());
        }
        if (null != effectData) {
            videoMuxerData.setVideoEffectData(effectData);
        }
        videoMuxerData.setVideoPath(videoPath);
        if (null != videoDraftBean) {
            filterValue = FilterValue.parseToBean(videoDraftBean.getFilterValue());
            videoMuxerData.setFilterValue(filterValue);
        }
        videoMuxerData.setPageTab(getPageTab());
        videoMuxerData.setPageTag(getPageTag());
        videoMuxerData.setPagePreLoc(getPreLoc());
        videoMuxerData.setPagePreTab(getPreTab());
        videoMuxerData.setPageTag(getPreTag());
        videoMuxerData.setCurrThemeEffect(themeEffect);
        videoMuxerData.setPhotoDataList(this.mediaDataList);
        videoMuxerData.setAudioPlayDataList(audioPlayList);
        videoMuxerData.setCachePath(UgcFileManager.getMuxerCacheFile().getAbsolutePath());
        //传入字幕文字
        if ("v".equalsIgnoreCase(this.orientation)) {
            subTitleConfig.mVideoWidth = 720;
            subTitleConfig.mVideoHeight = 1280;
        } else {
            subTitleConfig.mVideoWidth = 1280;
            subTitleConfig.mVideoHeight = 720;
        }
        videoMuxerData.setSubTitleConfig(subTitleConfig);
        videoMuxerData.setSubTitleUnits(subTitleUnits);
        // A missing or zero duration becomes 1000 so the silent track below never has zero length.
        if (duration <= 0) {
            duration = 1000;
        }

        //设置静音视频, 默认加一个静音的音频
        String path = com.baidu.ugc.publish.utils.FileUtils.getMuteAutoCachePath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path + File.separator + "mute_audio.aac");
            //存在时设置
            if (file.exists()) {
                // The silent track spans 0 to duration at volume 1.0 and is attached only if the
                // background copy from onApplyData has finished.
                AudioPlayData audioPlayData = new AudioPlayData(file.getPath(), 0, (int) duration, 1.0f);
                videoMuxerData.setMuteAudioData(audioPlayData);
            }
        }
        return videoMuxerData;
    }

    /**
     * The false path, used by the network dialog and event 9, rechecks connectivity. Calls under
     * 300 ms apart are dropped: one at 1000 and one at 1250 keep only the first.
     */
    private void publishVideo(final boolean onlyKeepImages) {
        //判断是否有网络
        if (!onlyKeepImages && !NetUtils.isNetworkConnected(this)) {
            MToast.showToastMessage(R.string.ugc_capture_network_error);
            return;
        }
        //去重
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastPublishTime < 300) {
            return;
        }
        publishing = true;
        lastPublishTime = currentTime;
        //获取管理类的信息
        VLogPostManagerData data = buildPublishData(onlyKeepImages);
        //保存草稿
        saveDraft(data, false, false);
        AlbumMVLogger.reset();
        // With the sync box unchecked the post job is told to delete the draft afterwards; checked
        // keeps it in the draft box.
        data.setDeleteDraft(!syncToDraftCheck.isChecked());
        PostVLogManager.getInstance().postVLog(data, draftBean, onlyKeepImages);
        UgcSdk.getInstance().getUgcSdkCallback().schemeJumpToHome(getActivity(), 0);
    }

    private static long lastClickTimestamp = 0;

    /**
     * Shared by all instances through the static timestamp, which updates on every call: taps at
     * 0, 600 and 1200 ms make the second and third count as doubles.
     */
    public static boolean isDoubleClick() {
        boolean isDouble = false;
        long currentTimeStamp = System.currentTimeMillis();
        if ((currentTimeStamp - lastClickTimestamp) < 1000) {
            isDouble = true;
        }
        lastClickTimestamp = currentTimeStamp;
        return isDouble;
    }

    /**
     * With no draft id a fresh object gets this page's orientation. With an id, the stored publish
     * JSON is restored and keeps its own orientation, and a failed lookup or parse falls back to a
     * fresh object.
     */
    private VLogPostManagerData buildPublishData(boolean onlyKeepPhotos) {
        VLogPostManagerData publishData = null;
        String draftID = UgcSdk.getInstance().getDraftID();
        if (TextUtils.isEmpty(draftID)) {
            publishData = new VLogPostManagerData();
            publishData.setOrientation(this.orientation);
        } else {
            try {
                VLogDraftBean ugcVlogDraftData = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(draftID));
                String publishDataStr = ugcVlogDraftData.getPublishdata();
                publishData = new Gson().fromJson(publishDataStr, VLogPostManagerData.class);
            } catch (Exception e) {
            }
            if (publishData == null) {
                publishData = new VLogPostManagerData();
                publishData.setOrientation(this.orientation);
            }
        }
        // These fields are set on both fresh and restored data, so a restored draft publishes with
        // the current title, video path, cover and muxer data and with retry reset to 0.
        publishData.setFrom(mPagefrom);
        publishData.setIsRetry(0);
        publishData.setVideoPath(videoPath);
        VideoMuxerData muxerData = buildMuxerData();

        if (!TextUtils.isEmpty(coverPath)) {
            publishData.setVideoCover(coverPath);
        }
        publishData.setTitle(titleEditText.getText().toString());
        publishData.setPageInfo(PageInfo.create(this));
        publishData.setVideoMuxerData(muxerData);
        publishData.setOnlyCompose(onlyKeepPhotos);
        publishData.setCallback(callback);
        return publishData;
    }

    /**
     * Request code 32771 with RESULT_OK replaces the cover path and seek time from the returned
     * extras; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //更换封面
        if (requestCode == 32771 && resultCode == RESULT_OK && data != null) {
            coverPath = data.getStringExtra("paramPath");
            seekTimestamp = data.getLongExtra("paramSeek", 0);
            loadCoverImage(coverPath);
        }
    }

    private void loadCoverImage(String cover) {
    }

    /**
     * Removes only files inside the cover cache directory. A path equal to both the draft's cover
     * path and its getCoverAtLeast value is kept, and a missing draft or bad id leaves the file in
     * place.
     */
    private void deleteUnusedCover(String exceptPath) {
        if (TextUtils.isEmpty(exceptPath)) {
            return;
        }
        File file = com.baidu.ugc.publish.utils.FileUtils.getVideoCoverCacheDir();
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        String root = file.getAbsolutePath();
        if (TextUtils.isEmpty(exceptPath) || !exceptPath.contains(root)) {
            return;
        }
        try {
            String draftID = UgcSdk.getInstance().getDraftID();
            VLogDraftBean ugcVlogDraftData = VLogSQLiteDataManager.getInstance().query(Integer.parseInt(draftID));
            if (!TextUtils.equals(exceptPath, ugcVlogDraftData.getCoverPath()) || !TextUtils.equals(exceptPath, ugcVlogDraftData.getCoverAtLeast())) {
                com.baidu.ugc.publish.utils.FileUtils.deleteFile(exceptPath);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the given file only when its path contains the cover cache directory, so covers
     * stored elsewhere are never removed here.
     */
    public void deleteCoverCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = com.baidu.ugc.publish.utils.FileUtils.getVideoCoverCacheDir();
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        String root = file.getAbsolutePath();
        if (TextUtils.isEmpty(path) || !path.contains(root)) {
            return;
        }
        try {
            com.baidu.ugc.publish.utils.FileUtils.deleteFile(path);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only request 1002 is handled, and only a denial or an empty result acts; a grant does
     * nothing, and publishing waits for another tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1002) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                handlePermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return false;
    }

    @Override
    protected int setTintColorId() {
        return R.color.ugc_capture_black;
    }

    /**
     * Below API 23 storage permission counts as granted, since runtime permissions do not exist
     * there.
     */
    public static boolean hasStoragePermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The first denial that asks for a rationale sets the stored flag. Once the flag is set and
     * the system no longer offers a rationale, a toast sends the user to system settings.
     */
    private void handlePermissionDenied(String permission) {
        boolean isExplanationNeeded = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        if (AuthoritySharedPreferences.getAuthorityWriteResult() && !isExplanationNeeded) {
            MToast.showToastMessage("请在设置中打开存储权限");
        } else if (isExplanationNeeded) {
            AuthoritySharedPreferences.setAuthorityWriteResult(isExplanationNeeded);
        }
    }

    /**
     * Event types 7, 8 and 10 are passed to VlogAliveManager, 9 starts the network check before
     * publishing, and 1000 carries the finished post data.
     */
    @Subscribe
    public void onEventMainThread(VLogEvents vLogEvent) {
        if (vLogEvent == null) {
            return;
        }
        if (vLogEvent.type == 7) {
            // Type 7 is ignored unless its payload is a JSONObject.
            if (vLogEvent.obj == null || !(vLogEvent.obj instanceof JSONObject)) {
                return;
            }
            JSONObject aliveData = (JSONObject) vLogEvent.obj;
            VlogAliveManager.getInstance().notifyServerAlive(aliveData);
        } else if (vLogEvent.type == 8) {
            VlogAliveManager.getInstance().showRetryAliveAuthDialog(getActivity());
        } else if (vLogEvent.type == 9) {
            checkNetworkAndPublish();
        } else if (vLogEvent.type == 10) {
            VlogAliveManager.getInstance().showAskAliveAuthDialog(getActivity());
        } else if (vLogEvent.type == 1000) {
            // Opens the "SelectUsers" page with the local video path and title, then dismisses the
            // loading dialog and finishes with RESULT_OK. The JSON keeps whatever was added before
            // a JSONException.
            VLogPostManagerData data = (VLogPostManagerData) vLogEvent.obj;
            JSONObject rn = new JSONObject();
            JSONObject style = new JSONObject();
            JSONObject params = new JSONObject();
            try {
                style.put("from", "light-content");
                style.put("to", "dark-content");
                rn.put("page", "SelectUsers");
                params.put("barStyle", style);
                params.put("creationPath", data.getLocalVideoPath());
                params.put("videoName", data.getTitle());
                rn.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainApplication.getInstance().reactModule.navigator.startPage(rn.toString());
            dismissLoadingDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onIndexChanged(int index, int subIndex) {

    }

    @Override
    public void onLoop() {

    }

    @Override
    public void onRepeatIndexLoop(int index) {

    }

    @Override
    public void onRepeatIndexEnd(int index) {

    }

    /**
     * At the end of playback the controls go back to zero with the play icon and the editor is
     * reset; pressing play restarts from the beginning.
     */
    @Override
    public void onPlayEnd() {
        playbackController.resetControls();
        editManager.reset();
    }

    private void onEditorPrepared() {

    }

    /**
     * Binds the controller layout: play/pause, mute toggle, a display-only bar and a draggable
     * bar, both set to 0–100 by updatePlayProgress, plus current and total time labels.
     */
    private class PlaybackController {
        private View controllerView;
        private ImageView playPauseButton;
        private ImageView audioButton;
        private SeekBar autoPlaySeekBar;
        private TextView currentTimeText;
        private TextView totalDurationText;
        private SeekBar currentSeekBar;
        private VlogEditManager editManager;
        /**
         * Formatting milliseconds as a date in UTC shows them as elapsed time, for example 75000
         * as "01:15"; with minutes only, anything past an hour wraps.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        private boolean wasPlayingBeforeSeek = false;
        private boolean isTracking = false;

        public PlaybackController(View parent, VlogEditManager editor) {
            editManager = editor;
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            controllerView = parent.findViewById(R.id.auto_hide_controller);
            autoPlaySeekBar = (SeekBar) parent.findViewById(R.id.auto_play_seekbar);
            playPauseButton = (ImageView) parent.findViewById(R.id.btn_pause_and_play);
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing stops the progress loop; playing restarts it and arms the 3 s
                    // auto-hide.
                    if (PublishActivity.this.editManager.isPlaying()) {
                        PublishActivity.this.editManager.pause();
                        playPauseButton.setImageResource(R.drawable.icon_preview_play);
                        if (playbackHandler != null) {
                            playbackHandler.removeMessages(1);
                        }
                    } else {
                        PublishActivity.this.editManager.start();
                        playPauseButton.setImageResource(R.drawable.icon_preview_pause);
                        if (playbackHandler != null) {
                            playbackHandler.removeMessages(1);
                            playbackHandler.sendEmptyMessage(1);
                            playbackHandler.removeMessages(2);
                            playbackHandler.sendEmptyMessageDelayed(2, PLAY_CONTROLLER_HIDE_DELAY);
                        }
                    }
                }
            });
            audioButton = (ImageView) parent.findViewById(R.id.btn_audio);
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the editor's mute flag and the icon; the preview starts muted from
                    // the prepared callback.
                    if (editManager.isMute()) {
                        editManager.setMute(false);
                        audioButton.setImageResource(R.drawable.icon_unmute);
                    } else {
                        editManager.setMute(true);
                        audioButton.setImageResource(R.drawable.icon_mute);
                    }
                }
            });
            currentTimeText = (TextView) parent.findViewById(R.id.tv_current_time);
            currentSeekBar = (SeekBar) parent.findViewById(R.id.sb_current_seekBar);
            currentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (editManager == null) {
                            return;
                        }
                        int max = seekBar.getMax();
                        long totalTime = editManager.getDuration();
                        long currentTime = (long) (totalTime * (progress * 1.0f / max));
                        if (currentTime <= totalTime) {
                            seekTo(currentTime);
                            syncProgress();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isTracking = true;
                    if (editManager == null) {
                        return;
                    }
                    wasPlayingBeforeSeek = editManager.isPlaying();
                    pausePlayback();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isTracking = false;
                    if (editManager == null) {
                        return;
                    }
                    int max = seekBar.getMax();
                    long totalTime = editManager.getDuration();
                    long currentTime = (long) (totalTime * (seekBar.getProgress() * 1.0f / max));
                    //拖到末尾时往回退一点，避免越界
                    if (currentTime < totalTime) {
                        seekTo(currentTime);
                        syncProgress();
                    } else {
                        seekTo(currentTime - 10);
                        syncProgress();
                    }
                    if (wasPlayingBeforeSeek) {
                        resumePlayback();
                    }
                }
            });
            totalDurationText = (TextView) parent.findViewById(R.id.tv_total_duration);
        }

        public void updateCurrentTime(long value) {
            currentTimeText.setText(timeFormat.format(Long.valueOf(value)));
        }

        public void updateTotalTime(long value) {
            totalDurationText.setText(timeFormat.format(Long.valueOf(value)));
        }

        private void hideController() {
            controllerView.setVisibility(View.GONE);
        }

        private void showController() {
            controllerView.setVisibility(View.VISIBLE);
        }

        private void seekTo(long time) {
            if (editManager != null) {
                editManager.seek(time);
            }
        }

        public void pausePlayback() {
            if (editManager != null) {
                editManager.pause();
            }
            if (playbackHandler != null) {
                playbackHandler.removeMessages(1);
            }
        }

        public void resumePlayback() {
            if (editManager != null) {
                editManager.start();
            }
            if (playbackHandler != null) {
                playbackHandler.removeMessages(1);
                playbackHandler.sendEmptyMessage(1);
            }
        }

        /**
         * Refreshes both bars and the time label from the editor's current time at once instead of
         * waiting for the next 200 ms tick.
         */
        private void syncProgress() {
            updatePlayProgress();
        }

        public void resetControls() {
            autoPlaySeekBar.setProgress(0);
            currentSeekBar.setProgress(0);
            playPauseButton.setImageResource(R.drawable.icon_preview_play);
        }
    }

    /**
     * Converts the playhead to a 0–100 percentage, for example 4500 of 18000 giving 25. Values
     * outside that range, such as from a zero duration, leave the bars and label unchanged.
     */
    private void updatePlayProgress() {
        long currentTime = editManager.getCurrentPlayTime();
        int progress = (int) ((float) currentTime / editManager.getDuration() * 100);
        if (progress < 0 || progress > 100) {
            return;
        }
        playbackController.autoPlaySeekBar.setProgress(progress);
        playbackController.currentSeekBar.setProgress(progress);
        playbackController.updateCurrentTime(currentTime);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed page alive; onDestroy
     * clears its queue.
     */
    private static class PublishHandler extends Handler {
        private WeakReference<PublishActivity> activityRef;

        public PublishHandler(PublishActivity activity) {
            this.activityRef = new WeakReference<PublishActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            switch (msg.what) {
                // Message 1 updates progress and queues itself again every 200 ms until removed,
                // even once the activity can no longer be reached.
                case 1:
                    if (activity != null) {
                        activity.updatePlayProgress();
                    }
                    sendEmptyMessageDelayed(1, 200);
                    break;
                case 2:
                    // Message 2 hides the controls only while playing, so a paused video keeps
                    // them visible.
                    if (activity != null && activity.editManager.isPlaying()) {
                        activity.playbackController.hideController();
                    }
                    break;
                case 3:
                    if (activity != null) {
                        activity.playbackController.showController();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 当前无WIFI连接弹窗
     */
    public class NetStateDialog extends AlertDialog {
        /**
         * Dialog shown when the network type is not 1; cancel only closes it, and upload publishes
         * with the full network check.
         */
        private View cancelButton;
        private View uploadButton;

        public NetStateDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Layout and button binding failures are swallowed, leaving the dialog shown without
            // working buttons.
            try {
                setContentView(R.layout.layout_dialog_net_state);
                setCanceledOnTouchOutside(true);
                bindButtons();
            } catch (Exception e) {
            }
        }


        private void bindButtons() {
            cancelButton = findViewById(R.id.net_state_dialog_cancel);
            uploadButton = findViewById(R.id.net_state_dialog_upload);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetStateDialog.this.dismiss();
                }
            });
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishVideo(false);
                    NetStateDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Caps the title by SBC length and switches its text size between 16 and 14 sp by width; the
     * watcher removes itself while editing so setText does not re-enter it.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        // 限制 title 最大字符数
        private int maxLength = 30;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.d("TextChanged", "---->beforeTextChanged : start = " + start
                    + " count = " + count + " after = " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            selectionStart = titleEditText.getSelectionStart();
            selectionEnd = titleEditText.getSelectionEnd();
            titleEditText.removeTextChangedListener(titleWatcher);
            if (!TextUtils.isEmpty(titleEditText.getText())) {
                titleEditText.getText().toString().trim();
                // Each pass deletes from one character before the selection start to the selection
                // end, then moves both back one, until the length fits or the caret reaches the
                // start.
                while (PostVLogManager.getSBCLength(editable.toString()) > maxLength && selectionStart - 1 >= 0 && selectionEnd >= 0) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                    LogUtils.d("TextChanged", "editStart = " + selectionStart + " editEnd = " + selectionEnd);
                }
            }
            // Writing the trimmed text back and restoring the caret must happen before the
            // listener is re-added, or the change would trigger this method again.
            titleEditText.setText(editable);
            if (selectionStart >= 0) {
                titleEditText.setSelection(selectionStart);
            }
            titleEditText.addTextChangedListener(titleWatcher);
            //标题动态变大变小
            if (measurePaint == null) {
                measurePaint = new TextPaint();
                measurePaint.setTextSize(UIUtils.sp2px(getResources(), 16));
            }
            // Text narrower than the usable width stays at 16 sp; anything as wide or wider drops
            // to 14 sp, measured with the 16 sp paint.
            float titleWidth = measurePaint.measureText(editable.toString());
            if (titleWidth < editTextWidth) {
                titleEditText.setTextSize(16);
            } else if (titleWidth >= editTextWidth) {
                titleEditText.setTextSize(14);
            }
            PostVLogManager.getSBCLength(editable.toString());

        }
    };

    /**
     * Shows the title cursor only while the soft keyboard is visible.
     */
    private void bindSoftKeyboardListener() {
        SoftKeyBoardListener.setListener(getActivity(),
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                        titleEditText.setCursorVisible(true);
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        titleEditText.setCursorVisible(false);

                    }
                });
    }

    /**
     * 按下时若点在输入框之外，收起软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each press the keyboard is hidden when focus is in an EditText and the touch lies
        // outside it; the event is always passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns false unless the focused view is an EditText, then compares the touch with the
     * view's window rectangle.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v == null || !(v instanceof EditText)) {
            return false;
        }
        int[] l = {0, 0};
        v.getLocationInWindow(l);
        int left = l[0],
                top = l[1],
                bottom = top + v.getHeight(),
                right = left + v.getWidth();
        // The comparisons are strict, so a touch exactly on an edge counts as outside and closes
        // the keyboard.
        boolean isXChanged = event.getX() > left && event.getX() < right;
        boolean isYChanged = event.getY() > top && event.getY() < bottom;
        return !(isXChanged && isYChanged);
    }

    /**
     * Hides the soft keyboard
     */
    private void hideKeyboard(IBinder token) {
        // A null token, from a view no longer attached, is ignored.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @param postManagerData 上传管理器data
     * @param loadBeforeInit  是否异步保存草稿
     */
    private void saveDraft(VLogPostManagerData postManagerData, boolean loadBeforeInit, boolean showToast) {
        // A logged-out user gets the login page and the toast is suppressed, but the draft is
        // still written below without a user id.
        if (!UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            if (UgcSdk.getInstance().getUgcSdkCallback() != null) {
                VlogReportManager.doOtherKeyReport("display", "vlog_draft_login_pop", mPageTab, mPageTag, null, mPagePreTab, mPagePreTag, null, null);
                UgcSdk.getInstance().getUgcSdkCallback().toLogin(this, 5);
            } else {
                MToast.showToastMessage(R.string.ugc_need_to_login_message);
            }
            showToast = false;
        }
        DraftBoxManager.DraftSaveBean saveBean = DraftBoxManager.getInstance().getDraftSaveBean();
        //设置上传bean
        if (saveBean.mDraftPublishBean == null) {
            saveBean.mDraftPublishBean = new DraftBoxManager.DraftPublishBean();
        }
        saveBean.mDraftPublishBean.mTitle = titleEditText.getText().toString();
        //草稿箱中记录的
        if (!TextUtils.isEmpty(this.coverPath)) {
            String oldPath = saveBean.mDraftPublishBean.mCoverPath;
            saveBean.mDraftPublishBean.mCoverPath = this.coverPath;
            if (!TextUtils.isEmpty(oldPath) && !TextUtils.equals(oldPath, this.coverPath)) {
                deleteCoverCache(oldPath);
            }
        }
        if (postManagerData != null) {
            saveBean.mDraftPublishBean.mPublishData = postManagerData;
        }
        if (UgcSdk.getInstance().getUgcSdkCallback().isLogin()) {
            String userId = getLoginUserId();
            saveBean.mDraftPublishBean.mUserID = userId;
        }
        saveBean.mDraftExtraBean.isShowToast = showToast;
        // The draft-button path saves asynchronously; publishVideo saves synchronously so the
        // draft exists before postVLog runs.
        if (loadBeforeInit) {
            DraftBoxManager.getInstance().asynGenerateAndSaveVLogDraftBean();
        } else {
            DraftBoxManager.getInstance().generateAndSaveVLogDraftBean(true);
        }
    }

    /**
     * Returns "" when the SDK has no callback set.
     */
    public String getLoginUserId() {
        UgcSdkCallback ugcSdkCallback = UgcSdk.getInstance().getUgcSdkCallback();
        if (ugcSdkCallback != null) {
            return ugcSdkCallback.getUserId();
        }
        return "";
    }
}
