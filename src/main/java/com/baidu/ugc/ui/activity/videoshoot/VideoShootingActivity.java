/*
 * Runs the video shooting screen together with the local media picker, and hands the result either
 * to the video editor or to a caller's callback. Launching puts a "data_key" bundle, a shoot type
 * and an entry source into the intent. onCreate then calls init(), which parses those extras into
 * a VideoShootDataHolder, picks a record module by shoot type, binds views and listeners, and
 * chooses between the camera flow and the picker flow based on the entry source. The camera flow
 * checks permissions, then calls initShoot and startAr. startAr goes ahead only when mPermissioned
 * and mResumed are both true, so whichever of "permission granted" and onResume happens last
 * starts loadData. loadData creates the RecordManager once, loads its data, posts the result
 * through MainHandler and fades out the camera cover. The static listener, mArType and the LAST_*
 * beauty levels are shared across instances.
 */
package com.baidu.ugc.ui.activity.videoshoot;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.baidu.ar.DuMixErrorType;
import com.baidu.minivideo.ar.effect.StickerEffect;
import com.baidu.minivideo.ar.ArConfig;
import com.baidu.ar.DuMixCallback;
import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.aiphoto.AlbumDataManager;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.custom.CustomEffectItem;
import com.baidu.ugc.ar.duar.DuSoFileModel;
import com.baidu.ugc.ar.duar.DuStickerDataManager;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.bean.LocalAlbumInfo;
import com.baidu.ugc.bean.TemplateBean;
import com.baidu.ugc.broadcast.HeadSetReceiver;
import com.baidu.ugc.camera.AspectGLSurfaceView;
import com.baidu.ugc.camera.CameraManager;
import com.baidu.ugc.event.VLogEvents;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.util.AlbumMVLogger;
import com.baidu.ugc.network.HttpManager;
import com.baidu.ugc.previeweditor.bean.PreviewEditorData;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.record.RecordManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.dialog.AIAlbumLoadingDialog;
import com.baidu.ugc.ui.dialog.ARStickerDialog;
import com.baidu.ugc.ui.dialog.BeautifulAndFilterDialog;
import com.baidu.ugc.ui.dialog.CameraRotationSwitchDialog;
import com.baidu.ugc.ui.dialog.SchemaLoadingDialog;
import com.baidu.ugc.ui.dialog.VideoOrientationChooseDialog;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.ui.mediapicker.VideoImageSelectView;
import com.baidu.ugc.ui.module.CommonCheckedDialog;
import com.baidu.ugc.ui.module.HeadBarView;
import com.baidu.ugc.ui.module.shoot.ShootRecordModule;
import com.baidu.ugc.ui.module.shoot.VideoChorusShootRecordModule;
import com.baidu.ugc.ui.module.shoot.VideoShootingRecordModule;
import com.baidu.ugc.ui.module.shoot.VideoTogetherShootRecordModule;
import com.baidu.ugc.ui.widget.RecordPreviewContainer;
import com.baidu.ugc.utils.DeviceUtils;
import com.baidu.ugc.utils.KokGuideUtils;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.LuaMessageHelper;
import com.baidu.ugc.utils.SafeHandler;
import com.baidu.ugc.utils.UIUtils;

import common.network.download.DownloadTask;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the callback interfaces of the header bar, the sticker, filter and rotation panels,
 * the media picker view and the headset receiver. Each callback is routed to the RecordManager,
 * the active ShootRecordModule or the reporting helpers.
 */
public class VideoShootingActivity extends BaseActivity implements View.OnClickListener,
        HeadSetReceiver.HeadSetChangeListener, ARStickerDialog.IselectStickerListener,
        BeautifulAndFilterDialog
        .OnSelectFilterListener, CameraRotationSwitchDialog.OnCameraRotationSwitchClickListener,
        VideoImageSelectView.OnCloseActivty, VideoImageSelectView.OnFinishSelectedListener,
        VideoImageSelectView.OnPageTurnOff, VideoImageSelectView.OnTitleShowListener,
        HeadBarView.IonClickHeaderBarListener {

    private final static String TAG = "DuAr_VCaptureActivity";

    public static final String CAPTURE_TAB = "video_record";

    /**
     * Orientation codes compared against the bundle's "orientation" value. getShootOrientation
     * passes any non-empty value through unchanged, so these comparisons are the only place the
     * value is interpreted.
     */
    public static final String SHOOT_ORIENTATION_VERTICAL = "v";
    public static final String SHOOT_ORIENTATION_HORIZONTAL = "h";

    /**
     * 录制分辨率
     */
    private static final int RECORD_WIDTH = 720;
    private static final int RECORD_HEIGHT = 1280;

    private static final int RECORD_WIDTH_HIGH = 1080;
    private static final int RECORD_HEIGHT_HIGH = 1920;

    /**
     * Values for mOrientation. Inside this class mOrientation keeps its PORTRAIT initialiser,
     * because nothing here assigns it again.
     */
    public final static int PORTRAIT = 0;
    public final static int LANDSCAPE = 1;

    /**
     * Requested together under request code 1 and all checked by hasPermissionsGranted. Storage is
     * in this list, so the camera flow also needs storage before initShoot runs.
     */
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested under request code 2 by the picker flow and checked by hasPhotoPermissions.
     */
    private static final String[] PHOTO_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Static, so it outlives a single instance. The callback overload of launchActivity sets it,
     * while the other overload, onPause when finishing and onDestroy clear it. While it is
     * non-null the picker hides the album MV entry and is initialised in callback mode, and
     * jumpToVideoEditPage returns the selection instead of opening the editor.
     */
    private static OnSelectMediaSelectedListener onSelectMediaSelectedListener = null;

    private HeadBarView mHeadBarView;

    private FrameLayout mContainer;
    private LinearLayout mFirstGuideLayout;

    private Button mFirstKonwnView;

    private TextView mFilterToastView;
    // 贴纸提示
    private TextView mStickerToastView;
    /**
     * mPermissioned and mResumed together gate startAr. mDataLoaded becomes true only after a
     * successful load, and makes initShoot a no-op afterwards.
     */
    private boolean mPermissioned;
    private boolean mResumed;
    private boolean mDataLoaded;
    private ImageView imgCameraCover;
    private HeadSetReceiver mHeadSetReceiver;

    // 主线程handler消息
    static class MainHandler extends Handler {
        private static final int WHAT_DATA_LOADED = 1;
        private static final int WHAT_UI_REFRESH = 2;

        WeakReference<VideoShootingActivity> mContextWrf;

        /**
         * The no-argument Handler constructor binds to the looper of the constructing thread.
         */
        public MainHandler(VideoShootingActivity context) {
            super();
            mContextWrf = new WeakReference<VideoShootingActivity>(context);
        }

        private VideoShootingActivity getContext() {
            if (mContextWrf != null) {
                return mContextWrf.get();
            }
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DATA_LOADED:
                    // WHAT_DATA_LOADED expects a Boolean in obj. Any other payload is ignored, so
                    // onDataLoaded is not called for it.
                    if (msg.obj instanceof Boolean) {
                        VideoShootingActivity context = getContext();
                        if (context != null) {
                            context.onDataLoaded((Boolean) msg.obj);
                        }
                    }
                    break;
                case WHAT_UI_REFRESH:
                    // WHAT_UI_REFRESH is sent from onStopSuccess and only re-shows the header bar.
                    VideoShootingActivity context = getContext();
                    if (context != null && context.mHeadBarView != null) {
                        context.mHeadBarView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Chosen in initQueryArguments by shoot type. destroyRecord nulls it after calling onDestroy,
     * which is why most uses are null-checked.
     */
    private ShootRecordModule mRecordModule;

    public View mUiContentView;
    // 线程,镜头等需要指定一个默认值
    private String mShootType = "none";
    //拍摄方向是横还是竖
    private String mShootOrientation = SHOOT_ORIENTATION_VERTICAL;
    //屏幕横竖方向，用于初始化Manager
    private int mOrientation = PORTRAIT;

    /**
     * Set once createRecordManager has run, so leaving and re-entering the camera flow does not
     * build a second RecordManager.
     */
    private boolean isInitFinished = false;

    private VideoImageSelectView videoImageSelectView;// 本地选择控制view

    /**
     * permissionFromWhere picks the report tag in showNoPermission: 0 means the shooting dialog,
     * any other value the storage dialog. mAuthFromWhere picks the permission panel layout: 0
     * shows the storage-only panel, any other value the camera panel.
     */
    private int permissionFromWhere = 0;
    private int mAuthFromWhere = 0;
    /**
     * Refilled on every request-code-1 result and read by sendCaptureLog to build the report
     * strings.
     */
    private List<String> granted = new ArrayList<>();
    private List<String> denied = new ArrayList<>();
    private LinearLayout mAuthAlbumLayout;
    private LinearLayout mAuthCameraLayout;
    private LinearLayout mAuthAudioLayout;
    private TextView mAuthAudioBtn;
    private TextView mAuthCameraBtn;
    private TextView mAuthStorageBtn;
    private ImageView mAuthCloseView;
    private RelativeLayout mAuthRootLayout;
    private TextView mAuthTitleView;

    /**
     * duAR sdk 相关
     */
    private final static String duAR_tag = "DuAr_VCaptureActivity";

    /**
     * Static and set to 1 in initApplyData. It is the key for the saved beauty and thin-face
     * levels and is handed to the sticker and filter panels.
     */
    public static int mArType;
    private AspectGLSurfaceView mGlSurfaceView;
    private RecordPreviewContainer mRecordPreviewContainer;
    private RecordManager mRecordManager;

    private RecordManager.OnLuaMsgCallback mOnLuaMsgCallback;
    private LuaMessageHelper.ILuaMessageReadCallback mLuaMessageReadCallback;
    private RecordManager.OnStateChangedListener mOnRecordListener;

    private FuFaceItem mFaceItem;
    private FilterItem mSelectItem;//滤镜效果

    private ARStickerDialog mARStickerDialog; //特效贴纸窗口
    private BeautifulAndFilterDialog mBeautifulAndFilterDialog;//美颜和滤镜调节窗口
    private CameraRotationSwitchDialog cameraRotationSwitchDialog;//镜头翻转窗口

    /**
     * Tell closeView which bottom panel a tap outside it should close. When neither flag is set,
     * the sticker panel is assumed.
     */
    private boolean isShowFilter;
    private boolean isShowCameraRotationDialog;

    private String mModelId;//模板ID
    private String mSource;//秀场数字
    private String mTopicId;//话题id
    private String mTopicName;//话题名
    private String mDownloadPath;
    private String mDownloadZipMD5;
    private String mBackScheme;
    private String mStickerId;//特效id

    private AIAlbumLoadingDialog mTemplateDialog;

    private MainHandler mMainHandler;
    private VideoShootViewHolder mViewHolder;
    private VideoShootDataHolder mDataHolder;


    /**
     * A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The static
     * listener is cleared, so a callback from an earlier caller is not reused. An empty shoot type
     * is stored as "none". Without a bundle, initQueryArguments finishes the screen right away.
     */
    public static void launchActivity(Context context, String from, String shootType, Bundle bundle) {
        Intent intent = new Intent(context, VideoShootingActivity.class);
        if (!(context instanceof BaseActivity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (null != bundle) {
            intent.putExtra("data_key", bundle);
        }
        if (TextUtils.isEmpty(shootType)) {
            shootType = "none";
        }
        intent.putExtra("shoot_type", shootType);
        intent.putExtra("from", from);
        onSelectMediaSelectedListener = null;
        context.startActivity(intent);
    }

    /**
     * 选择素材后通过回调返回给调用方
     *
     * @param context
     * @param from
     * @param bundle
     */
    public static void launchActivity(Context context, String from, Bundle bundle, OnSelectMediaSelectedListener listener) {
        onSelectMediaSelectedListener = listener;
        Intent intent = new Intent(context, VideoShootingActivity.class);
        if (!(context instanceof BaseActivity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (null != bundle) {
            intent.putExtra("data_key", bundle);
        }
        intent.putExtra("shoot_type", "none");
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Tinting is on only for notched screens. onCreate adds FLAG_FULLSCREEN only for screens
     * without a notch, so exactly one of the two applies.
     */
    @Override
    protected boolean setTintEnabled() {
        if (DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext())) {
            return true;
        }
        return false;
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
    protected boolean isHardwareDisable() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView; once content has been added it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);// remove title
        // Read before init so updateCameraRotation, run later from createRecordManager, sees the
        // requested orientation.
        mShootOrientation = getShootOrientation(getIntent());
        setContentView(R.layout.activity_video_shoot);
        mUiContentView = findViewById(R.id.ui_contener);
        // Calls BaseActivity's version directly, bypassing this class's override that returns
        // false, so software layering follows the base class's setting.
        if (null != mUiContentView && super.isHardwareDisable()) {
            mUiContentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!DeviceUtils.hasNotchInScreen(UgcSdk.getInstance().getContext())) {
            getRealActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // init runs before the headset receiver is registered, because registration asks
        // mRecordModule to mark the headset as disconnected and needs the module to exist.
        init();
        registerHeadSetReceiver();
    }

    /**
     * 初始化
     */
    private void init() {
        // Created first, so callbacks set up later can always post through it.
        mMainHandler = new MainHandler(this);
        applyTint();
        initQueryArguments(getIntent());
        // initQueryArguments calls finish and leaves mRecordModule null when the intent or bundle
        // is missing. Returning here skips view binding and permission requests, which would
        // otherwise dereference null views and modules.
        if (null == mRecordModule) {
            return;
        }
        initFindView();
        initBindListener();
        initApplyData();
        queryPermission();
        // Registered here and unregistered in onDestroy, pairing with the @Subscribe handler for
        // VLogEvents.
        EventBus.getDefault().register(this);
        // Requests sticker data with both values of the boolean flag, so both sets are requested
        // before the sticker panel opens.
        DuStickerDataManager.instance(mContext).requestSticker(null, true);
        DuStickerDataManager.instance(mContext).requestSticker(null, false);
    }

    /**
     * Falls back to vertical when the intent, the bundle or the value is missing or empty. Any
     * other string, including unexpected ones, is returned as is.
     */
    private String getShootOrientation(Intent intent) {
        if (null == intent) {
            return SHOOT_ORIENTATION_VERTICAL;
        }
        Bundle bundle = intent.getBundleExtra("data_key");
        if (null == bundle) {
            return SHOOT_ORIENTATION_VERTICAL;
        }
        String orientation = bundle.getString("orientation");
        if (TextUtils.isEmpty(orientation)) {
            return SHOOT_ORIENTATION_VERTICAL;
        }
        return orientation;
    }

    private void initQueryArguments(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }

        Bundle bundle = intent.getBundleExtra("data_key");
        if (null == bundle) {
            finish();
            return;
        }

        // The data holder is built from this activity, and the fields below are copied out so the
        // rest of the class reads them directly.
        mDataHolder = new VideoShootDataHolder(this);
        mPageTab = "vlog_shooting";
        mPagefrom = mDataHolder.mPagefrom;
        mPagePreTab = mDataHolder.mPagePreTab;
        mSource = mDataHolder.mSource;
        mDownloadPath = mDataHolder.mDownloadPath;
        mDownloadZipMD5 = mDataHolder.mDownloadZipMD5;
        mTopicId = mDataHolder.mTopicId;
        mTopicName = mDataHolder.mTopicName;
        mModelId = mDataHolder.mModelId;
        mBackScheme = mDataHolder.mBackScheme;
        // Both album MV entry points report under the same "album_mv" page tag.
        if ("album_mv".equals(mPagefrom) || "works_gopub".equals(mPagefrom)) {
            mPageTag = "album_mv";
        }


        mShootType = mDataHolder.mShootType;
        // "together_shoot" and "chorus_shoot" get their own modules. Every other value, including
        // "none", gets the plain shooting module.
        switch (mShootType) {
            case "together_shoot":
                mRecordModule = new VideoTogetherShootRecordModule(this);
                break;
            case "chorus_shoot":
                mRecordModule = new VideoChorusShootRecordModule(this);
                break;
            case "none":
            default:
                mRecordModule = new VideoShootingRecordModule(this);
                break;
        }
        mRecordModule.setVideoShootDataHolder(mDataHolder);
    }

    /**
     * Must run after initFindView, which assigns videoImageSelectView. The picker starts
     * INVISIBLE, and showCurTab later decides whether it shows.
     */
    private void initApplyData() {
        mArType = 1;
        videoImageSelectView.setPageTab(mPageTab);
        videoImageSelectView.setModelId(mModelId);
        videoImageSelectView.pretab = mPagePreTab;
        videoImageSelectView.pagefrom = mPagefrom;
        videoImageSelectView.setModelId(mModelId);
        videoImageSelectView.setVisibility(View.INVISIBLE);

        // The album MV entry is hidden in callback mode, for "vlog_model", and for any "topic"
        // entry. The later check covers "topic" with or without a model id, so the earlier
        // topic-with-model-id test never changes the outcome on its own.
        boolean isHideAlbumMv = false;
        if (null != onSelectMediaSelectedListener) {
            isHideAlbumMv = true;
        } else if (TextUtils.equals(mPagefrom, "topic") && !TextUtils.isEmpty(mModelId)) {
            isHideAlbumMv = true;
        }
        if (TextUtils.equals(mPagefrom, "vlog_model") || TextUtils.equals(mPagefrom, "topic")) {
            isHideAlbumMv = true;
        }
        videoImageSelectView.hideAlbumMv(isHideAlbumMv);
        videoImageSelectView.updateTagInfo();
    }

    /**
     * Copies view references out of the view holder and sizes the three bottom panels. These sizes
     * must stay in step with the thresholds in closeView.
     */
    private void initFindView() {
        mViewHolder = new VideoShootViewHolder(this);
        mRecordModule.setVideoShootViewHolder(mViewHolder);
        mHeadBarView = mViewHolder.mHeadBarView;
        mFilterToastView = mViewHolder.mFilterToastView;
        mStickerToastView = mViewHolder.mStickerToastView;
        imgCameraCover = mViewHolder.imgCameraCover;
        mRecordPreviewContainer = mViewHolder.mRecordPreviewContainer;
        mFirstGuideLayout = mViewHolder.mFirstGuideLayout;
        mFirstKonwnView = mViewHolder.mFirstKonwnView;
        mContainer = mViewHolder.mContainer;
        mARStickerDialog = mViewHolder.mARStickerDialog;
        mBeautifulAndFilterDialog = mViewHolder.mBeautifulAndFilterDialog;
        cameraRotationSwitchDialog = mViewHolder.cameraRotationSwitchDialog;

        // The sticker panel is 36% of the screen height and pinned to the bottom. For example, on
        // a 2000 px screen it is 720 px tall, so its top edge sits at 1280 px.
        RelativeLayout.LayoutParams StickerLp = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth(mContext), (int) (UIUtils.getScreenHeight(mContext) * 0.36));
        StickerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (null != mARStickerDialog) {
            mARStickerDialog.setLayoutParams(StickerLp);
            mARStickerDialog.setSelectEffect(this);
        }

        // The filter panel is 25% of the screen height. On a 2000 px screen that is 500 px tall,
        // with its top edge at 1500 px.
        RelativeLayout.LayoutParams beautifulAndFilterLp = new RelativeLayout.LayoutParams(UIUtils.getScreenWidth(mContext), (int) (UIUtils.getScreenHeight(mContext) * 0.25));
        beautifulAndFilterLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (null != mBeautifulAndFilterDialog) {
            mBeautifulAndFilterDialog.setLayoutParams(beautifulAndFilterLp);
            mBeautifulAndFilterDialog.setmListener(this);
        }

        if (null != cameraRotationSwitchDialog) {
            // Reuses the rotation panel's inflated params, which must be RelativeLayout params,
            // and resizes them to the same 25% height as the filter panel.
            RelativeLayout.LayoutParams cameraRotationSwitchLayoutParams = (RelativeLayout.LayoutParams) cameraRotationSwitchDialog.getLayoutParams();
            cameraRotationSwitchLayoutParams.width = UIUtils.getScreenWidth(mContext);
            cameraRotationSwitchLayoutParams.height = (int) (UIUtils.getScreenHeight(mContext) * 0.25);
            cameraRotationSwitchDialog.setLayoutParams(cameraRotationSwitchLayoutParams);
            cameraRotationSwitchDialog.setmListener(this);
        }
        // Assigned here, before initBindListener and initApplyData use it. init calls the three
        // methods in that order.
        videoImageSelectView = mViewHolder.videoImageSelectView;
        mAuthRootLayout = mViewHolder.mAuthRootLayout;
        mAuthCloseView = mViewHolder.mAuthCloseView;
        mAuthStorageBtn = mViewHolder.mAuthStorageBtn;
        mAuthCameraBtn = mViewHolder.mAuthCameraBtn;
        mAuthAudioBtn = mViewHolder.mAuthAudioBtn;
        mAuthAlbumLayout = mViewHolder.mAuthAlbumLayout;
        mAuthCameraLayout = mViewHolder.mAuthCameraLayout;
        mAuthAudioLayout = mViewHolder.mAuthAudioLayout;
        mAuthTitleView = mViewHolder.mAuthTitleView;
    }

    /**
     * The camera entries ("shoot", "followshoot", "chorus") put the cover in front and go straight
     * to the camera permissions. Every other entry opens the picker first: showCurTab is posted so
     * it runs after layout, storage is requested, and tryInit records whether camera permission
     * already exists.
     */
    private void queryPermission() {
        if (TextUtils.equals(mPagefrom, "shoot") || TextUtils.equals(mPagefrom, "followshoot") || TextUtils.equals(mPagefrom, "chorus")) {
            imgCameraCover.bringToFront();
            checkPermissions();
        } else {
            videoImageSelectView.post(new Runnable() {
                @Override
                public void run() {
                    showCurTab();//根据上一个页面来设置不同的上拉拍摄页显示
                }
            });
            checkPhotoPermissions();
            tryInit();
        }
    }

    private void initBindListener() {
        mFirstKonwnView.setOnClickListener(this);
        // 权限监听
        mAuthCloseView.setOnClickListener(this);
        mAuthAlbumLayout.setOnClickListener(this);
        mAuthCameraLayout.setOnClickListener(this);
        mAuthAudioLayout.setOnClickListener(this);
        // 照片监听
        videoImageSelectView.setOnFinishSelectedListener(this);
        videoImageSelectView.setOnPageTurnOff(this);
        videoImageSelectView.setOnCloseActivty(this);
        videoImageSelectView.setOnTitleShowListener(this);//同步主页面的标题
        addOnScreenResizeListener(videoImageSelectView);
        //header bar
        mHeadBarView.setListener(this);

        // The header bar is hidden while recording and shown again when recording stops.
        // onStopSuccess also re-shows it through MainHandler.
        mRecordModule.setOnRecordListener(new ShootRecordModule.OnRecordListener() {
            @Override
            public void onRecordStart() {
                if (mHeadBarView != null) {
                    mHeadBarView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRecordStop() {
                if (mHeadBarView != null) {
                    mHeadBarView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDeleteAllVideo() {

            }
        });

        mRecordModule.setOnDownloadListener(new ShootRecordModule.OnDownloadListener() {
            @Override
            public void onStart(String url, DownloadTask task, float downloadpression) {

            }

            @Override
            public void onProgress(float percent) {

            }

            @Override
            public void onSuccess(String localPath) {

            }

            @Override
            public void onFailure() {

            }
        });

        mRecordPreviewContainer.setOnPreviewStateChangedListener(new RecordPreviewContainer.OnPreviewStateChangedListener() {
            @Override
            public void onFocus(MotionEvent motionEvent, int focusX, int focusY, int previewWidth, int previewHeight) {
                // Focus and zoom gestures reach the camera only while the RecordManager is
                // previewing or recording. Before loadData creates it, they are dropped.
                if ((null != mRecordManager) && (mRecordManager.isPreviewing() || mRecordManager.isRecording())) {
                    CameraManager.getInstance(VideoShootingActivity.this).doFocus(focusX, focusY, previewWidth, previewHeight);
                }
            }

            @Override
            public void onZoom(MotionEvent motionEvent, int distance) {
                if ((null != mRecordManager) && (mRecordManager.isPreviewing() || mRecordManager.isRecording())) {
                    CameraManager.getInstance(VideoShootingActivity.this).zoom(distance);
                }
            }

            // height is compared with the top edge of whichever panel is open, and a touch inside
            // that panel is left to the panel. For example, with a 2000 px screen and the filter
            // panel open, a touch at 1600 returns while one at 1200 closes the panel. With no flag
            // set, the sticker threshold of 1280 is used.
            @Override
            public void closeView(int height) {
                if (null != mRecordModule) {
                    mRecordModule.setDelectBtnState();
                }
                if (isShowFilter) {
                    // 如果触摸的位置，在美颜滤镜窗口，点击事件事件这里就不要处理了
                    if (height > UIUtils.getScreenHeight(mContext) - (int) (UIUtils.getScreenHeight(mContext) * 0.25)) {
                        return;
                    }
                    hiddenDialogView(mBeautifulAndFilterDialog);
                    isShowFilter = false;
                } else if (isShowCameraRotationDialog) {
                    // 如果触摸的位置，在镜头翻转窗口，点击事件事件这里就不要处理了
                    if (height > UIUtils.getScreenHeight(mContext) - (int) (UIUtils.getScreenHeight(mContext) * 0.25)) {
                        return;
                    }
                    hiddenDialogView(cameraRotationSwitchDialog);
                    isShowCameraRotationDialog = false;
                } else {
                    // 如果触摸的位置，在选择贴纸窗口，点击事件事件这里就不要处理了
                    if (height > UIUtils.getScreenHeight(mContext) - (int) (UIUtils.getScreenHeight(mContext) * 0.36)) {
                        return;
                    }
                    hiddenDialogView(mARStickerDialog);
                }
            }

            @Override
            public void onZoomFinish() {

            }
        });
        mRecordPreviewContainer.setOnViewClickListener(new RecordPreviewContainer.OnViewClickListener() {
            @Override
            public boolean isTouchRecordVideo(MotionEvent event) {
                return true;
            }

            @Override
            public void onViewClick(MotionEvent motionEvent) {

            }

            @Override
            public void onViewDragToLeft(MotionEvent motionEvent) {

            }

            @Override
            public void onViewDragToRight(MotionEvent motionEvent) {

            }

            @Override
            public void onViewDoubleClick(MotionEvent motionEvent, float zoom, float target) {

            }
        });

        // Built here but attached only in createRecordManager, so it must exist before loadData
        // runs. Every callback below runs through this one listener instance.
        mOnRecordListener = new RecordManager.OnStateChangedListener() {

            @Override
            public void onInitSuccess() {
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onInitSuccess");
                }
            }

            @Override
            public void onStartSuccess() {
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onStartSuccess");
                }
                if (null != mRecordModule) {
                    mRecordModule.onStartSuccess();
                }
            }

            @Override
            public void onCameraOpenResult(boolean bSuccessful) {

            }

            @Override
            public void onProgress(long recordTimeMs) {
                if (null != mRecordModule) {
                    mRecordModule.onProgress(recordTimeMs);
                }
            }

            @Override
            public void onStopSuccess() {
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onStopSuccess");
                }
                if (null != mRecordModule) {
                    mRecordModule.onStopSuccess();
                }
                if (null != mMainHandler) {
                    mMainHandler.sendEmptyMessage(MainHandler.WHAT_UI_REFRESH);
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onError recording :" + (null != mRecordModule && mRecordModule.isRecordState()) + ", " + errorCode + ", msg:" + errorMsg);
                }
                // Any recording error pauses the manager and shows the no-permission dialog, and
                // both of its buttons finish the activity.
                if (null != mRecordManager) {
                    mRecordManager.pause();
                }
                showNoPermission();
            }

            @Override
            public void onSDKCertificateError() {//授权过期时回调
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onSDKCertificateError");
                }
            }

            @Override
            public void onCameraSwitchResult(boolean bIsFrontCamera) {
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onCameraSwitchResult" + bIsFrontCamera);
                }
                if (null != mHeadBarView) {
                    mHeadBarView.setSwitchCameraEnable(true);
                }
            }

            @Override
            public void onCameraSizeChange(int width, int height) {
                if (Config.DEBUG) {
                    LogUtils.d(duAR_tag, "onCameraSizeChange " + width + ", " + height);
                }
                // Sizes that are not positive are ignored, which also avoids dividing by zero. For
                // a 1280x720 camera the ratio passed is 1280/720 ≈ 1.78.
                if (width > 0 && height > 0) {
                    mGlSurfaceView.setAspectRatio((float) width / height, 1);
                }
            }
        };
        // Every Lua message callback is empty, so readLuaMessage parses the messages but nothing
        // on this screen reacts to them.
        mLuaMessageReadCallback = new LuaMessageHelper.ILuaMessageReadCallback() {
            @Override
            public void onRecordEnd() {
            }

            @Override
            public void onShowTextInvoke(String text) {
            }

            @Override
            public void onShakeInvoke() {
            }

            @Override
            public void onScoreInvoke(String score) {
            }
        };
        mOnLuaMsgCallback = new RecordManager.OnLuaMsgCallback() {
            @Override
            public void onLuaMessage(final HashMap<String, Object> map) {
                // The message map is handed to SafeHandler's instance instead of being parsed on
                // the thread that delivered it.
                SafeHandler.getInst().post(new Runnable() {
                    @Override
                    public void run() {
                        LuaMessageHelper.readLuaMessage(map, mLuaMessageReadCallback);
                    }
                });
            }

            @Override
            public void onCaseMakeupOpen(boolean isOpen) {

            }
        };
    }

    /**
     * Sets the picker's initial state from the entry source. Camera entries move the picker
     * off-screen with a 1 ms translationY animation and show the header bar. Other known entries
     * show the picker with a fixed UI state code. Unknown entries only make the picker visible.
     */
    private void showCurTab() {
        if ((null == mHeadBarView) || (null == videoImageSelectView)) {
            return;
        }

        mHeadBarView.setVisibility(View.GONE);
        if (TextUtils.equals(mPagefrom, "shoot") || TextUtils.equals(mPagefrom,
                "followshoot") || TextUtils.equals(mPagefrom, "chorus")) {
            // 设置不可见
            videoImageSelectView.setVisibility(View.INVISIBLE);
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(videoImageSelectView, "translationY", 0, UIUtils.getScreenHeight(mContext));
            hideAnimator.setDuration(1);
            hideAnimator.start();
            mHeadBarView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(mPagefrom, "editor")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(2);
        } else if (TextUtils.equals(mPagefrom, "album")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(32);
        } else if (TextUtils.equals(mPagefrom, "album_mv")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(64);
        } else if ("works_gopub".equals(mPagefrom)) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(64);
        } else if (TextUtils.equals(mPagefrom, "oneclick_subtitles")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(16);
        } else if (TextUtils.equals(mPagefrom, "subtitle")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(16);
        } else if (TextUtils.equals(mPagefrom, "film_clips")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(2);
        } else if (TextUtils.equals(mPagefrom, "vlog_model")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(8);
        } else if (TextUtils.equals(mPagefrom, "topic")) {
            videoImageSelectView.setVisibility(View.VISIBLE);
            videoImageSelectView.setUIState(8);
        } else {
            videoImageSelectView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检测相机和麦克风权限,首次进入拉起权限弹窗
     */
    protected void checkPermissions() {
        // 兼容
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23 there are no runtime grants, so usability is probed through UgcSdk.
            // When the camera or microphone can't be used, the camera permission panel is shown
            // with its storage button greyed out. The two version branches below never both run.
            permissionFromWhere = 0;
            mAuthFromWhere = 1;
            if (!mPermissioned && (!UgcSdk.cameraIsCanUse() || !UgcSdk.hasAudioPermission())) {
                showAuthorityUI();
                changeButtonState(mAuthAlbumLayout, mAuthStorageBtn);
            } else {
                initShoot();
            }
        }

        // On API 23 and up, missing any of the three permissions reports the popup and requests
        // code 1. onRequestPermissionsResult continues from there; otherwise shooting starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissionsGranted()) {
                doOtherKeyReport("display", "vlog_shooting_pop", null);
                requestPermission();
            } else {
                initShoot();
            }
        }
    }

    /**
     * Only records that camera permission is already there; it never starts the camera itself. In
     * the picker flow this lets the startAr call in onResume load the camera behind the picker.
     */
    protected void tryInit() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!UgcSdk.cameraIsCanUse()) {
                return;
            }
            if (!UgcSdk.hasAudioPermission()) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissionsGranted()) {
            return;
        }
        mPermissioned = true;
    }

    /**
     * 检测存储卡权限,首次进入拉起权限弹窗
     */
    protected void checkPhotoPermissions() {
        // M(api23)以上检测并要求权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Missing storage permission requests code 2, whose result either opens the picker or
            // shows the storage panel.
            if (!hasPhotoPermissions()) {
                doOtherKeyReport("display", "vlog_storage_pop", null);
                requestPhotoPermission();
            } else {
                photoInitUI();
            }
        } else {
            // Before API 23 storage is assumed granted. permissionFromWhere becomes 1, so a later
            // showNoPermission reports the storage dialog.
            permissionFromWhere = 1;
            photoInitUI();
        }
    }

    /**
     * Hides the permission panel and initialises the picker only once, guarded by isloaded.
     * initShoot also calls it, so the camera flow loads the picker as well and showCurTab then
     * keeps it off-screen.
     */
    private void photoInitUI() {
        hideAhthorityUI();
        if (videoImageSelectView != null && !videoImageSelectView.isloaded) {
            videoImageSelectView.bringToFront();
            videoImageSelectView.initData(getRealActivity(), getSupportFragmentManager(), onSelectMediaSelectedListener != null);
            videoImageSelectView.post(new Runnable() {
                @Override
                public void run() {
                    showCurTab();//根据上一个页面来设置不同的上拉拍摄页显示
                }
            });
        }
    }

    /**
     * 在设备版本>=23时,申请相机权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermission() {
        // mPermissioned is cleared before asking, so a startAr from onResume can't load the camera
        // until the result grants everything.
        mPermissioned = false;
        ActivityCompat.requestPermissions(getRealActivity(), VIDEO_PERMISSIONS, 1);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPhotoPermission() {
        mPermissioned = false;
        ActivityCompat.requestPermissions(getRealActivity(), PHOTO_PERMISSIONS, 2);
    }

    /**
     * 权限申请失败时弹出提示
     */
    public void showNoPermission() {
        // The report tag follows permissionFromWhere. The isFinishing check avoids showing a
        // dialog on a closing activity.
        mPermissioned = false;
        if (permissionFromWhere == 0) {
            doOtherKeyReport("display", "set_shooting_pop", null);
        } else {
            doOtherKeyReport("display", "set_storage_pop", null);
        }
        if (isFinishing()) {
            return;
        }
        final CommonCheckedDialog dialog = new CommonCheckedDialog(this);
        dialog.setMessage(R.string.ugc_capture_no_permission)
                .setPositiveButton(R.string.edit_goto_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens this app's system details page. Any exception is swallowed, and
                        // finish still runs, so the screen closes whichever button is pressed.
                        try {
                            if (permissionFromWhere == 0) {
                                doGotoSettingReport("to_set", "set_shooting_pop", "1");
                            } else {
                                doGotoSettingReport("to_set", "set_storage_pop", "1");
                            }
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.ugc_capture_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (permissionFromWhere == 0) {
                                doGotoSettingReport("to_set", "set_shooting_pop", "0");
                            } else {
                                doGotoSettingReport("to_set", "set_storage_pop", "0");
                            }
                            dialog.dismiss();
                        } catch (Exception ignored) {

                        }
                        finish();
                    }
                });
        dialog.show();

    }

    /**
     * Reports the dialog choice as status "1" for going to settings and "0" for cancelling.
     */
    private void doGotoSettingReport(String key, String tag, String type) {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<>();
        data.add(new AbstractMap.SimpleEntry<>("status", type));
        doOtherKeyReport(key, tag, data);
    }

    /**
     * 判断是否有相机和麦克风权限
     *
     * @return boolean:是否有权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermissionsGranted() {
        // All three camera-flow permissions must be granted. A RuntimeException from the check
        // counts as not granted.
        try {
            for (String permission : VIDEO_PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(getRealActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 判断是否有存储权限
     *
     * @return boolean:是否有权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPhotoPermissions() {
        // Same rule as hasPermissionsGranted, applied to the storage permission only.
        try {
            for (String permission : PHOTO_PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(getRealActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * 收到相机和麦克风权限,准备拍摄
     */
    private void initShoot() {
        // Returns once data has loaded, so repeated grants do nothing after a successful load;
        // these come from request codes 3, 4 and 5 or from the picker closing. The first-use guide
        // is shown once, gated by a stored preference.
        if (mDataLoaded) {
            return;
        }
        mPermissioned = true;
        hideAhthorityUI();// 隐藏权限引导布局
        if (UgcSharedPreferences.isFirstGuideLayout() && mFirstGuideLayout != null) {
            UgcSharedPreferences.setFirstGuideLayout(false);
            mFirstGuideLayout.setVisibility(View.VISIBLE);
            mFirstGuideLayout.bringToFront();
            if (null != mHeadBarView) {
                //没显示则不锁闭翻转镜头按钮
                if (mHeadBarView.getVisibility() == View.GONE) {
                    mHeadBarView.setVisibility(View.VISIBLE);
                    mHeadBarView.showSwitchBtn(true);
                }
            }
        }
        // Runs before startAr so the picker is set up even when startAr returns because the
        // activity is not resumed yet.
        photoInitUI();
        // 开始拍摄的准备代码
        startAr();
    }

    /**
     * 拍摄前ar的一些初始化和处理
     */
    private void startAr() {
        // Both flags must be true. onResume calls this again, so loading starts on whichever event
        // comes second.
        if (!mPermissioned || !mResumed) {
            return;
        }
        loadData();
    }

    /**
     * 初始化摄像头的基础数据 相机同一个activity里面只要调用一次就行，所以区分一下
     */
    private void initCameraData() {
        // Creating the manager and applying the saved beauty levels happen once per activity. Both
        // happen before isInitFinished is set, so an exception inside leaves it false and a later
        // call tries again.
        if (isInitFinished) {
            return;
        }
        // 构造RecordManager
        createRecordManager();

        setLastBeautifulThinFaceProgress();
        isInitFinished = true;
    }

    /**
     * 拍摄前ar的一些初始化和处理
     */
    private void loadData() {
        if (Config.DEBUG) {
            LogUtils.d(duAR_tag, "loadData...");
        }
        // Any exception while creating or loading counts as a failed load. It does not finish the
        // activity, unlike a load callback that reports failure.
        try {
            initCameraData();
            initRecordManager();
        } catch (Exception e) {
            onDataLoaded(false);
        }
    }

    private void initRecordManager() {
        if (null == mRecordManager) {
            return;
        }
        if (Config.DEBUG) {
            LogUtils.d(duAR_tag, "initRecordManager...");
        }
        // A failed load finishes the activity. A successful one posts WHAT_DATA_LOADED so
        // onDataLoaded runs on the handler's thread. It then resumes the manager and fades the
        // camera cover from 1 to 0 alpha over 1000 ms, setting it GONE at the end.
        mRecordManager.loadData(new RecordManager.OnDataLoadCallback() {
            @Override
            public void onLoadFinish(boolean success) {
                if (!success) {
                    finish();
                } else {
                    if (mMainHandler != null) {
                        mMainHandler.obtainMessage(MainHandler.WHAT_DATA_LOADED, success).sendToTarget();
                    }
                    // Without a cover view, the method also returns before resume(), so preview
                    // starts only when the cover exists.
                    if (null == imgCameraCover) {
                        return;
                    }
                    mRecordManager.resume();
                    imgCameraCover.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator alpha_anim_out = ObjectAnimator.ofFloat(imgCameraCover, "alpha", 1.0f, 0.0f);
                            alpha_anim_out.setDuration(1000L);
                            alpha_anim_out.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    imgCameraCover.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            alpha_anim_out.start();
                        }
                    });
                }
            }
        });
    }

    /**
     * mDataLoaded takes the result in both cases, but the module's dataLoad hook runs only on
     * success.
     */
    private void onDataLoaded(boolean succees) {
        if (Config.DEBUG) {
            LogUtils.d(duAR_tag, "onDataLoaded..." + succees);
        }
        mDataLoaded = succees;
        if (null != mRecordModule && succees) {
            mRecordModule.dataLoad();
        }
    }

    /**
     * Builds the request-code-1 report, turning each permission into a label joined with "|". Any
     * permission other than camera or audio is labelled storage. For example, granted [CAMERA,
     * WRITE_EXTERNAL_STORAGE] and denied [RECORD_AUDIO] give style_true "camara_pop|storage_pop",
     * style_false "mic_pop" and status "0".
     */
    private void sendCaptureLog(boolean allGranted) {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<>();
        AbstractMap.SimpleEntry<String, String> style_true = null;
        String style_true_result = "";
        for (int i = 0; i < granted.size(); i++) {
            String permission = granted.get(i);
            if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                style_true_result += "camara_pop" + "|";
            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                style_true_result += "mic_pop" + "|";
            } else {
                style_true_result += "storage_pop" + "|";
            }
        }
        // Trims the trailing "|" added after the last label. An empty string is left empty.
        if (!TextUtils.isEmpty(style_true_result)) {
            style_true_result = style_true_result.substring(0, style_true_result.length() - 1);
        }

        // When all is granted but the granted list is empty, style_true is filled with all three
        // labels.
        if (allGranted && granted.size() == 0) {
            style_true_result = "camara_pop|mic_pop|storage_pop";
        }
        style_true = new AbstractMap.SimpleEntry<>("style_true", style_true_result);

        AbstractMap.SimpleEntry<String, String> style_false = null;
        String style_false_result = "";
        for (int i = 0; i < denied.size(); i++) {
            String permission = denied.get(i);
            if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                style_false_result += "camara_pop" + "|";
            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                style_false_result += "mic_pop" + "|";
            } else {
                style_false_result += "storage_pop" + "|";
            }
        }
        if (!TextUtils.isEmpty(style_false_result)) {
            style_false_result = style_false_result.substring(0, style_false_result.length() - 1);
        }
        style_false = new AbstractMap.SimpleEntry<>("style_false", style_false_result);

        AbstractMap.SimpleEntry<String, String> status = null;
        // Status is "1" only when nothing was denied.
        if (null != denied && denied.size() == 0) {
            status = new AbstractMap.SimpleEntry<>("status", "1");
        } else {
            status = new AbstractMap.SimpleEntry<>("status", "0");
        }
        data.add(style_true);
        data.add(style_false);
        data.add(status);
        doOtherKeyReport("vlog_shooting", "vlog_shooting_pop", data);
    }

    /**
     * 权限申请的回调
     *
     * @param requestCode  请求码,判断是哪种类型的请求权限
     * @param permissions  权限列表
     * @param grantResults 检查到的权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Debug-only logging of whether the system would show a rationale for each permission.
        if (Config.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.e(TAG, "storage = " + shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            LogUtils.e(TAG, "camera = " + shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
            LogUtils.e(TAG, "audio = " + shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
        }
        // Request codes: 1 is the full camera set from checkPermissions; 2 is storage from the
        // picker flow; 3, 4 and 5 are single storage, camera and audio requests from the
        // permission panel buttons.
        if (requestCode == 1) {
            granted.clear();
            denied.clear();
            if (permissions != null && permissions.length > 0) {
                // permissions and grantResults are parallel arrays, so index i of one describes
                // index i of the other.
                for (int i = 0; i < permissions.length; i++) {
                    final String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    } else {
                        denied.add(permission);
                    }
                }
            }
            // An empty result, which the platform gives for an interrupted request, is treated
            // like a denial. The camera panel is shown with type 1, and already granted rows are
            // greyed.
            if (grantResults == null || grantResults.length == 0) {
                sendCaptureLog(false);
                showAuthorityDialog(VIDEO_PERMISSIONS, 1);
                return;
            } else {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        if (Config.DEBUG) {
                            LogUtils.d(duAR_tag, "onRequestPermissionsResult no permission");
                        }
                        sendCaptureLog(false);
                        showAuthorityDialog(VIDEO_PERMISSIONS, 1);
                        return;
                    }
                }
            }
            // Reached only when every result was granted.
            sendCaptureLog(true);
            initShoot();
        } else if (requestCode == 2) {
            // A storage denial shows the storage-only panel (type 0). A grant opens the picker.
            if (grantResults == null || grantResults.length == 0) {
                showAuthorityDialog(PHOTO_PERMISSIONS, 0);
                doPermissionReport("vlog_storage", "vlog_storage_pop", "", "storage_pop", "0");
                return;
            } else {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showAuthorityDialog(PHOTO_PERMISSIONS, 0);
                        doPermissionReport("vlog_storage", "vlog_storage_pop", "", "storage_pop", "0");
                        return;
                    }
                }
            }
            doPermissionReport("vlog_storage", "vlog_storage_pop", "storage_pop", "", "1");
            photoInitUI();
        } else if (requestCode == 3) {
            if (grantResults == null || grantResults.length == 0) {
                doPermissionReport("vlog_shooting", "vlog_shooting_pop", "", "storage_pop", "0");
                return;
            } else {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        doPermissionReport("vlog_shooting", "vlog_shooting_pop", "", "storage_pop", "0");
                        return;
                    }
                }
            }
            doPermissionReport("vlog_shooting", "vlog_shooting_pop", "storage_pop", "", "1");
            // A single grant greys its own button. Shooting starts only when the other two
            // permissions are already held, so granting the last missing one is what starts the
            // camera.
            changeButtonState(mAuthAlbumLayout, mAuthStorageBtn);// 如果授权成功，更改button为不可用
            if (checkOtherPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                // 已经获得过用户授权，直接打开拍摄
                initShoot();
            }
        } else if (requestCode == 4) {
            if (grantResults == null || grantResults.length == 0) {
                doPermissionReport("vlog_shooting", "vlog_shooting_pop", "", "camara_pop", "0");
                return;
            } else {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        doPermissionReport("vlog_shooting", "vlog_shooting_pop", "", "camara_pop", "0");
                        return;
                    }
                }
            }
            doPermissionReport("vlog_shooting", "vlog_shooting_pop", "camara_pop", "", "1");
            changeButtonState(mAuthCameraLayout, mAuthCameraBtn);// 如果授权成功，更改button为不可用
            if (checkOtherPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)) {
                // 已经获得过用户授权，直接打开拍摄
                initShoot();
            }
        } else if (requestCode == 5) {
            if (grantResults == null || grantResults.length == 0) {
                doPermissionReport("vlog_shooting", "vlog_shooting_pop", "", "mic_pop", "0");
                return;
            } else {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {

                        doPermissionReport("vlog_shooting", "vlog_shooting_pop", "", "mic_pop", "0");
                        return;
                    }
                }
            }
            doPermissionReport("vlog_shooting", "vlog_shooting_pop", "mic_pop", "", "1");
            changeButtonState(mAuthAudioLayout, mAuthAudioBtn);// 如果授权成功，更改button为不可用
            if (checkOtherPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                // 已经获得过用户授权，直接打开拍摄
                initShoot();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(VLogEvents event) {
        if (event == null) {
            return;
        }
        if (event.type == 101) {
            if (event.obj == null || !(event.obj instanceof String)) {
                return;
            }
            if (null != UgcSdk.getInstance() && null != UgcSdk.getInstance().getStartData() && null != UgcSdk.getInstance().getStartData().albumMemoryEntity && null != UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean) {
                showTemplateDialog();
                TemplateBean defaultTemplateBean = UgcSdk.getInstance().getStartData().albumMemoryEntity.defaultTemplateBean;
                String title = (String) event.obj;
                // The selected album items for the given title are converted, and they replace the
                // picker's current selection before the editor opens.
                List<com.baidu.ugc.bean.LocalAlbumInfo> listAlbum = AlbumDataManager.getInstance().getSelectedList(title);
                List<LocalEntity> list = convertAlbumInfo(listAlbum);
                List<LocalEntity> selectedMedias = VideoImagePicker.getInstance().getSelectedMedias();
                selectedMedias.clear();
                selectedMedias.addAll(list);

                String zipPath = defaultTemplateBean.file;
                String zipMd5 = defaultTemplateBean.md5;
                // A model id carried in with the launch takes precedence over the default
                // template's id for logging.
                if(!TextUtils.isEmpty(mModelId)){
                    AlbumMVLogger.setTemplateId(mModelId);
                }else{
                    AlbumMVLogger.setTemplateId(defaultTemplateBean.id);
                }

                // 跳转编辑页面
                PreviewEditorData data = new PreviewEditorData();
                data.preTab = mPagePreTab;
                data.zipPath = zipPath;
                data.zipMD5 = zipMd5;
                data.fromWhere = mPagefrom;
                data.modelId = mModelId;
                data.type = 0;
                if (mDataHolder != null) {
                    data.callback = mDataHolder.mCallBack;
                }
                // Opens the editor under the "album_mv" tab and finishes this screen. The loading
                // dialog shown above is dismissed in onStop.
                UgcSdk.getInstance().startVideoEditActivity(mContext, "album_mv", data);
                finish();
            }
        }
    }

    /**
     * The back key is consumed, so the user can't dismiss the dialog. An exception from show() is
     * caught and ignored.
     */
    private void showTemplateDialog() {
        mTemplateDialog = new AIAlbumLoadingDialog(this, R.style.GuideDialog);
        mTemplateDialog.setAnimation("ai_album_loading.json");
        mTemplateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        try {
            mTemplateDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void hideTemlateDialog() {
        if (null != mTemplateDialog && mTemplateDialog.isShowing()) {
            mTemplateDialog.dismiss();
        }
    }


    @Override
    public void showToast(String toast) {
        if (null != mRecordModule) {
            mRecordModule.showToast(toast);
        }

    }

    public RecordPreviewContainer getRecordPreviewContainer() {
        return mRecordPreviewContainer;
    }

    /**
     * Keeps the input order. mediaType 1 becomes a video entry with the source's start and end.
     * Any other value becomes an image entry with a fixed span from 0 to 3000.
     */
    private List<LocalEntity> convertAlbumInfo(List<LocalAlbumInfo> list) {
        List<LocalEntity> entities = new ArrayList<>();
        Iterator<LocalAlbumInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            LocalAlbumInfo next = iterator.next();
            // 1 表示视频
            if (next.mediaType == 1) {
                LocalVideoInfo localVideoInfo = new LocalVideoInfo();
                localVideoInfo.heigth = next.heigth;
                localVideoInfo.width = next.width;
                localVideoInfo.path = next.uri;
                localVideoInfo.start = next.startTime;
                localVideoInfo.end = next.endTime;
                entities.add(localVideoInfo);
            } else {
                com.baidu.ugc.localfile.entity.LocalAlbumInfo localAlbumInfo = new com.baidu.ugc.localfile.entity.LocalAlbumInfo();
                localAlbumInfo.date = next.date;
                localAlbumInfo.faceNum = next.faceNum;
                localAlbumInfo.height = next.height;
                localAlbumInfo.width = next.width;
                localAlbumInfo.size = next.size;
                localAlbumInfo.path = next.uri;
                localAlbumInfo.imageId = next.imageId;
                localAlbumInfo.start = 0;
                localAlbumInfo.end = 3000;
                entities.add(localAlbumInfo);
            }

        }
        return entities;
    }

    /**
     * 判断除了存储权限以外的权限是否可用
     *
     * @param perStrings 检查的权限列表
     * @return
     */
    private boolean checkOtherPermission(String... perStrings) {
        if (perStrings == null || perStrings.length == 0) {
            return false;
        }
        for (int i = 0; i < perStrings.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, perStrings[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the panel mode, shows the panel and greys out the button of each listed permission that
     * is already granted. For example, with VIDEO_PERMISSIONS, camera granted and audio denied,
     * the camera button is greyed and the audio button stays clickable.
     */
    private void showAuthorityDialog(String str[], int type) {
        if (str == null || str.length == 0) {
            return;
        }
        mAuthFromWhere = type;
        showAuthorityUI();
        // Build.VERSION.SDK_INT 大于等于23时 运行时检查
        for (int i = 0; i < str.length; i++) {
            String per = str[i];
            // 只有图库打开，Button为空心效果
            if (TextUtils.equals(per, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                changeButtonState(mAuthAlbumLayout, mAuthStorageBtn);
            }
            // 只有打开相机，Button为空心效果
            if (TextUtils.equals(per, Manifest.permission.CAMERA) && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                changeButtonState(mAuthCameraLayout, mAuthCameraBtn);
            }
            // 只有麦克风打开，Button为空心效果
            if (TextUtils.equals(per, Manifest.permission.RECORD_AUDIO) && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                changeButtonState(mAuthAudioLayout, mAuthAudioBtn);
            }
        }
    }

    // 显示权限引导封面
    private void showAuthorityUI() {
        // Acts only when the panel is GONE, so a second call while it is visible keeps the first
        // title and rows. Mode 0 hides the camera and audio rows and shows the album title; other
        // modes show all rows. The panel fades in over 1000 ms.
        if (null != mAuthRootLayout && mAuthRootLayout.getVisibility() == View.GONE) {
            if (mAuthFromWhere == 0) {
                mAuthCameraLayout.setVisibility(View.GONE);
                mAuthAudioLayout.setVisibility(View.GONE);
                mAuthTitleView.setText(R.string.authority_album_str);
                //  页面事件上报
                doAuthUIShowReport("display", "vlog_permis_pop", "1");
                imgCameraCover.bringToFront();
            } else {
                mAuthCameraLayout.setVisibility(View.VISIBLE);
                mAuthAudioLayout.setVisibility(View.VISIBLE);
                mAuthTitleView.setText(R.string.authority_opentshot_str);
                //  页面事件上报
                doAuthUIShowReport("display", "vlog_permis_pop", "0");
            }
            mAuthRootLayout.setVisibility(View.VISIBLE);
            mAuthRootLayout.bringToFront();
            ObjectAnimator alpha_anim_in = ObjectAnimator.ofFloat(mAuthRootLayout, "alpha", 0.0f, 1.0f);
            alpha_anim_in.setDuration(1000L);
            alpha_anim_in.start();
        }
    }

    // 隐藏权限引导封面
    private void hideAhthorityUI() {
        // Visibility stays VISIBLE until the 1000 ms fade ends and the listener sets it GONE, so a
        // call made during the fade passes the check and starts another fade.
        if (null != mAuthRootLayout && mAuthRootLayout.getVisibility() == View.VISIBLE) {
            mAuthRootLayout.setVisibility(View.VISIBLE);
            mAuthRootLayout.bringToFront();
            ObjectAnimator alpha_anim_out = ObjectAnimator.ofFloat(mAuthRootLayout, "alpha", 1.0f, 0.0f);
            alpha_anim_out.setDuration(1000L);
            alpha_anim_out.start();
            alpha_anim_out.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAuthRootLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    // 已经获取权限了，更改button为不可用
    private void changeButtonState(LinearLayout button, TextView textView) {
        if (button == null || textView == null) {
            return;
        }
        button.setClickable(false);
        button.setEnabled(false);

        Drawable drawable = getResources().getDrawable(R.drawable.authority_btn_gradual_bg_unsel);
        button.setBackground(drawable);
        textView.setTextColor(getResources().getColor(R.color.white_50));
    }

    /**
     * 权限申请事件上报
     *
     * @param key
     * @param tag
     * @param style_tru
     * @param style_false
     * @param status
     */
    private void doPermissionReport(String key, String tag, String style_tru, String style_false, String status) {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<>();
        AbstractMap.SimpleEntry<String, String> style_true = new AbstractMap.SimpleEntry<>("style_true", style_tru);
        AbstractMap.SimpleEntry<String, String> style_false1 = new AbstractMap.SimpleEntry<>("style_false", style_false);
        AbstractMap.SimpleEntry<String, String> status_type = new AbstractMap.SimpleEntry<>("status", status);
        data.add(style_true);
        data.add(style_false1);
        data.add(status_type);
        doOtherKeyReport(key, tag, data);
    }

    /**
     * 相册申请事件上报
     *
     * @param key
     * @param tag
     * @param style
     */
    private void doAuthUIShowReport(String key, String tag, String style) {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<>();
        AbstractMap.SimpleEntry<String, String> type = new AbstractMap.SimpleEntry<>("style", style);
        data.add(type);
        doOtherKeyReport(key, tag, data);
    }


    /**
     * Slider progress is divided by this value. For example, a saved level of 45 is applied as
     * 0.45.
     */
    private int max = 100;
    // 美颜美型
    public static int LAST_BEAUTIFUL_PROGRESS = -1;
    public static int LAST_THIN_FACE_PROGRESS = -1;

    public Activity getRealActivity() {
        return getActivity();
    }

    /**
     * 先创建RecordMnager
     */
    private void createRecordManager() {
        mGlSurfaceView = mRecordPreviewContainer.getSurfaceView();
        mViewHolder.mGlSurfaceView = mGlSurfaceView;
        mRecordManager = new RecordManager(this);
        mRecordManager.setDuMixCallback(new DuMixCallback() {
            @Override
            public void onError(DuMixErrorType type, String errorStr, String extraInfo) {
                // Only a LibraryError from the AR engine triggers DuSoFileModel.clearAll(). Other
                // error types are ignored here.
                if (type == DuMixErrorType.LibraryError) {
                    DuSoFileModel.clearAll();
                }
            }
        });
        //设置摄像头朝向
        updateCameraRotation();

        mRecordManager.setGLSurfaceView(mGlSurfaceView);
        mRecordModule.setRecordManager(mRecordManager);
        mRecordManager.setOnStateChangedListener(mOnRecordListener);
        mRecordManager.setOnLuaMasCallback(mOnLuaMsgCallback);
        final int w, h; // 录制大小
        if (ArSettings.is1080pSupport()) {
            w = RECORD_WIDTH_HIGH;
            h = RECORD_HEIGHT_HIGH;
        } else {
            w = RECORD_WIDTH;
            h = RECORD_HEIGHT;
        }
        // Example: with 1080p support in portrait, the camera size is 1080x1920. With LANDSCAPE it
        // would be 1920x1080.
        final int width = mOrientation == LANDSCAPE ? h : w;
        final int height = mOrientation == LANDSCAPE ? w : h;
        // 临时文件目录 duar
        String mOutputPath = UgcFileManager.getPrivateCaptureRootChildDir("duar").getAbsolutePath();
        ArConfig.enabled = true;
        mRecordManager.setCameraSize(width, height);
        // The front or back choice comes from UgcSdk. The break-point draft file and the "duar"
        // capture directory are passed as paths.
        mRecordManager.init(CameraManager.getInstance(VideoShootingActivity.this), 30, 5000000,
                UgcSdk.getInstance().getFrontCamera(), UgcFileManager.getDraftChildFile(UgcFileManager.getDraftBreakPointFilePath()).getAbsolutePath(), mOutputPath);
    }

    /**
     * 设置对应的摄像头朝向
     */
    private void updateCameraRotation() {
        if (SHOOT_ORIENTATION_HORIZONTAL.equalsIgnoreCase(mShootOrientation)) {
            mRecordManager.setRotation(90.0f);
        } else {
            mRecordManager.setRotation(0.0f);
        }
        mRecordModule.updateShootRecordViewRotation(mShootOrientation);
        mARStickerDialog.setRotation(SHOOT_ORIENTATION_VERTICAL.equalsIgnoreCase(mShootOrientation) ? 0.0f : 90.0f);
        mFilterToastView.setRotation(SHOOT_ORIENTATION_VERTICAL.equalsIgnoreCase(mShootOrientation) ? 0.0f : 90.0f);
        mStickerToastView.setRotation(SHOOT_ORIENTATION_VERTICAL.equalsIgnoreCase(mShootOrientation) ? 0.0f : 90.0f);
        //美颜暂时不支持旋转
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses both loading dialogs when the screen is no longer visible. Any exception is
     * swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            hideTemlateDialog();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        // Reports a display event on every resume, not only the first.
        super.onResume();
        reportDiaplay();
        if (null != mRecordModule) {
            mRecordModule.onResume();
        }
        // The flag is set before startAr so the call that follows can pass its gate.
        this.mResumed = true;
        this.startAr();
        if (mRecordModule != null) {
            mRecordModule.setHide(true);
        }
        if (null != videoImageSelectView) {
            videoImageSelectView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mResumed = false;
        // The front or back state is saved only once the manager is initialised, so an unfinished
        // setup doesn't overwrite the stored choice.
        if (null != mRecordManager && mRecordManager.isInitialized()) {
            // 需要记录前后置状态，再次进入判断初始状态
            UgcSharedPreferences.setCameraFront(mRecordManager.isFrontCamera());
        }
        if (null != mRecordManager) {
            mRecordManager.pause();
        }
        if (null != mRecordModule) {
            mRecordModule.onPause();
        }
        // All three bottom panels are hidden and the close button is restored. The isShowFilter
        // and isShowCameraRotationDialog flags are not touched here.
        if (mARStickerDialog != null) {
            mHeadBarView.showCloseBtn(true);
            mARStickerDialog.setVisibility(View.GONE);
        }
        if (mBeautifulAndFilterDialog != null) {
            mHeadBarView.showCloseBtn(true);
            mBeautifulAndFilterDialog.setVisibility(View.GONE);
        }
        if (cameraRotationSwitchDialog != null) {
            mHeadBarView.showCloseBtn(true);
            cameraRotationSwitchDialog.setVisibility(View.GONE);
        }
        // When finishing, recording resources are released now instead of in onDestroy.
        // destroyRecord nulls its fields, so the later call from onDestroy finds nothing left to
        // release.
        if (isFinishing()) {
            onSelectMediaSelectedListener = null;
            destroyRecord();
        }
        mUiContentView.setVisibility(View.GONE);
        mUiContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The module returns false to consume the back press itself, for example to keep its own
        // state. Otherwise the screen finishes.
        if (null != mRecordModule && !mRecordModule.onBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onSelectMediaSelectedListener = null;
        // Clears the static listener again and releases recording resources before unregistering
        // EventBus and the headset receiver.
        destroyRecord();
        EventBus.getDefault().unregister(this);
        unregisterHeadSetReceiver();
    }

    /**
     * 销毁所有video相关
     */
    private void destroyRecord() {
        if (mRecordModule != null) {
            mRecordModule.onDestroy();
            mRecordModule = null;
        }

        if (mRecordManager != null) {
            mRecordManager.destroy();
            mRecordManager = null;
        }
        HttpManager.getInstance().cancelRequest(this);
    }

    public String getShootType() {
        return mShootType;
    }

    //-------------  以下是回调区域 ---------------------

    /**
     * 翻转镜头的回调
     */
    @Override
    public void switchCamera() {
        // The header bar's switch button is enabled again in onCameraSwitchResult.
        logReport("lens_turn");
        if (null != mRecordManager) {
            mRecordManager.switchCamera();
        }
    }

    @Override
    public void mute(boolean isMute) {
        // Voice type 2 means muted and 1 means normal. gotoVideoEditActivity passes it on to the
        // editor.
        logReport("shooting_mute_btn");
        if (null != mDataHolder) {
            // 静音为2，正常为1
            mDataHolder.mVoiceType = isMute ? 2 : 1;
        }

    }

    /**
     * 关闭页面的回调
     */
    @Override
    public void setFinish() {
        // Same rule as onBackPressed: the module can consume the close action.
        if (null != mRecordModule && !mRecordModule.onBackPressed()) {
            return;
        }
        finish();
    }

    // ------- 特效 --------------------
    public void tuneupSticker() {
        isShowFilter = false;
        mRecordPreviewContainer.setShowFocus(false);
        if (null != mHeadBarView) {
            //此时隐藏取消按钮，防止遮挡
            mHeadBarView.showCloseBtn(false);
        }
        if (mRecordModule != null) {
            mRecordModule.setHide(false);
        }
        if (null != mARStickerDialog) {
            if (null != mRecordManager) {
                // Passes the manager's current sticker item to the panel as its last selection, or
                // null when there is no sticker effect.
                StickerEffect stickerEffect = mRecordManager.getStickerEffect();
                FuFaceItem item = null;
                if (null != stickerEffect && stickerEffect.item instanceof FilterItem) {
                    item = (FuFaceItem) stickerEffect.item;
                }
                mARStickerDialog.setItemLastSelected(item);
            }
            mARStickerDialog.setArType(mArType);
            mARStickerDialog.setVisibility(View.VISIBLE);
        }
        logReport("stickers");
    }

    /**
     * 按保存的美颜、瘦脸等级设置到RecordManager
     */
    public void setLastBeautifulThinFaceProgress() {
        if (null == mRecordManager) {
            return;
        }
        LAST_BEAUTIFUL_PROGRESS = UgcSharedPreferences.getBeautifulLevel(mArType);
        if (LAST_BEAUTIFUL_PROGRESS != -1) {
            mRecordManager.setBeauty((float) LAST_BEAUTIFUL_PROGRESS / (float) max);
        }

        LAST_THIN_FACE_PROGRESS = UgcSharedPreferences.getThinFaceLevel(mArType);
        if (LAST_THIN_FACE_PROGRESS != -1) {
            mRecordManager.setEyeAndFace((float) LAST_THIN_FACE_PROGRESS / (float) max);
        }
    }

    /**
     * 关闭贴纸view
     */
    private void hiddenDialogView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (null != mHeadBarView) {
            //显示取消按钮，方便操作
            mHeadBarView.showCloseBtn(true);
        }
        if (mRecordModule != null) {
            mRecordModule.setHide(true);
        }
    }

    /**
     * 美颜滤镜功能
     */
    public void selectbeautify() {
        isShowFilter = true;
        if (null != mRecordPreviewContainer) {
            mRecordPreviewContainer.setShowFocus(false);
        }
        if (mRecordModule != null) {
            mRecordModule.setHide(false);
        }
        if (null != mHeadBarView) {
            //此时隐藏取消按钮，防止遮挡
            mHeadBarView.showCloseBtn(false);
        }
        if (null != mBeautifulAndFilterDialog) {
            mBeautifulAndFilterDialog.setArType(mArType);
            mBeautifulAndFilterDialog.setVisibility(View.VISIBLE);
        }
        logReport("beautify");
    }

    /**
     * Setting isShowCameraRotationDialog makes closeView close the rotation panel. isShowFilter is
     * not cleared here, and closeView checks it first.
     */
    public void showCameraRotationSwitchDialog() {
        isShowCameraRotationDialog = true;
        if (null != mRecordPreviewContainer) {
            mRecordPreviewContainer.setShowFocus(false);
        }
        if (mRecordModule != null) {
            mRecordModule.setHide(false);
        }
        if (null != mHeadBarView) {
            //此时隐藏取消按钮，防止遮挡
            mHeadBarView.showCloseBtn(false);
        }
        if (null != cameraRotationSwitchDialog) {
            cameraRotationSwitchDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectStickerEffect(FuFaceItem item, String sourceType) {
        // mStickerId becomes "" when nothing is selected; logReport sends it as stickers_id on
        // "shooting_stop". Any exception in the steps below is swallowed, so the selection can be
        // applied only partly.
        try {
            if (item != null) {
                mStickerId = item.id;
            } else {
                mStickerId = "";
            }
            if ((null != mRecordManager) && mRecordManager instanceof RecordManager) {
                // A custom effect item sets its template. Any other item, or null, clears the
                // template left by an earlier selection.
                if (item instanceof CustomEffectItem) {
                    mRecordManager.setTemplateEffect(((CustomEffectItem) item).mTemplateInfo);
                } else {
                    //把上一次传入的templateEffect清除
                    mRecordManager.setTemplateEffect(null);
                }
            }

            if (null != mARStickerDialog) {
                mARStickerDialog.setVisibility(View.GONE);
                mStickerToastView.setVisibility(View.GONE);
            }
            if (null != mHeadBarView) {
                //显示取消按钮
                mHeadBarView.showCloseBtn(true);
            }
            if (mRecordModule != null) {
                mRecordModule.setHide(true);
            }

            if (null != item && !TextUtils.isEmpty(item.tip)) {
                showStickerChangeToast(item.tip);
            }
            if ((null != mRecordModule) && (null != mRecordManager)) {
                mRecordModule.setStickerImg(item);
            }
            // A null item sets a null sticker effect, which removes the current sticker.
            if (null != mRecordManager) {
                StickerEffect effect = null;
                if (null != item) {
                    effect = item.getSticker();
                }
                mRecordManager.setStickerEffect(effect, null);
            }
            if (Config.DEBUG) {
                if (item != null) {
                    LogUtils.d(duAR_tag, "SelectSticker:" + item.name + ", path:" + item.getFilePath());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 美颜滤镜
     */
    @Override
    public void onBeautiful(int progress) {
        // Stores the latest level in the static field and applies it scaled, for example 60 → 0.6.
        // It does not write preferences.
        LAST_BEAUTIFUL_PROGRESS = progress;
        if (null != mRecordManager) {
            mRecordManager.setBeauty((float) progress / (float) max);
        }
    }

    @Override
    public void onThinFace(int progress) {
        LAST_THIN_FACE_PROGRESS = progress;
        if (null != mRecordManager) {
            mRecordManager.setEyeAndFace((float) progress / (float) max);
        }
    }

    /**
     * The beauty panel's debug mode follows ArSettings' face-parameter debug setting.
     */
    @Override
    public boolean onBeautifulDebug() {
        if (ArSettings.isArFaceParamDebugModel()) {
            return true;
        }
        return false;
    }

    /**
     * 切换滤镜
     *
     * @param item
     * @param showToast 是否需要显示滤镜名称的 Toast
     */
    @Override
    public void changeFilter(FilterItem item, boolean showToast, int sourceType) {
        if (null == mRecordManager) {
            return;
        }

        if (null != mSelectItem && mSelectItem.equals(item)) {
            return;
        }

        mSelectItem = item;

        //调用sdk设置滤镜
        mRecordManager.setFilter(item.filter);//设置滤镜
        if (null != mRecordModule) {
            mRecordModule.changeFilter(item);
        }
        if (null == item) {
            return;
        }
        if (showToast) {
            showFilterChangeToast(item.name);
        }
    }

    /**
     * The strength is passed to the manager unchanged.
     */
    @Override
    public void onFilterVauleChanged(float strength) {
        if (null != mRecordManager) {
            mRecordManager.setFilterLevel(strength);
        }

    }

    /**
     * 显示滤镜变更的动画
     *
     * @param filterName 滤镜名称
     */
    private void showFilterChangeToast(String filterName) {
        mFilterToastView.setText(filterName);
        mFilterToastView.setVisibility(View.VISIBLE);
        ObjectAnimator toastAlphaAnimatorX = ObjectAnimator.ofFloat(mFilterToastView, "scaleX", 0.0f, 1.0f);
        ObjectAnimator toastAlphaAnimatorY = ObjectAnimator.ofFloat(mFilterToastView, "scaleY", 0.0f, 1.0f);
        ObjectAnimator toastAlphaAnimator = ObjectAnimator.ofFloat(mFilterToastView, "alpha", 0.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(toastAlphaAnimatorX).with(toastAlphaAnimatorY)
                .with(toastAlphaAnimator);
        animatorSet.setDuration(280);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator toastAlphaAnimator = ObjectAnimator.ofFloat(mFilterToastView, "alpha", 1.0f, 0.0f);
                toastAlphaAnimator.setStartDelay(100);
                toastAlphaAnimator.setDuration(320);
                toastAlphaAnimator.start();
            }
        });
        animatorSet.start();
    }

    /**
     * 显示特效贴纸变更的toast提示（toast提示消失靠ValueAnimator的自动更新，不太精准）
     *
     * @param chinese
     */
    private void showStickerChangeToast(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return;
        }
        mStickerToastView.setText(chinese);
        mStickerToastView.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(2000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((float) animation.getAnimatedValue() == 1
                        && mStickerToastView.getVisibility() == View.VISIBLE) {
                    mStickerToastView.setVisibility(View.GONE);
                }
            }
        });
        anim.start();
    }

    /**
     * Slides the picker off the bottom of the screen over 200 ms. At the end it shows the header
     * bar only if camera permission is held, then calls checkPermissions, which asks for
     * permissions or starts shooting. initShoot does nothing if data has already loaded.
     */
    @Override
    public void onPageTurnOff() {
        // 收起本地相册
        try {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(videoImageSelectView, "translationY", 0, UIUtils.getScreenHeight(mContext));
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if (null != mHeadBarView && hasPermissionsGranted()) {
                            mHeadBarView.setVisibility(View.VISIBLE);
                            mHeadBarView.showSwitchBtn(true);
                        }
                        videoImageSelectView.resetScorllPosAfterHide();
                        videoImageSelectView.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {

                    }
                    checkPermissions();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.setDuration(200);
            hideAnimator.start();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTitleShow(boolean show) {
    }

    /**
     * Only the "editor" entry asks for orientation first. Neutral dismisses and stays on the
     * screen, positive picks horizontal and negative picks vertical, and both of those continue to
     * the editor.
     */
    @Override
    public void onFinishSelectedListener() {
        if ("editor".equalsIgnoreCase(mPagefrom)) {
            VideoOrientationChooseDialog editOrientationChooseDialog = new VideoOrientationChooseDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_NEUTRAL) {
                        dialog.dismiss();
                        return;
                    }
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        mShootOrientation = SHOOT_ORIENTATION_HORIZONTAL;
                    } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                        mShootOrientation = SHOOT_ORIENTATION_VERTICAL;
                    }
                    dialog.dismiss();
                    jumpToVideoEditPage();
                }
            });
            editOrientationChooseDialog.show();
        } else {
            jumpToVideoEditPage();
        }
    }

    /**
     * Shows the loading dialog, hands off the selection and finishes. The dialog is dismissed in
     * onStop as the screen goes away.
     */
    private void jumpToVideoEditPage() {
        showDialog();
        if (null != onSelectMediaSelectedListener) {
            //会先把值返回给调用方
            gotoEditPage();
        } else {
            //调用sdk的videoEdit
            gotoVideoEditActivity();
        }
        finish();
    }

    /**
     * Packs entry data, the data holder's music, cover and voice settings, and the chorus video id
     * when present. froms holds the entry source, followed by the module's shoot source when that
     * is not empty.
     */
    public void gotoVideoEditActivity() {
        PreviewEditorData data = new PreviewEditorData();
        data.preTab = mPageTab;
        data.zipPath = mDownloadPath;
        data.zipMD5 = mDownloadZipMD5;
        data.topicId = mTopicId;
        data.modelId = mModelId;
        data.topicName = mTopicName;
        data.fromWhere = mPagefrom;
        data.source = mSource;
        data.orientation = mShootOrientation;
        if (mRecordModule instanceof VideoChorusShootRecordModule) {
            data.vid = ((VideoChorusShootRecordModule) mRecordModule).mVid;
        }
        data.type = PreviewEditorData.getFromToType(mPagefrom);
        if (null != mDataHolder) {
            data.coverTimestamp = mDataHolder.mExchangeTime;
            data.musicName = mDataHolder.mMusicName;
            data.musicId = mDataHolder.mMusicId;
            data.musicPath = mDataHolder.mMusicPath;
            data.voiceType = mDataHolder.mVoiceType;
            data.callback = mDataHolder.mCallBack;
        }
        data.froms.add(mPagefrom);
        if (null != mRecordModule) {
            String fromShoot = mRecordModule.getFromShoot();
            if (!TextUtils.isEmpty(fromShoot)) {
                data.froms.add(fromShoot);
            }
        }
        UgcSdk.getInstance().startVideoEditActivity(mContext, mPageTab, data);
    }

    SchemaLoadingDialog mDialog;

    /**
     * 去编辑页面前的过渡对话框
     */
    private void showDialog() {
        // The back key is consumed so the transition dialog can't be dismissed. A failure to show
        // it is caught and ignored.
        mDialog = new SchemaLoadingDialog(BaseActivity.toRealActivity(BaseActivity.toRealActivity(mContext)), null);
        // 播放动画
        mDialog.setAnimation("subtitle_loading.json");
        mDialog.changeTitleTV(View.INVISIBLE);
        mDialog.changeCancelView(View.GONE);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Receives the picker's selected media when the activity was launched in callback mode.
     */
    public interface OnSelectMediaSelectedListener {
        void onSelectMediaSelected(List<LocalEntity> list);
    }

    /**
     * 把选中的素材回调给调用方
     */
    public void gotoEditPage() {
        try {
            List<LocalEntity> selectedPath = VideoImagePicker.getInstance().getSelectedMedias();
            if (null != selectedPath && selectedPath.size() != 0) {
                if (null != onSelectMediaSelectedListener) {
                    onSelectMediaSelectedListener.onSelectMediaSelected(selectedPath);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the stored back scheme to the SDK callback for navigation, then finishes.
     */
    @Override
    public void onCloseActivty() {
        logReport("close_click");
        // 从那里进来就去哪里
        startAction(mBackScheme, this);
        finish();
    }

    public void startAction(String mSchemeFrom, Context mCurContext) {
        UgcSdk.getInstance().getUgcSdkCallback().goThereByScheme(mSchemeFrom, mCurContext);//使用外部带进来的回调
    }

    /**
     * Panel buttons re-ask only when shouldShowRequestPermissionRationale is true, which it is not
     * after a permanent denial or on a first request. Otherwise they show the settings dialog.
     * Storage uses code 2 from the storage-only panel and code 3 from the camera panel, so the
     * result handler knows which flow to continue.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ugc_capture_hint_view) {
            mFirstGuideLayout.setVisibility(View.GONE);
            UgcSharedPreferences.setFirstGuideLayout(false);
            if (mRecordModule instanceof VideoChorusShootRecordModule) {
                VideoChorusShootRecordModule module = (VideoChorusShootRecordModule) mRecordModule;
                module.showChorusHint();
            }
        } else if (id == R.id.authority_close_image) {
            onBackPressed();
        } else if (id == R.id.authority_album_layout) {
            if (mAuthFromWhere == 0) {
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    logReport("photo_pop", "1");
                } else {
                    showNoPermission();
                }
            } else {
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    logReport("photo_pop", "0");
                } else {
                    showNoPermission();
                }
            }
        } else if (id == R.id.authority_camera_layout) {
            // Before API 23 a runtime request can't change anything, so the camera button goes
            // straight to the settings dialog. The audio button below does the same.
            if (Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.M) {
                showNoPermission();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA}, 4);
                    logReport("camara_pop", "0");
                } else {
                    showNoPermission();
                }
            }
        } else if (id == R.id.authority_audio_layout) {
            if (Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.M) {
                showNoPermission();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO}, 5);
                    logReport("mic_pop", "0");
                } else {
                    showNoPermission();
                }
            }

        }
    }

    /**
     * Only a change to portrait resizes the filter and sticker panels, to 25% and 36% of the new
     * height. The rotation panel keeps the size it had.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (null != mBeautifulAndFilterDialog) {
                RelativeLayout.LayoutParams beautifulAndFilterLp = (RelativeLayout.LayoutParams) mBeautifulAndFilterDialog.getLayoutParams();
                beautifulAndFilterLp.width = UIUtils.getScreenWidth(mContext);
                beautifulAndFilterLp.height = (int) (UIUtils.getScreenHeight(mContext) * 0.25);
                mBeautifulAndFilterDialog.setLayoutParams(beautifulAndFilterLp);
            }
            if (null != mARStickerDialog) {
                RelativeLayout.LayoutParams StickerLp = (RelativeLayout.LayoutParams) mARStickerDialog.getLayoutParams();
                StickerLp.width = UIUtils.getScreenWidth(mContext);
                StickerLp.height = (int) (UIUtils.getScreenHeight(mContext) * 0.36);
                StickerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mARStickerDialog.setLayoutParams(StickerLp);
            }
        }
    }

    /**
     * Called by the headset receiver when the headset is unplugged, and forwarded to the record
     * module.
     */
    @Override
    public void disConnect() {
        mRecordModule.setHeadSetDisConnect();
    }

    /**
     * Stores the chosen orientation, re-applies rotation to the camera and overlay views, and
     * closes the rotation panel.
     */
    @Override
    public void onCameraRotationSwitch(String mShootOrientation) {
        this.mShootOrientation = mShootOrientation;
        updateCameraRotation();
        hiddenDialogView(cameraRotationSwitchDialog);
        isShowCameraRotationDialog = false;
    }

    public VideoImageSelectView getVideoImageSelectView() {
        return videoImageSelectView;
    }

    public String getmDownloadPath() {
        return mDownloadPath;
    }

    public String getmDownloadZipMD5() {
        return mDownloadZipMD5;
    }

    public HeadBarView getmHeadBarView() {
        return mHeadBarView;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public String getModelId() {
        return mModelId;
    }

    public String getTopicName() {
        return mTopicName;
    }

    public String getFromWhere() {
        return mPagefrom;
    }

    public String getmBackScheme() {
        return mBackScheme;
    }

    public static OnSelectMediaSelectedListener getOnSelectMediaSelectedListener() {
        return onSelectMediaSelectedListener;
    }

    /**
     * "shooting_stop" adds the sticker id. Every type in the list below also adds album_type,
     * source and from, plus vid when the chorus module is active.
     */
    public void logReport(String type) {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
        if ("shooting_stop".equals(type)) {
            AbstractMap.SimpleEntry<String, String> stickerId = new AbstractMap.SimpleEntry<String, String>("stickers_id", mStickerId);
            data.add(stickerId);
        }
        if ("beautify".equals(type) ||
                "stickers".equals(type) ||
                "shooting_start".equals(type) ||
                "shooting_stop".equals(type) ||
                "delete_up".equals(type) ||
                "confirm_delete".equals(type) ||
                "playstart".equals(type) ||
                "replay".equals(type) ||
                "recording_replay".equals(type) ||
                "recording_next".equals(type) ||
                "continue_edit".equals(type) ||
                "exit_replay".equals(type) ||
                "confirm_exit".equals(type) ||
                "cancel_exit".equals(type) ||
                "confirm_import".equals(type)) {
            AbstractMap.SimpleEntry<String, String> album_type = new AbstractMap.SimpleEntry<String, String>("album_type", mTopicId);
            AbstractMap.SimpleEntry<String, String> source = new AbstractMap.SimpleEntry<String, String>("source", mSource);
            AbstractMap.SimpleEntry<String, String> pageTab = new AbstractMap.SimpleEntry<String, String>("from", mPagefrom);
            data.add(album_type);
            data.add(source);
            data.add(pageTab);
            if (mRecordModule instanceof VideoChorusShootRecordModule) {
                AbstractMap.SimpleEntry<String, String> vid = new AbstractMap.SimpleEntry<String, String>("vid", ((VideoChorusShootRecordModule) mRecordModule).mVid);
                data.add(vid);
            }
        }
        VlogReportManager.doClickReport(type, mPageTab, mPageTag, "", mPagePreTab, mPagePreTag, "", data);
    }

    /**
     * Click report carrying a single "style" value.
     */
    public void logReport(String tag, String style) {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
        AbstractMap.SimpleEntry<String, String> style_map = new AbstractMap.SimpleEntry<String, String>("style", style);
        data.add(style_map);
        VlogReportManager.doClickReport(tag, mPageTab, mPageTag, null, mPagePreTab, mPagePreTag, "", data);
    }

    /**
     * "exit_pop" and "recording_cover" events get the same album_type, source, from and vid fields
     * as logReport, with a list created when the caller passed null. The previous location comes
     * from the SDK start data.
     */
    public void doOtherKeyReport(String key, String tag, List<AbstractMap.SimpleEntry<String, String>> data) {
        if ("exit_pop".equals(tag) || "recording_cover".equals(tag)) {
            if (null == data) {
                data = new ArrayList<>();
            }
            AbstractMap.SimpleEntry<String, String> album_type = new AbstractMap.SimpleEntry<String, String>("album_type", mTopicId);
            AbstractMap.SimpleEntry<String, String> source = new AbstractMap.SimpleEntry<String, String>("source", mSource);
            AbstractMap.SimpleEntry<String, String> pageTab = new AbstractMap.SimpleEntry<String, String>("from", mPagefrom);
            data.add(album_type);
            data.add(source);
            data.add(pageTab);
            if (mRecordModule instanceof VideoChorusShootRecordModule) {
                AbstractMap.SimpleEntry<String, String> vid = new AbstractMap.SimpleEntry<String, String>("vid", ((VideoChorusShootRecordModule) mRecordModule).mVid);
                data.add(vid);
            }
        }
        VlogReportManager.doOtherKeyReport(key, tag, mPageTab, mPageTag, null, mPagePreTab, mPagePreTag, UgcSdk.getInstance().getStartData().mPreLoc, data);
    }

    /**
     * Display report sent on every onResume, with videotype fixed to "album".
     */
    private void reportDiaplay() {
        List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<>();
        AbstractMap.SimpleEntry<String, String> videoTypeEntry = new AbstractMap.SimpleEntry<>("videotype", "album");
        data.add(videoTypeEntry);
        AbstractMap.SimpleEntry<String, String> albumType = new AbstractMap.SimpleEntry<>("album_type", mTopicId);
        data.add(albumType);
        AbstractMap.SimpleEntry<String, String> source = new AbstractMap.SimpleEntry<>("source", mSource);
        data.add(source);
        AbstractMap.SimpleEntry<String, String> fromEntry = new AbstractMap.SimpleEntry<>("from", mPagefrom);
        data.add(fromEntry);
        VlogReportManager.doOtherKeyReport("display", "", mPageTab, mPageTag, "", mPagePreTab, mPagePreTag, "", data);
    }

    // ------- 耳机插拔的广播 需要在这注册 --------------------
    private void registerHeadSetReceiver() {
        try {
            mHeadSetReceiver = new HeadSetReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            registerReceiver(mHeadSetReceiver, intentFilter);
            if (null != mRecordModule && !KokGuideUtils.userHeadset(VideoShootingActivity.this)) {
                mRecordModule.setHeadSetDisConnect();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unregistering a receiver that was never registered throws, so the exception is caught here.
     */
    private void unregisterHeadSetReceiver() {
        try {
            unregisterReceiver(mHeadSetReceiver);
        } catch (Exception e) {

        }
    }

}
