/*
 * Binds the recording controls of the shooting activity's layout and keeps the recorded segments:
 * mVideoList holds segment paths in recording order and mTimeMap maps each path to its length,
 * which getVideoLength sums. The constructor looks up every view at once, so the activity's layout
 * must already be inflated. The RecordManager, view/data holders and listeners arrive later
 * through setters, and checkAndNextStep needs mDataHolder to be set first. Helpers cover the
 * timer, the in-layout toast, the one- or two-button prompt, disk-space checks, deleting the last
 * segment, orientation switching and moving on to editing. The progress, pause-text and lifecycle
 * hooks are empty here.
 */
package com.baidu.ugc.ui.module.shoot;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.ar.duar.FilterItem;
import com.baidu.ugc.ar.fu.FuFaceItem;
import com.baidu.ugc.editvideo.record.IMediaLifeCycle;
import com.baidu.ugc.media.MetadataRetriever;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.record.RecordManager;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootDataHolder;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootViewHolder;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ui.dialog.BeautifulAndFilterDialog;
import com.baidu.ugc.ui.dialog.CameraRotationSwitchDialog;
import com.baidu.ugc.ui.manager.UgcFileManager;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.ui.module.RecordActionButton;
import com.baidu.ugc.ui.widget.VerticalTextView;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.ResourceReader;
import com.baidu.ugc.utils.VlogImageLoader;

import common.network.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述: Vlog拍摄页的录制模块
 */
public class ShootRecordModule implements IMediaLifeCycle, RecordControllerListener {
    protected static final String TAG = "RecordModule";
    /**
     * Message code for mHander: when it arrives the auto-save text view is hidden; showToast posts
     * it after a delay.
     */
    protected static final int AUTO_SAVE_TOAST = 0;
    /**
     * Message code for mHander: when it arrives mStartBtn.permitEndRecord() is called.
     */
    protected static final int AUTO_PAUSE_RECORD = 1;
    //拍摄页
    protected VideoShootingActivity mActivity;
    protected VideoShootViewHolder mViewHolder;
    //录制界面相关UI（自动保存提示，倒计时，删除，保存，美颜，图册等）
    protected RecordActionButton mStartBtn;
    protected ImageView mDeleteBtn;
    protected ImageView mSaveBtn;
    protected Chronometer mRecordTimer;
    protected TextView mTvRecordTimer;
    protected RelativeLayout mTimerLayout;
    protected VerticalTextView mRecordTimeView;
    protected VerticalTextView mRecordLengthView;
    protected VerticalTextView mRecordCountView;
    protected MyImageView mAlbumImg;
    protected RelativeLayout mAlbumBtn;
    protected MyImageView mStickerImg;
    protected RelativeLayout mStickerBtn;
    protected MyImageView mFilterImg;
    protected RelativeLayout mBeautyBtn;
    protected TextView mFilterTV;
    protected LinearLayout mRecordTimeLayout;
    protected LinearLayout mRecordHaltLayout;
    protected TextView mAutoSaveView;
    protected LinearLayout mDialogLayout;
    protected TextView mDialogContentView;
    protected Button mDialogOKBtn;
    protected Button mDialogCancelBtn;
    protected View mBtnDivider;
    protected View mRecordView;
    protected View mRecordIndicator;
    //录制模块辅助相关
    protected OnRecordListener mOnRecordListener;
    /**
     * Segment paths in recording order, so the newest segment is always the last element;
     * deleteLastVideo pops from the end and uses the path as the key into mTimeMap.
     */
    protected List<String> mVideoList = new ArrayList<String>();
    protected RecordManager mRecordManager;
    protected MetadataRetriever mr;
    protected boolean isStartSuccess = false;
    protected boolean isStopSuccess = true;
    /**
     * Segment length keyed by segment path; entries must share keys with mVideoList so deleting a
     * segment also drops its length from the total.
     */
    protected Map<String, Long> mTimeMap = new HashMap<>();
    protected OnDownloadListener mOnDownloadListener;
    protected BeautifulAndFilterDialog beautifulAndFilterDialog;
    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that builds this module, which is where the view updates below happen.
     */
    protected Handler mHander = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            switch (msg.what) {
                case AUTO_SAVE_TOAST:
                    mAutoSaveView.setVisibility(View.GONE);
                    break;
                case AUTO_PAUSE_RECORD:
                    mStartBtn.permitEndRecord();
                    break;
                default:
                    break;
            }
        }
    };
    protected RelativeLayout mCameraRotationBtn;
    protected TextView mCameraRotationTV;
    protected MyImageView mCameraRotationImg;
    protected CameraRotationSwitchDialog cameraRotationSwitchDialog;
    //数据相关
    protected VideoShootDataHolder mDataHolder;
    //按钮状态判断条件
    protected boolean isSingleBtn;// 为true的时候，弹框按钮只有一个：我知道了
    //是否正在录制
    protected boolean isRecording;
    /**
     * Set once by setHeadSetDisConnect and never cleared in this class; checkAndNextStep turns it
     * into mVoiceType 1 (true) or 0 (false).
     */
    protected boolean mHeadSetDisConnect = false;
    protected boolean isSaveVedioSuc = true;

    //传入拍摄页Activity
    public ShootRecordModule(VideoShootingActivity activity) {
        // The order matters: the activity is stored before initBaseView, which calls findViewById
        // on it.
        mActivity = activity;
        mr = new MetadataRetriever();
        // Any view id missing from the inflated layout makes a later call such as setTag or
        // setRotation throw NullPointerException here.
        initBaseView();
    }

    private void initBaseView() {
        mDeleteBtn = (ImageView) mActivity.findViewById(R.id.ugc_capture_record_delete_btn);
        // The tag records which drawable the delete button shows, since an ImageView cannot report
        // its resource id; setDelectBtnState resets image and tag together.
        mDeleteBtn.setTag(R.drawable.icon_record_delrecord);

        mStartBtn = (RecordActionButton) mActivity.findViewById(R.id.ugc_capture_record_start_layout);
        // Starts rotated 90 degrees, the same value the "h" branch of
        // updateShootRecordViewRotation applies.
        mStartBtn.setRotation(90);
        mSaveBtn = (ImageView) mActivity.findViewById(R.id.ugc_capture_record_save_btn);
        mRecordTimer = (Chronometer) mActivity.findViewById(R.id.guc_capture_record_timer);
        // Alpha 0 keeps the chronometer in the layout but invisible; showTimer supplies the real
        // alpha.
        mRecordTimer.setAlpha(0);
        mTvRecordTimer = (TextView) mActivity.findViewById(R.id.record_time_tx);
        mTimerLayout = (RelativeLayout) mActivity.findViewById(R.id.guc_capture_record_timer_layout);
        mRecordIndicator = mActivity.findViewById(R.id.guc_capture_indicator);
        mRecordView = mActivity.findViewById(R.id.ugc_capture_record_root);

        mAlbumBtn = (RelativeLayout) mActivity.findViewById(R.id.ugc_capture_record_album_container);
        mStickerImg = (MyImageView) mActivity.findViewById(R.id.ugc_capture_ar_sticker);
        mAlbumImg = (MyImageView) mActivity.findViewById(R.id.ugc_capture_record_album_img);
        mStickerBtn = (RelativeLayout) mActivity.findViewById(R.id.ugc_capture_sticker_container);
        mBeautyBtn = (RelativeLayout) mActivity.findViewById(R.id.ugc_capture_beauty_container);
        mFilterImg = (MyImageView) mActivity.findViewById(R.id.ugc_capture_ar_beauty);
        mFilterTV = (TextView) mActivity.findViewById(R.id.ugc_capture_beautify_tv);

        mRecordTimeLayout = (LinearLayout) mActivity.findViewById(R.id.ugc_capture_time_layout);
        mRecordTimeView = (VerticalTextView) mActivity.findViewById(R.id.ugc_capture_time);
        mRecordHaltLayout = (LinearLayout) mActivity.findViewById(R.id.ugc_capture_halt_layout);
        mRecordLengthView = (VerticalTextView) mActivity.findViewById(R.id.ugc_capture_length);
        mRecordCountView = (VerticalTextView) mActivity.findViewById(R.id.ugc_capture_fragment_count);


        mAutoSaveView = (TextView) mActivity.findViewById(R.id.ugc_capture_autosave_view);
        mDialogLayout = (LinearLayout) mActivity.findViewById(R.id.ugc_vedio_dialog_layout);
        mDialogContentView = (TextView) mActivity.findViewById(R.id.ugc_capture_common_dialog_message);
        mDialogOKBtn = (Button) mActivity.findViewById(R.id.ugc_capture_common_dialog_okbtn);
        mDialogCancelBtn = (Button) mActivity.findViewById(R.id.ugc_capture_common_dialog_cancelbtn);
        mBtnDivider = mActivity.findViewById(R.id.btn_divider);

        beautifulAndFilterDialog = (BeautifulAndFilterDialog) mActivity.findViewById(R.id.ugc_capture_beauty_filter_layout);
        mCameraRotationBtn = (RelativeLayout) mActivity.findViewById(R.id.ugc_capture_camera_rotation);
        mCameraRotationTV = (TextView) mActivity.findViewById(R.id.ugc_capture_camera_rotation_text);
        mCameraRotationImg = (MyImageView) mActivity.findViewById(R.id.ugc_capture_camera_rotation_img);
        cameraRotationSwitchDialog =
                (CameraRotationSwitchDialog) mActivity.findViewById(R.id.ugc_capture_camera_rotation_layout);

        // Initial state with no segments: delete is INVISIBLE (keeps its space) here, while
        // deleteLastVideo later uses GONE.
        mDeleteBtn.setVisibility(View.INVISIBLE);
        mStartBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setVisibility(View.GONE);

        // Dims the sticker icon to 20% while pressed and restores it on release; returning false
        // leaves the event unconsumed so other handlers on the container still get it.
        mStickerBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v,  MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStickerImg.setAlpha(0.2f);
                        break;
                    case MotionEvent.ACTION_UP:
                        mStickerImg.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }

    // 数据加载完成
    @Override
    public void dataLoad() {
    }

    public void setRecordManager( RecordManager recordManager) {
        mRecordManager = recordManager;
    }

    /**
     * 设置贴纸预览图标
     */
    public void setStickerImg( FuFaceItem item) {
        // Guards against the sticker view being absent.
        if (mStickerImg == null) {
            return;
        }
        // A null item or one without a background url falls back to the default sticker icon;
        // otherwise the url is loaded as a rounded image.
        if (item == null || item.bgurl == null) {
            mStickerImg.setImageResource(R.drawable.ic_record_tiezhi);
        } else {
            VlogImageLoader.loadRoundImage(mActivity, item.bgurl, mStickerImg, 6);
        }
    }

    /**
     * 改变美颜滤镜图标
     */
    public void changeFilter( FilterItem item) {
        if (item == null) {
            return;
        }
        // The filter named "原图" resets the label to the generic beautify string and the default
        // selector icon; any other filter shows its own name and image.
        if ("原图".equals(item.name)) {
            mFilterTV.setText(ResourceReader.getString(R.string.ugc_capture_widget_beautify));
            mFilterImg.setImageResource(R.drawable.ugc_capture_filter_selector);
        } else {
            mFilterTV.setText(item.name);
            VlogImageLoader.loadRoundImage(mActivity, item.bgurl, mFilterImg, 6);
        }
    }


    /**
     * 拍摄模块显示或隐藏
     *
     * @param isHide：为true时显示该模块，为false时隐藏
     */
    public void setHide( boolean isHide) {
        if (isHide) {
            mRecordView.setVisibility(View.VISIBLE);
        } else {
            mRecordView.setVisibility(View.GONE);
        }
    }

    // 显示提示框
    protected void showDialog( String msg,  boolean isSingleBtn) {
        // The mode is kept in the field so it can be checked after the prompt is shown.
        // Single-button mode hides OK and the divider and relabels Cancel; two-button mode
        // restores both and the plain cancel text.
        this.isSingleBtn = isSingleBtn;
        mDialogContentView.setText(msg);
        if (isSingleBtn) {
            mDialogOKBtn.setVisibility(View.GONE);
            mBtnDivider.setVisibility(View.GONE);
            mDialogCancelBtn.setText(R.string.btn_ikonw_word);
        } else {
            mDialogOKBtn.setVisibility(View.VISIBLE);
            mBtnDivider.setVisibility(View.VISIBLE);
            mDialogCancelBtn.setText(R.string.cancel);
        }
        mDialogLayout.setVisibility(View.VISIBLE);
    }

    protected void refreshPauseText( int pauseNum,  int length) {
    }

    @Override
    public void onProgress( long time) {
    }

    // 录制开始
    public void onStartSuccess() {
        // Only the flag changes here; mOnRecordListener is not notified by this method.
        isRecording = true;
    }

    // 录制结束
    public void onStopSuccess() {
        isRecording = false;
    }

    public boolean isRecordState() {
        // Reflects the last onStartSuccess or onStopSuccess call; false before either runs.
        return isRecording;
    }


    public void setHeadSetDisConnect() {
        mHeadSetDisConnect = true;
    }

    // 获取当前录制视频总长度
    protected int getVideoLength() {
        // An empty map returns 0 at once.
        if (mTimeMap.size() == 0) {
            return 0;
        }
        int videoLenght = 0;
        if (mTimeMap != null && mTimeMap.size() != 0) {
            Set<String> keySet = mTimeMap.keySet();
            for (String key : keySet) {
                // Each Long is unboxed and added to an int through compound assignment, which
                // narrows silently: segments of 2000 and 3000 give 5000, but a total above
                // Integer.MAX_VALUE wraps, and a null value would throw on unboxing.
                videoLenght += mTimeMap.get(key);
            }
        }
        return videoLenght;
    }

    protected int getMinDuration() {
        // Used by showToast as a delay in seconds; with 0 the hide message is delivered as soon as
        // the queue reaches it, so the toast text disappears almost at once unless a subclass
        // returns more.
        return 0;
    }

    protected void showTimer( float param) {
        // The caller's alpha reveals the chronometer; the base is reset to now so it reads from
        // zero, but start() is not called here.
        mRecordTimer.setAlpha(param);
        mTimerLayout.setVisibility(View.VISIBLE);
        mRecordIndicator.setVisibility(View.VISIBLE);
        mRecordTimer.setBase(SystemClock.elapsedRealtime());
    }

    //资源隐藏
    protected void hiddenTimer() {
        mRecordIndicator.setVisibility(View.GONE);
        mRecordTimer.setAlpha(0);
        // The base is reset as well, so a later showTimer or start begins from zero rather than
        // from the old run.
        mRecordTimer.setBase(SystemClock.elapsedRealtime());
        mTimerLayout.setVisibility(View.GONE);
    }

    public void showToast( int textId) {
        String content = mActivity.getResources().getString(textId);
        showToast(content);
    }

    public void showToast( String content) {
        mAutoSaveView.setText(content);
        mAutoSaveView.setVisibility(View.VISIBLE);
        // Delay is getMinDuration() * 1000 ms, e.g. 3 gives 3000 ms. Earlier pending hide messages
        // are not removed, so an older one can hide a newer toast before its own delay ends.
        mHander.sendEmptyMessageDelayed(AUTO_SAVE_TOAST, getMinDuration() * 1000);
    }

    //判断当前可用磁盘空间是否大于100MB
    protected boolean isCanCaptrurehDisk() {
        // The threshold is 100 * 1024 * 1024 = 104,857,600; equal to it returns false.
        if (UgcFileManager.getAvailableSize() > 100 * 1024 * 1024) {
            //可用空间大于100MB
            return true;
        }
        return false;
    }

    //判断当前可用磁盘空间是否大于50MB
    protected boolean isNotCanCaptureDisk() {
        // Returns true only when more than 50 * 1024 * 1024 = 52,428,800 is available, false
        // otherwise, whatever the method's name suggests.
        if (UgcFileManager.getAvailableSize() > 50 * 1024 * 1024) {
            //可用空间大于50MB
            return true;
        }
        return false;
    }

    /**
     * Returns true, and deletes the file, when the file is larger than the available space; an
     * empty or null path returns false. A missing file has length 0, so it returns false unless
     * the available size is negative.
     */
    protected boolean isHaveDiskToSave( String videoPath) {
        //判断文件是否大于可用的磁盘空间，是则删除该文件
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        File videoFile = new File(videoPath);
        boolean isHave = videoFile.length() > UgcFileManager.getAvailableSize();
        if (Config.DEBUG) {
            // Logged only in debug builds; getAvailableSize is queried again here, so the logged
            // value can differ from the one compared above.
            LogUtils.e(TAG, "leng = " + videoFile.length() + " getAvailableSize = " + UgcFileManager.getAvailableSize());
        }
        if (isHave && videoFile.exists()) {
            videoFile.delete();
        }
        return isHave;
    }

    public void setVideoShootViewHolder( VideoShootViewHolder holder) {
        mViewHolder = holder;
    }

    public void setVideoShootDataHolder( VideoShootDataHolder dataHolder) {
        mDataHolder = dataHolder;
    }

    //删除最后录制的一段视频
    protected void deleteLastVideo() {
        // Nothing to delete: no listener call, no view changes.
        if (mVideoList == null || mVideoList.size() == 0) {
            return;
        }
        // The newest path is removed and its length dropped from the map, then refreshPauseText
        // gets the new count and total. Example: segments a (2000) and b (3000) become count 1 and
        // length 2000.
        String videoPath = mVideoList.remove(mVideoList.size() - 1);
        if(mTimeMap!=null) {
            mTimeMap.remove(videoPath);
        }
        refreshPauseText(mVideoList.size(), getVideoLength());
        // The reset of delete, album, rotation, save and halt views runs whenever no segments
        // remain. Only the listener call is guarded by the listener check.
        if (mVideoList.size() == 0) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onDeleteAllVideo();
            }
            mDeleteBtn.setVisibility(View.GONE);
            mAlbumBtn.setVisibility(View.VISIBLE);
            mCameraRotationBtn.setVisibility(View.VISIBLE);
            mSaveBtn.setVisibility(View.GONE);
            mRecordHaltLayout.setVisibility(View.GONE);
        }
    }

    public void setDelectBtnState() {
        // Acts only while the delete button is selected: it deselects it and restores the default
        // image and matching tag, otherwise nothing changes.
        if (mDeleteBtn != null && mDeleteBtn.isSelected()) {
            mDeleteBtn.setSelected(false);
            mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord);
            mDeleteBtn.setTag(R.drawable.icon_record_delrecord);
        }
    }

    //刷新系统相册
    protected void refreshSystemAlbum( String albumPath) {
        // An empty path is ignored; otherwise a media-scanner broadcast for the file's Uri is sent
        // through the real activity so the gallery can pick up the saved file.
        if (!TextUtils.isEmpty(albumPath)) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(albumPath);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mActivity.getRealActivity().sendBroadcast(intent);
        }
    }

    /**
     * 跳转到下一个界面，并结束拍摄页
     */
    protected void checkAndNextStep() {
        // The null check covers mActivity only; mDataHolder must already be set through
        // setVideoShootDataHolder or the else branch throws.
        if(mActivity == null) {
            return;
        }
        // A registered static media-selection listener sends the flow to gotoEditPage; otherwise
        // the headset state becomes the voice type before gotoVideoEditActivity. Either way the
        // shooting activity is finished afterwards.
        if (VideoShootingActivity.getOnSelectMediaSelectedListener() != null) {
            mActivity.gotoEditPage();
        } else {
            mDataHolder.mVoiceType =
                    mHeadSetDisConnect ? 1 : 0;
            mActivity.gotoVideoEditActivity();
        }
        mActivity.getRealActivity().finish();
    }

    /**
     * 根据横竖屏(9:16),完成录制模块布局转换
     *
     * @param cameraFacing：横竖屏标识：h为横屏，其他为竖屏
     */
    public void updateShootRecordViewRotation( String cameraFacing) {
        // The timer and halt layout params are changed in place and set back at the end, so the
        // new rules take effect on the next layout pass.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mTimerLayout.getLayoutParams();
        RelativeLayout.LayoutParams halfParams =
                (RelativeLayout.LayoutParams) mRecordHaltLayout.getLayoutParams();
        int standard = (mTimerLayout.getWidth() - mTimerLayout.getHeight()) / 2;

        // Only "h", in any case, selects landscape; every other value, including null, takes the
        // portrait branch.
        if ("h".equalsIgnoreCase(cameraFacing)) {
            // Rules of the other orientation are removed before new ones are added, so the anchors
            // cannot conflict. Landscape leaves topMargin as it was, while portrait sets it.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            halfParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            halfParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            halfParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            halfParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // In landscape the timer and every control turn 90 degrees while the halt layout goes
            // to 0; portrait does the reverse, with the halt layout at -90.
            mTimerLayout.setRotation(90);
            mRecordHaltLayout.setRotation(0);
            mAlbumBtn.setRotation(90);
            mCameraRotationBtn.setRotation(90);
            mBeautyBtn.setRotation(90);
            mStickerBtn.setRotation(90);
            mDeleteBtn.setRotation(90);
            mSaveBtn.setRotation(90);
            mStartBtn.setRotation(90);

            mAutoSaveView.setRotation(90);
            // Only the dialog's first child is rotated, not the dialog container, so the layout
            // must hold at least one child.
            mDialogLayout.getChildAt(0).setRotation(90);

            mCameraRotationTV.setText("16:9");
            mCameraRotationImg.setImageResource(R.drawable.ugc_capture_camera_rotation_switch_16_9_selector);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // dip2px converts 10 dp to pixels for this screen density.
            layoutParams.topMargin = UIUtils.dip2px(mTimerLayout.getContext(), 10);

            halfParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            halfParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            halfParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            halfParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A negative margin of -20 dp pulls the halt layout up past the parent's top edge.
            halfParams.topMargin = UIUtils.dip2px(mRecordHaltLayout.getContext(), -20);

            mTimerLayout.setRotation(0);
            mRecordHaltLayout.setRotation(-90);
            mAlbumBtn.setRotation(0);
            mCameraRotationBtn.setRotation(0);
            mBeautyBtn.setRotation(0);
            mStickerBtn.setRotation(0);
            mDeleteBtn.setRotation(0);
            mSaveBtn.setRotation(0);
            mStartBtn.setRotation(0);

            mAutoSaveView.setRotation(0);
            mDialogLayout.getChildAt(0).setRotation(0);

            mCameraRotationTV.setText("9:16");
            mCameraRotationImg.setImageResource(R.drawable.ugc_capture_camera_rotation_switch_9_16_selector);
        }
        mTimerLayout.setLayoutParams(layoutParams);
        mRecordHaltLayout.setLayoutParams(halfParams);

        // Both dialogs receive the same orientation string so they rotate with the rest of the
        // controls.
        beautifulAndFilterDialog.setViewRotation(cameraFacing);
        cameraRotationSwitchDialog.setViewRotation(cameraFacing);
    }

    public void setOnRecordListener( OnRecordListener listener) {
        mOnRecordListener = listener;
    }



    public void setOnDownloadListener( OnDownloadListener listener) {
        mOnDownloadListener = listener;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true here, whatever the recording state.
        return true;
    }

    /**
     * 接口：录制监听
     */
    public interface OnRecordListener {
         /**
         * 录制开始时调用
         */
        void onRecordStart();

        /**
         * 录制结束时调用
         */
        void onRecordStop();

        /**
         * 录制的视频全部删除后调用
         */
        void onDeleteAllVideo();
    }

    /**
     * 接口：下载监听
     */
    public interface OnDownloadListener {
        void onStart( String songId,  DownloadTask task,  float index);

        void onProgress( float prongress);

        void onSuccess( String result);

        void onFailure();
    }

    @Override
    public String getFromShoot() {
        // Always returns null here.
        return null;
    }
}
