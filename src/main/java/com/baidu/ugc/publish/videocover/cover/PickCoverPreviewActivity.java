/*
 * Lets the user pick a cover for a multi-segment video, either by scrubbing to a frame or by
 * choosing and cropping a local image. The launch extras carry JSON for the media segments,
 * filters, subtitle units and subtitle config. getIntentData parses that JSON, and initView then
 * builds the preview: a VlogEditManager feeds a GLMediaPreviewView through a
 * MultiMediaDataSourceViewAdapter, and a VideoShaft scrubber seeks the player as it scrolls.
 * mCurrentSeek is the shared position, set from the intent, the scrubber, onPause and capture, and
 * replayed on resume. Saving captures the current frame on the GL thread, writes it as a JPEG on a
 * worker thread, and returns the path and seek through setResult.
 */
package com.baidu.ugc.publish.videocover.cover;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.minivideo.effect.core.a.g;
import com.baidu.minivideo.effect.core.a.j;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.editsubtitle.SubtitleHelper;
import com.baidu.ugc.editvideo.record.preview.GLMediaPreviewView;
import com.baidu.ugc.editvideo.record.processor.AEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;
import com.baidu.ugc.editvideo.record.source.OnMultiMediaCaptureListener;
import com.baidu.ugc.editvideo.record.source.multimedia.IMultiMediaPreparedListener;
import com.baidu.ugc.editvideo.record.source.multimedia.MultiMediaStateEventListener;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleConfig;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.publish.imagepicker.ImageItem;
import com.baidu.ugc.publish.imagepicker.VLogImageGridActivity;
import com.baidu.ugc.publish.imagepicker.clipimage.ClipImageActivity;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.utils.DeviceUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickCoverPreviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        SubtitleHelper.SubtitleCallBack, MultiMediaStateEventListener{

    private static final int CFG_POS_INTERVAL_MS = 20;

    /**
     * Request code for the plain "upload locally" picker flow, handled in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 105;

    /**
     * Request code for the picker flow that sets mIsFromEdit, so a cancelled crop reopens the
     * picker instead of staying here.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_FOR_EDIT = 106;

    /**
     * Result extra holding the cover file path, for both a captured frame and a cropped image.
     */
    public static final String PARAM_PATH = "paramPath";

    private static final int VIDEO_PROGRESS_UPDATE = 1;

    /**
     * Extra for the frame position, read at launch and returned with a captured cover, in whatever
     * units VlogEditManager.seek and getCurrentPlayTime use.
     */
    public static final String VIDEO_FRAME_SEEK = "paramSeek";
    public static final String PARAM_MULTIMEDIA_JSONSTR = "paramMultimediaStr";
    public static final String PARAM_FILTER_ITEM_JSONSTR = "paramFilterItemStr";
    public static final String PARAM_SUBTITLEUNITS_JSONSTR = "paramSubtitleUnitsJsonStr";
    public static final String PARAM_SUBTITLCONFIG_JSONSTR = "paramSubtitleConfigJsonStr";
    public static final String PARAM_EXT_PARAMS = "paramExtParams";
    private final long DEFAULT_SEEK =0L;
    /**
     * Position the preview returns to; it is updated by the scrubber, onPause and save, and is
     * read by onResume and the prepared listener.
     */
    private long mCurrentSeek = 0L;
    /**
     * Time of the last accepted click, for the 1500 ms debounce in onClick.
     */
    private long mLastClickTime;
    private List<IEffectProcessor> effectProcessors;
    private AEffectProcessor mAEffectProcessor;
    private String mMultiMediaDatasJsonStr;

    private ImageView mBtnBack;
    private TextView mSaveBtn;
    private GLMediaPreviewView mVideoView;
    private TextView mLocalUpload;
    private VideoShaft mVideoShaft;
    private FrameLayout mVideoContainer;

    private VlogEditManager mVlogEditManager;

    private MultiMediaDataSourceViewAdapter mMultiMediaDataSourceViewAdapter;

    private SubTitleConfig mSubtitleConfig;
    private List<SubTitleUnit> mSubtitleDataList;
    private List<MultiMediaData> mMultiMediaDatas;

    /**
     * Starts as an empty list, so a missing filter extra means no filters are applied rather than
     * a null list.
     */
    private List<FilterItem> mFilterItemList =new ArrayList<>();

    private String mSubtitleUnitsJsonStr;
    private String mSubtitleConfigJsonStr;
    private String mFilterItemJsonStr;
    /**
     * Each optional extra is added only when present: a negative seek or an empty JSON string
     * leaves it out, and the receiver falls back to DEFAULT_SEEK 0 or null fields. The cover path
     * comes back to the caller's onActivityResult under requestCode.
     */
    public static void launchActivityForResult(Activity activity, long videoFrameSeek, String multiMediaDatas, String filterItems,String subtitleUnits,String subtitleConfig,
                                               String pretab, int requestCode) {

        Intent intent = new Intent(activity, PickCoverPreviewActivity.class);
        intent.putExtra("pretab", pretab);
        if (videoFrameSeek >= 0) {
            intent.putExtra(VIDEO_FRAME_SEEK, videoFrameSeek);
        }
        if (!TextUtils.isEmpty(multiMediaDatas)){
            intent.putExtra(PARAM_MULTIMEDIA_JSONSTR,multiMediaDatas);
        }
        if (!TextUtils.isEmpty(filterItems)){
            intent.putExtra(PARAM_FILTER_ITEM_JSONSTR,filterItems);
        }
        if (!TextUtils.isEmpty(subtitleUnits)){
            intent.putExtra(PARAM_SUBTITLEUNITS_JSONSTR,subtitleUnits);
        }
        if (!TextUtils.isEmpty(subtitleConfig)){
            intent.putExtra(PARAM_SUBTITLCONFIG_JSONSTR,subtitleConfig);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean setTintEnabled() {
        // The status bar is tinted only on screens with a notch.
        return DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext());
    }

    @Override
    protected int setTintColorId() {
        return R.color.ugc_capture_black;
    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout or any field is set up.
        if (!UgcSdk.getInstance().isInitialized()) {
            // UgcSdk 没有初始化成功，不该启动到这里，直接退出
            finish();
            return;
        }
        // Page tab sent with click reports and passed on to the picker and the crop screen.
        mPageTab = "vlog_edit_cover";
        setContentView(R.layout.activity_pick_cover_preview);
        applyTint();
        // getIntentData must run before initView, because initView reads the parsed segment list
        // and finishes when it is empty.
        getIntentData();
        initView();
    }

    @Override
    protected void onFindView() {
        // Only layout views are bound here; mVideoShaft is created in code by getVideoStaft.
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mSaveBtn = (TextView) findViewById(R.id.ugc_pick_cover_save);
        mVideoView = (GLMediaPreviewView) findViewById(R.id.video_view);
        mLocalUpload = (TextView) findViewById(R.id.creator_platform_album_upload);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);

    }

    @Override
    protected void onBindListener() {
        mBtnBack.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mLocalUpload.setOnClickListener(this);
    }

    /**
     * Each Gson parse runs only for a non-empty string, so an absent extra leaves its field null
     * (or the empty filter list). The TypeToken supplies the generic list type that Gson needs to
     * build typed elements.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentSeek = intent.getLongExtra(VIDEO_FRAME_SEEK, DEFAULT_SEEK);
            mMultiMediaDatasJsonStr = intent.getStringExtra(PARAM_MULTIMEDIA_JSONSTR);
            mFilterItemJsonStr = intent.getStringExtra(PARAM_FILTER_ITEM_JSONSTR);
            mSubtitleUnitsJsonStr = intent.getStringExtra(PARAM_SUBTITLEUNITS_JSONSTR);
            mSubtitleConfigJsonStr = intent.getStringExtra(PARAM_SUBTITLCONFIG_JSONSTR);

            if (!TextUtils.isEmpty(mMultiMediaDatasJsonStr)){
                mMultiMediaDatas = new Gson().fromJson(mMultiMediaDatasJsonStr ,new TypeToken<List<MultiMediaData>>() {}.getType());
            }
            if (!TextUtils.isEmpty(mFilterItemJsonStr)) {
                mFilterItemList = new Gson().fromJson(mFilterItemJsonStr, new TypeToken<ArrayList<FilterItem>>() {
                }.getType());
            }
            if (!TextUtils.isEmpty(mSubtitleUnitsJsonStr)){
                mSubtitleDataList =  new Gson().fromJson(mSubtitleUnitsJsonStr,new TypeToken<List<SubTitleUnit>>(){}.getType());
            }
            if (!TextUtils.isEmpty(mSubtitleConfigJsonStr)){
                mSubtitleConfig = new Gson().fromJson(mSubtitleConfigJsonStr,new TypeToken<SubTitleConfig>(){}.getType());

            }
        }
    }

    @Override
    public void onPlayEnd() {

    }
    private void initView() {
        initVideoView();
        initVideoShaft();
        initMultiMediaVideoView();
    }
    /**
     * Sets a 16:9 height from the layout width, e.g. width 1080 gives 1080*9/16 = 607.5, cast to
     * 607; onApplyData later resizes from the window width.
     */
    private void initVideoView() {
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        params.height = (int) (params.width * 1.0f * 9 / 16);
        mVideoView.setLayoutParams(params);
    }

    /**
     * getVideoStaft detaches the scrubber from any earlier parent, so this addView does not hit an
     * already-parented view.
     */
    private void initVideoShaft() {
        VideoShaft videoStaft = getVideoStaft();
        mVideoContainer.addView(videoStaft);

    }
    private void initMultiMediaVideoView() {
        mVideoView.setZOrderMediaOverlay(true);
        // With no segments there is nothing to preview, so the screen closes.
        if (null == mMultiMediaDatas || mMultiMediaDatas.size() == 0) {
            finish();
            return;
        }

        mMultiMediaDataSourceViewAdapter = new MultiMediaDataSourceViewAdapter();

        // The adapter and the manager are wired both ways: the manager gets the adapter's
        // run-on-draw list and the adapter uses the manager as its data source. Only then is the
        // adapter handed to the view.
        mVlogEditManager = new VlogEditManager(mMultiMediaDataSourceViewAdapter);
        mVlogEditManager.setRunOnDrawList(mMultiMediaDataSourceViewAdapter.getRunOnDrawList());
        mMultiMediaDataSourceViewAdapter.setIMultiMediaDataSource(mVlogEditManager);
        mVideoView.setMultiMediaDataSourceViewAdapter(mMultiMediaDataSourceViewAdapter);
        mVlogEditManager.setMultiMediaData(mMultiMediaDatas);
        mVlogEditManager.setSubtitle(mSubtitleDataList);
        mVlogEditManager.setSubtitleConfig(mSubtitleConfig);

        mVlogEditManager.setMultiMediaStateEventListener(this);
        // A single effect processor is loaded with the manager's shader config and tracks and then
        // handed to the view.
        effectProcessors = new ArrayList<>();
        mAEffectProcessor = new AEffectProcessor();
        effectProcessors.add(mAEffectProcessor);
        mAEffectProcessor.changeEffect(mVlogEditManager.getShaderConfigMap(),mVlogEditManager.getUpdateMediaTracks());
        mVideoView.setEffectProcessor(effectProcessors);

        // For each segment that has a filterId, the first FilterItem whose param equals it
        // supplies the LUT, and break stops the search at that match. E.g. segment 2 with filterId
        // "f1" against items with params [f0, f1] calls setFilter(2, LUT of the second item).
        if ((mMultiMediaDatas !=null && mMultiMediaDatas.size() != 0) && mVlogEditManager != null && mFilterItemList != null && mFilterItemList.size()!=0) {
            for (int i = 0; i < mMultiMediaDatas.size(); i++) {
                MultiMediaData dataSource = mMultiMediaDatas.get(i);

                if (dataSource != null && !TextUtils.isEmpty(dataSource.filterId)) {
                    for (FilterItem item : mFilterItemList) {
                        if (item != null && item.filter != null && dataSource.filterId.equals(item.param)) {
                            mVlogEditManager.setFilter(i,parseFilterLutPath(item.filter.b()));
                            break;
                        }
                    }
                }

            }
        }
            // Once the media is ready, the player jumps to the saved position and the scrubber is
            // moved to match.
            mVlogEditManager.setPreparedListener(new IMultiMediaPreparedListener() {
            @Override
            public void onPrepared() {
                mVlogEditManager.seek(mCurrentSeek);
                doCheckVideoProgress();
            }
        });
    }

    @Override
    public void onLoop() {

    }

    @Override
    public void onFail(String string) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
    }

    @Override
    protected void onApplyData() {
        mPageTab = "vlog_edit_cover";
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();

        // Full window width with a 16:9 height, e.g. 1080 wide gives 607 high;
        // onConfigurationChanged repeats this.
        params.height = UIUtils.getWindowWidth(this) * 9 / 16;
        params.width = UIUtils.getWindowWidth(this);
        mVideoView.setLayoutParams(params);

    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;

        }
        // Any click within 1500 ms of the last accepted one is dropped, across all buttons. A
        // click on the video view passes the debounce but matches no branch.
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastClickTime < 1500) {
            return;
        }
        mLastClickTime = nowTime;
        if (v == mBtnBack) {
            finish();

        } else if (v == mLocalUpload) {
            localUploadClick();
        } else if (v == mSaveBtn) {
            saveClick();
        }
    }



    @Override
    public void onIndexChanged(int previousIndex, int currentIndex) {

    }

    /**
     * Lazily builds the scrubber: it registers for screen-resize callbacks, builds the frame strip
     * from the segments, and maps scroll positions to seeks. Later calls return the same instance.
     */
    public VideoShaft getVideoStaft() {
        if (mVideoShaft == null) {
            mVideoShaft = new VideoShaft(this);
            addOnScreenResizeListener(mVideoShaft);
            if (mMultiMediaDatas != null){
                mVideoShaft.generateVideoFrameShaft(mMultiMediaDatas);
            }
            mVideoShaft.setOnVideoShaftListener(new VideoShaft.OnVideoShaftListener() {
                @Override
                public void scrollProgress(float relativelyPosition) {
                    if (mVlogEditManager != null) {
                        // The relative position (0 to 1) is scaled by the total duration, e.g.
                        // 0.25 of 30000 gives a seek of 7500.
                        mCurrentSeek = (long) (mVlogEditManager.getDuration() * relativelyPosition);
                        mVlogEditManager.seek(mCurrentSeek);
                    }
                }

                @Override
                public void addMultiMedia(int selectIndex) {

                }

                @Override
                public void changeStartEndTime(int currentInde, long startTimeUS, long endTimeUS) {
                    // Forwards a segment's new start and end, in microseconds, to the manager by
                    // segment index.
                    mVlogEditManager.rangeSegmentScope(currentInde, startTimeUS, endTimeUS);
                }
            });
        }
        // Removes the view from its old parent so the caller can add it again.
        if (mVideoShaft.getParent() != null) {
            ((ViewGroup) mVideoShaft.getParent()).removeView(mVideoShaft);
        }
        return mVideoShaft;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSuccess(List<SubTitleUnit> subtitleData) {
        if (ListUtils.isEmpty(subtitleData)) {
            // 未配置标题
            return;
        }
    }
    /**
     * Crops to a 16:9 aspect into a new "cropped<millis>.jpg" in the cover cache directory. The
     * result returns through request code 6709.
     */
    private void cropImage(String imagePath) {
        Uri destinationUri = Uri.fromFile(new File(FileUtils.getVideoCoverCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg"));
        ClipImageActivity.prepare().aspectX(16).aspectY(9).inputPath(imagePath).outputPath(destinationUri.toString())
                .startForResult(getActivity(), mPageTab, 6709);
    }

    /**
     * The request code decides which onActivityResult branch handles the picked image.
     */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(this, VLogImageGridActivity.class);
        intent.putExtra("pretab", mPageTab);
        startActivityForResult(intent, requestCode);
    }

    private void localUploadClick() {
        VlogReportManager.doClickReport("upload_locally", mPageTab, "", null, null, null, "",
                null);
        pickImage(REQUEST_CODE_PICK_IMAGE);
    }

    private void saveClick() {
        VlogReportManager.doClickReport("finish", mPageTab, "", null, null, null, "", null);
        save();
    }

    @Override
    public void onRepeatIndexEnd(int repeatIndex) {

    }

    @Override
    public void onRepeatIndexLoop(int repeatIndex) {

    }

    /**
     * Set only by the edit-pick flow; it makes a cancelled crop reopen the picker.
     */
    boolean mIsFromEdit = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1004 is the one this screen accepts from the picker. Only a list of exactly
        // one image moves on to cropping, and any other count does nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == 1004) {
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && images.size() == 1) {
                        String imagePath = images.get(0).path;
                        cropImage(imagePath);
                    }
                } else {
                    MToast.showToastMessage("没有数据", 0);
                }
            }

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FOR_EDIT) {
            if (resultCode == 1004) {
                if (data != null) {
                    List<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && images.size() == 1) {
                        String imagePath = images.get(0).path;
                        mIsFromEdit = true;
                        cropImage(imagePath);
                    }
                } else {
                    MToast.showToastMessage("没有数据", 0);
                }
            } else {
                // In the edit-pick flow, any result other than 1004 closes this screen too.
                finish();
            }

        } else if (requestCode == 6709) {
            // A successful crop returns its path and the crop screen's extParams, and the screen
            // finishes even when no URI came back. A cancelled crop reopens the picker only in the
            // edit-pick flow; otherwise the user stays on the preview.
            if (resultCode == RESULT_OK) {
                final Uri resultUri = data.getData();
                if (null != resultUri) {
                    String path = resultUri.getPath();
                    String extParams = data.getStringExtra("extParams");
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_PATH, path);
                    intent.putExtra(PARAM_EXT_PARAMS, extParams);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if (mIsFromEdit) {
                pickImage(REQUEST_CODE_PICK_IMAGE_FOR_EDIT);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the view before the manager, then seeks back to the position saved in onPause
        // and syncs the scrubber.
        mVideoView.onResume();
        if (null != mVlogEditManager) {
            mVlogEditManager.onResume();
            mVlogEditManager.seek(mCurrentSeek);
        }

        doCheckVideoProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mVlogEditManager) {
            // The play time is read before pausing, so onResume can return to the same frame.
            mCurrentSeek = mVlogEditManager.getCurrentPlayTime();
            mVlogEditManager.onPause();
        }

        if (mVideoView != null) {
            mVideoView.onPause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pauses playback only if it is still running.
        if (null != mVlogEditManager && mVlogEditManager.isPlaying()) {
            mVlogEditManager.pause();
        }

        if (null != mVideoView) {
            mVideoView.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mVlogEditManager != null) {
            mVlogEditManager.onDestroy();
        }
        if (mVideoView != null) {
            mVideoView.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the 16:9 size from the new window width and then re-syncs the scrubber, whose
        // layout may have changed.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        params.height = UIUtils.getWindowWidth(this) * 9 / 16;
        params.width = UIUtils.getWindowWidth(this);
        mVideoView.setLayoutParams(params);
        doCheckVideoProgress();
    }


    /**
     * With no player or view there is nothing to capture, so the user gets a failure toast and the
     * screen closes.
     */
    private void save() {
        if (mVlogEditManager == null || mVideoView == null) {
            MToast.showToastMessage(getString(R.string.video_cover_failed));
            finish();
            return;
        }
        // Capture runs inside queueEvent on the view's GL thread. It grabs the current segment at
        // the current play time, sized to the view.
        mVideoView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mCurrentSeek = mVlogEditManager.getCurrentPlayTime();

            try {
                    mVlogEditManager.captureVideoCover(mVlogEditManager.getCurrentIndex(),mCurrentSeek, mVideoView.getWidth(), mVideoView.getHeight(), new OnMultiMediaCaptureListener() {
                        @Override
                        public void onCapture(Bitmap bitmap) {
                            saveBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are posted to the main thread, because the toast and finish must
                    // not run on the GL thread.
                    SafeHandler.getInst().post(new Runnable() {
                        @Override
                        public void run() {
                            MToast.showToastMessage(getString(R.string.video_cover_failed));
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the captured frame off the main thread, then returns the file path and seek position
     * from the UI thread and finishes.
     */
    private void saveBitmap(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String filename = System.currentTimeMillis() + ".jpg";
                final String picPath = new File(FileUtils.getVideoCoverCacheDir(), filename).getPath();
                // The cache directory is emptied before the new file is written, so earlier covers
                // and crops stored there are removed and only this JPEG (quality 100) remains.
                FileUtils.deleteAllFiles(FileUtils.getVideoCoverCacheDir());
                FileUtils.saveBitmap(bitmap, picPath, 100);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra(PARAM_PATH, picPath);
                        intent.putExtra(VIDEO_FRAME_SEEK, mCurrentSeek);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }).start();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    /**
     * Reads filter_config.json inside the filter directory and takes source_file from the first
     * pass of the first group's mix_target. The name is appended by plain concatenation, e.g.
     * "dir/" + "lut.png" gives "dir/lut.png". It returns "" when the file is empty or a key is
     * missing, and also when parsing throws, since the exception is caught.
     */
    private String parseFilterLutPath(String filterLutPath) {
        String configPath = new File(filterLutPath, "filter_config.json").getAbsolutePath();
        String text = com.baidu.ugc.utils.FileUtils.readText(new File(configPath));
        if (null != text && text.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                JSONArray groups = jsonObject.optJSONArray("filter_group_set");
                if (null != groups && groups.length() > 0) {
                    JSONObject group = groups.optJSONObject(0);
                    if (null != group) {
                        JSONObject mixTarget = group.optJSONObject("mix_target");
                        if (null != mixTarget) {
                            JSONArray passList = mixTarget.optJSONArray("pass_list");
                            if (null != passList && passList.length() > 0) {
                                JSONObject object = passList.getJSONObject(0);
                                String lutName = object.optString("source_file");
                                return filterLutPath + lutName;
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
     * Does nothing until both the scrubber and the player exist.
     */
    private void doCheckVideoProgress() {
        if (null == mVideoShaft || null == mVlogEditManager) {
            return;
        }
        long duration = mVlogEditManager.getDuration();
        // Fraction of the total duration, clamped to 0..1; e.g. seek 45000 of 30000 gives 1.5,
        // clamped to 1.
        float percent = (float) mCurrentSeek * 1.0f / duration;
        percent = Math.min(1, Math.max(percent, 0));
        mVideoShaft.setCurrentRelativelyPosition(percent);
    }
    /**
     * Returns field b of the manager's first updated track, or null when there is no manager or no
     * track.
     */
    public List<j> getMediaTransitions() {
       if (mVlogEditManager != null){
           List<g> multiMediaTracks = mVlogEditManager.getUpdateMediaTracks();
           if (multiMediaTracks != null && multiMediaTracks.size() > 0){
               return multiMediaTracks.get(0).b;
           }
       }
        return null;
    }
}
