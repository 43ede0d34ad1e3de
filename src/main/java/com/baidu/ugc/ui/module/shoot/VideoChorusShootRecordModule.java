/*
 * Drives a vertical chorus recording screen, in which the user records segments over a downloaded
 * follow video while lyrics scroll in step with the recording. dataLoad reads the song id and
 * calls requestSingData, which fetches a template on a background thread. Its success callback
 * starts the lyrics download and the video download. The video download's success handler stores
 * the music data, derives the small-window geometry, passes it to the record manager through
 * setFollowRecord, and sizes the player controls. The record button then goes through
 * startOrPause, a countdown, startRecord and startRecording; stopRecord and stopRecording end a
 * segment. The isStartSuccess and isStopSuccess flags gate these calls, while mVideoList and
 * mTimeMap hold the finished segments that resetInit deletes.
 */
package com.baidu.ugc.ui.module.shoot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.Config;
import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.bean.TemplateTailBean;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.lyrics.LyricsDownloadManager;
import com.baidu.ugc.network.HttpManager;
import com.baidu.ugc.network.request.KSongTemplateRequest;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.record.OnRecordingStatusChangeObserver;
import com.baidu.ugc.record.contract.ChorusRecordContract;
import com.baidu.ugc.record.presenter.ChorusRecordPresenter;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;
import com.baidu.ugc.ui.module.MyImageView;
import com.baidu.ugc.ui.module.view.PlayerControlContainer;
import com.baidu.ugc.ui.view.CountDownView;
import com.baidu.ugc.ui.widget.VertRecordProgressBar;
import com.baidu.ugc.ui.widget.VerticalTextView;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.MediaCommonUtils;
import com.baidu.ugc.utils.MediaInfoUtil;
import com.baidu.ugc.utils.MusicPlayManager;
import com.baidu.ugc.utils.TimeUtil;
import com.baidu.ugc.utils.UIUtils;
import com.baidu.ugc.utils.VideoUtils;
import com.lyric.library.core.LyricsReader;
import com.lyric.library.core.widget.FloatLyricsView;

import common.video.DownloadCallback2;
import common.video.VideoDownloader;
import common.network.download.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class VideoChorusShootRecordModule extends FollowRecordModule implements View.OnClickListener, ChorusRecordContract.View {
    private RelativeLayout mRecordFinishLayout;
    private RelativeLayout mRecordBackLayout;
    private VerticalTextView mRecordBackHint1;
    private VerticalTextView mRecordBackHint2;
    private VerticalTextView mRecordCompleteText;
    private VerticalTextView mRecordCompleteNoticeText;
    private VerticalTextView mRecordReBtn;
    private VerticalTextView mRecordFinishBtn;
    private VerticalTextView mRecordBackReBtn;
    private VerticalTextView mRecordBackSureBtn;
    private VerticalTextView mRecordBackCancelBtn;
    private VerticalTextView mRecordStartHintText;
    private VerticalTextView mRecordAlbumHintText;
    private MyImageView mRecordFinishChorusView;
    private LottieAnimationView mRecordFinishLottieView;
    private RotateAnimation mRotateAnimation;
    private FloatLyricsView mFloatLyricsView;
    private CountDownView mCountDownView;
    private PlayerControlContainer mPlayerControlContainer;
    /**
     * Set by the first successful video download; later success callbacks only dismiss the dialog
     * and return, so the music data and follow-record setup run once.
     */
    private boolean isDownloadSuccess = false;
    private String mSongId;
    /**
     * Video id taken from the template response in requestSingData; empty until that response
     * arrives.
     */
    public String mVid;
    /**
     * Keeps showChorusHint to a single showing per module instance; onDestroy clears it.
     */
    private boolean isShowedToast = false;
    /**
     * Makes dataLoad run its setup and network request only once, however often it is called.
     */
    private boolean isDataLoadSuccess = false;
    /**
     * Recorded duration at which the current segment started, added to per-segment progress to get
     * the lyrics time; -1 until the first segment starts or a seek arrives.
     */
    private long lastPauseTime = -1;

    private String mMusicName;
    private String mMusicId;
    private String mVideoUrl;
    /**
     * Path of the downloaded lyrics file, set only when the lyrics download completes; while it is
     * empty, startRecording loads no lyrics.
     */
    private String mLyricsFilePath;
    /**
     * Created only after the follow video has downloaded, so every lifecycle method null-checks
     * it.
     */
    private ChorusRecordPresenter mChorusRecordPresenter;

    /**
     * initViews must run before initListener, because the listeners attach to the views that
     * initViews looks up and inflates.
     */
    public VideoChorusShootRecordModule(VideoShootingActivity act) {
        super(act);
        mFollowType = "0";
        initViews();
        initListener();
    }

    /**
     * Finishes the host activity when the intent or its "data_key" bundle is missing. The bundle's
     * contents are not read; the song id comes from the data holder's model id.
     */
    private void initQueryArguments(Intent intent) {
        if (intent == null) {
            mActivity.getActivity().finish();
            return;
        }

        Bundle bundle = intent.getBundleExtra("data_key");

        if (bundle == null) {
            mActivity.getActivity().finish();
            return;
        }
        mSongId = mDataHolder.mModelId;
    }

    /**
     * Inflates the chorus overlay into the extension container and configures its layers: toast,
     * finish, exit confirmation, hints, lyrics view, player controls and countdown.
     */
    private void initViews() {
        mTvRecordTimer.setVisibility(View.VISIBLE);
        mStartBtn.setRecordButtonImageResource(R.drawable.ugc_capture_record_pause_checked);
        mViewExtcontainer = (FrameLayout) mActivity.findViewById(R.id.view_ext_container);
        // Inflation must come first, because every lookup below except the progress bar searches
        // mViewExtcontainer for views from this layout.
        LayoutInflater.from(mActivity).inflate(R.layout.layout_chorus_shoot, mViewExtcontainer);
        mRecordProgressBar = (VertRecordProgressBar) mActivity.findViewById(R.id.ugc_capture_record_progress_bar);
        // Uses the defaults of 0 and 60 seconds here; setFollowRecord later replaces the maximum
        // with the follow video's length in seconds.
        mRecordProgressBar.setMinDuration(getMinDuration());
        mRecordProgressBar.setMaxDuration(getMaxDuration());
        mTogetherShootToastLayout = (LinearLayout) mViewExtcontainer.findViewById(R.id.shoot_toast_layout);
        mTogetherShootToastFrontView = (VerticalTextView) mViewExtcontainer.findViewById(R.id.shoot_toast_front_txt);
        mTogetherShootToastFrontView.setTextSize(14);
        mTogetherShootToastMiddleView = (VerticalTextView) mViewExtcontainer.findViewById(R.id.shoot_toast_middle_txt);
        mTogetherShootToastMiddleView.setTextSize(14);
        // Only the middle toast piece is tinted, so the template's middle text stands out from the
        // front and last pieces.
        mTogetherShootToastMiddleView.setTextColor(mActivity.getActivity().getResources().getColor(R.color.custom_dialog_bg_btn_red_normal));
        mTogetherShootToastLastView = (VerticalTextView) mViewExtcontainer.findViewById(R.id.shoot_toast_last_txt);
        mTogetherShootToastLastView.setTextSize(14);

        // Recording finished layer
        mRecordFinishLayout = (RelativeLayout) mViewExtcontainer.findViewById(R.id.record_finish_layout);
        mRecordCompleteText = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_commplete_hint_text);
        mRecordCompleteText.setTextColor(Color.WHITE);
        mRecordCompleteText.setTextSize(30);
        mRecordCompleteText.setWordText(mActivity.getResources().getString(R.string.record_finish_hint));
        mRecordCompleteNoticeText = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_commplete_notice_text);
        mRecordCompleteNoticeText.setTextColor(Color.WHITE);
        mRecordCompleteNoticeText.setTextSize(17);
        mRecordCompleteNoticeText.setWordText(mActivity.getResources().getString(R.string.record_finish_notice), 190, 42);
        mRecordReBtn = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_re_btn);
        mRecordReBtn.setTextColor(Color.WHITE);
        mRecordReBtn.setTextSize(17);
        mRecordReBtn.setWordText(mActivity.getResources().getString(R.string.record_re_btn), 190, 42);
        mRecordFinishBtn = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_finish_btn);
        mRecordFinishBtn.setTextColor(Color.WHITE);
        mRecordFinishBtn.setTextSize(17);
        mRecordFinishBtn.setWordText(mActivity.getResources().getString(R.string.record_finish_btn), 190, 42);
        mRecordFinishChorusView = (MyImageView) mViewExtcontainer.findViewById(R.id.record_finish_chorus_view);
        // The disc is a square 1.16 times the screen width. On a 1080-wide screen it is 1252
        // square, with a top margin of -626 so only its lower half shows and a left margin of
        // -(1252-1080)/2 = -86 to center it.
        int screenWidth = UIUtils.getWindowWidth(mActivity);
        int chorusWidth = (int) (screenWidth * 1.16);
        int chorusOffsetY = (int) (chorusWidth / 2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(chorusWidth, chorusWidth);
        layoutParams.topMargin = -chorusOffsetY;
        layoutParams.leftMargin = -(chorusWidth - screenWidth) / 2;
        mRecordFinishChorusView.setLayoutParams(layoutParams);
        mRecordFinishLottieView = (LottieAnimationView) mViewExtcontainer.findViewById(R.id.record_finish_lottie_view);
        FrameLayout.LayoutParams lottieParams = new FrameLayout.LayoutParams(UIUtils.dip2px(mActivity, 200), UIUtils.dip2px(mActivity, 200));
        // Integer arithmetic places the 200dp animation relative to the disc. For a 1252 disc:
        // 1252*145 = 181540, /2 = 90770, /217 = 418.
        lottieParams.topMargin = (int) (chorusWidth * 145 / 2 / 217);
        mRecordFinishLottieView.setLayoutParams(lottieParams);
        mRecordFinishLottieView.setAnimation("ugc_chorus_music.json");
        // Loops the animation so it keeps playing for as long as the finish layer is shown;
        // hiddenFinishAnimation cancels it.
        mRecordFinishLottieView.loop(true);

        // Exit confirmation layer
        mRecordBackLayout = (RelativeLayout) mViewExtcontainer.findViewById(R.id.record_back_layout);
        mRecordBackHint1 = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_back_hint1);
        mRecordBackHint1.setTextColor(Color.BLACK);
        mRecordBackHint1.setTextSize(18);
        mRecordBackHint1.setWordText(mActivity.getResources().getString(R.string.record_back_hint1), 315, 30, true);
        mRecordBackHint2 = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_back_hint2);
        mRecordBackHint2.setTextColor(Color.BLACK);
        mRecordBackHint2.setTextSize(18);
        mRecordBackHint2.setWordText(mActivity.getResources().getString(R.string.record_back_hint2), 315, 30, true);
        mRecordBackReBtn = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_back_re_btn);
        mRecordBackReBtn.setTextColor(Color.BLACK);
        mRecordBackReBtn.setTextSize(16);
        mRecordBackReBtn.setWordText(mActivity.getResources().getString(R.string.record_re_btn), 315, 48);
        mRecordBackSureBtn = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_back_sure_btn);
        mRecordBackSureBtn.setTextColor(Color.BLACK);
        mRecordBackSureBtn.setTextSize(16);
        mRecordBackSureBtn.setWordText(mActivity.getResources().getString(R.string.record_back_sure_btn), 315, 48);
        mRecordBackCancelBtn = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_back_cancel_btn);
        mRecordBackCancelBtn.setTextColor(Color.BLACK);
        mRecordBackCancelBtn.setTextSize(16);
        mRecordBackCancelBtn.setWordText(mActivity.getResources().getString(R.string.dialog_cancel), 275, 48);

        // Start hint
        mRecordStartHintText = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_start_hint_text);
        mRecordStartHintText.setTextColor(Color.WHITE);
        mRecordStartHintText.setTextSize(14);
        mRecordStartHintText.setWordText(mActivity.getResources().getString(R.string.record_start_hint_text), 115, 32);
        // Album hint
        mRecordAlbumHintText = (VerticalTextView) mViewExtcontainer.findViewById(R.id.record_album_hint_text);
        mRecordAlbumHintText.setTextColor(Color.WHITE);
        mRecordAlbumHintText.setTextSize(14);
        mRecordAlbumHintText.setWordText(mActivity.getResources().getString(R.string.record_album_hint_text), 198, 44);
        // The lyrics container is made visible here and receives a lyrics view built in code
        // rather than inflated.
        RelativeLayout layout = (RelativeLayout) mActivity.findViewById(R.id.vlog_lyrics_layout);
        layout.setVisibility(View.VISIBLE);
        mFloatLyricsView = new FloatLyricsView(mActivity);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(UIUtils.dip2px(mActivity, 110), ViewGroup.LayoutParams.MATCH_PARENT);
        mFloatLyricsView.setLayoutParams(param);
        // addView installs the params passed to it, so the lyrics view is laid out 100dp wide and
        // full height.
        layout.addView(mFloatLyricsView, new ViewGroup.LayoutParams(UIUtils.dip2px(mActivity, 100), ViewGroup.LayoutParams.MATCH_PARENT));
        // The same 22sp size is passed twice, so both font-size parameters of the lyrics view get
        // one value.
        mFloatLyricsView.setFontSizes((int) UIUtils.sp2px(mActivity.getResources(), 22), (int) UIUtils.sp2px(mActivity.getResources(), 22));
        mFloatLyricsView.setSpaceLineHeight(UIUtils.dip2px(mActivity, 12));
        mPlayerControlContainer = (PlayerControlContainer) mViewExtcontainer.findViewById(R.id.player_control_container);
        mCountDownView = (CountDownView) mViewExtcontainer.findViewById(R.id.count_down_view);
    }

    /**
     * Each call builds a new rotation about the disc's center, one turn every 4.5 seconds,
     * repeated without end, and starts the looping Lottie animation alongside it.
     */
    private void showFinishAnimation() {
        mRecordFinishChorusView.setVisibility(View.VISIBLE);
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(4500);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRecordFinishChorusView.startAnimation(mRotateAnimation);
        mRecordFinishLottieView.setVisibility(View.VISIBLE);
        mRecordFinishLottieView.playAnimation();
    }

    private void hiddenFinishAnimation() {
        mRecordFinishChorusView.setVisibility(View.GONE);
        // clearAnimation is needed to stop the infinite rotation; hiding the view alone would
        // leave it attached.
        mRecordFinishChorusView.clearAnimation();
        mRecordFinishLottieView.setVisibility(View.GONE);
        mRecordFinishLottieView.cancelAnimation();
    }

    /**
     * Shows the template toast for 3 seconds. On a first chorus start it then shows the start hint
     * for 2 seconds and stores that the first start has happened. dataLoad calls this only when
     * that preference is already false, so from there the start-hint branch runs only if the flag
     * changes during the delay.
     */
    public void showChorusHint() {
        if (isShowedToast) {
            return;
        }
        isShowedToast = true;
        mTogetherShootToastLayout.setVisibility(View.VISIBLE);
        mTogetherShootToastLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTogetherShootToastLayout.setVisibility(View.GONE);
                if (UgcSharedPreferences.isFirstChorusStartLayout()) {

                    mRecordStartHintText.setVisibility(View.VISIBLE);
                    mRecordStartHintText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecordStartHintText.setVisibility(View.GONE);
                        }
                    }, 2000);
                    UgcSharedPreferences.setFirstChorusStartLayout(false);
                }
            }
        }, 3000);
    }

    /**
     * Wires the progress bar, the click targets, the timer label, the video downloader and the
     * seek observer. It relies on views that initViews has already set.
     */
    private void initListener() {
        mRecordProgressBar.setOnProgressListener(new VertRecordProgressBar.OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Each progress tick refreshes the record controls through the base class.
                updateRecordStatus();
            }

            @Override
            public void onFinish() {
                stopRecord();
                updateRecordStatus();
                showFinishAnimation();
                mRecordFinishLayout.setVisibility(View.VISIBLE);
                mViewExtcontainer.setClickable(true);
                mViewExtcontainer.setBackgroundColor(mActivity.getResources().getColor(R.color.black_60));
                mRecordProgressBar.setMaxProgress();
                if (mFloatLyricsView != null) {
                    mFloatLyricsView.resetView();
                }
                if (mActivity != null) {
                    mActivity.doOtherKeyReport("display", "recording_cover", null);
                }
                notifyStatusChanged(13, false);
            }
        });
        mDialogCancelBtn.setOnClickListener(this);
        mDialogOKBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mAlbumBtn.setOnClickListener(this);
        mStickerBtn.setOnClickListener(this);
        mBeautyBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mRecordFinishBtn.setOnClickListener(this);
        mRecordCompleteNoticeText.setOnClickListener(this);
        mRecordReBtn.setOnClickListener(this);
        mRecordBackReBtn.setOnClickListener(this);
        mRecordBackSureBtn.setOnClickListener(this);
        mRecordBackCancelBtn.setOnClickListener(this);
        mRecordTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (mRecordProgressBar != null) {
                    int progress = (int) mRecordProgressBar.getProgress();
                    // The label shows the progress bar's whole seconds rather than the
                    // chronometer's own time, so it continues from the earlier segments: 17.8
                    // shows as 17 seconds.
                    mTvRecordTimer.setText(TimeUtil.second2MinSecond(progress));
                }
            }
        });
        mDownloadVideoManager = new VideoDownloader(mActivity, new DownloadCallback2() {
            @Override
            public void onStart(String path, DownloadTask downloadTask, float progress) {
                // Once isCloseDownload is set, start and progress callbacks are ignored; failure
                // and success are still handled.
                if (isCloseDownload) {
                    return;
                }
                LogUtils.e("RecordModule", "onStart->filePath:" + path + ",progress:" + progress);
                mDownloadTask = downloadTask;
                showDownloadVideoDialog();
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onStart(path, downloadTask, progress);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (isCloseDownload) {
                    return;
                }
                LogUtils.e("RecordModule", "onProgress->progress:" + progress);
                // Called on every progress tick so the dialog reappears if it was dismissed while
                // the download continues.
                showDownloadVideoDialog();
                if (mDownloadVideoProgressDialog != null) {
                    mDownloadVideoProgressDialog.setRoundProgress(progress);
                }
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onProgress(progress);
                }
            }

            @Override
            public void onFailure() {
                LogUtils.e("RecordModule", "onFailure");
                dismissDownloadVideoDialog();
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onFailure();
                }
            }

            @Override
            public void onSuccess(String vedioPath) {
                if (mDownloadVideoProgressDialog != null) {
                    // The dialog is marked successful before it is dismissed, on every success
                    // callback, even the repeated ones that return just below.
                    mDownloadVideoProgressDialog.setDownloadVideoSuccess(true);
                }
                dismissDownloadVideoDialog();
                if (isDownloadSuccess) {
                    return;
                }
                isDownloadSuccess = true;
                if (mOnDownloadListener != null) {
                    mOnDownloadListener.onSuccess(vedioPath);
                }

                // The music id and name come from the template response; the audio track is
                // extracted from the downloaded video to serve as the music path.
                mDataHolder.mMusicId = mMusicId;
                mDataHolder.mMusicName = mMusicName;
                mDataHolder.mMusicPath = VideoUtils.getAudioFromVideo(vedioPath);

               // initChorusShootData must run first: through setFollowRecord it sets
               // mVideoFollowData, whose preview size initPlayerControlContainer reads.
               initChorusShootData(vedioPath);
               initPlayerControlContainer();
            }

        });

        addOnRecordingStatusChangeObserver(new OnRecordingStatusChangeObserver() {
            @Override
            public void onStatusChanged(int status, Condition condition) {
                switch (status) {
                    // player seek
                    case 11: {
                        // Status 11 is a player seek. The follow video and lyrics move to the seek
                        // time, which becomes lastPauseTime so onProgress offsets lyrics from
                        // there. A seek to 0 discards all segments through resetInit, which does
                        // nothing when there are none.
                        long seekTime = condition.videoRecordDuration;
                        if (mRecordManager != null) {
                            mRecordManager.seekFollowVideo(seekTime);
                        }

                        if (mFloatLyricsView != null) {
                            mFloatLyricsView.seekTo((int) seekTime, false);
                        }

                        lastPauseTime = seekTime;

                        if (lastPauseTime == 0) {
                            resetInit();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Builds the follow-record data from the downloaded video. The preview window must be computed
     * before the record window, which scales from it. setFollowRecord stores the result, and the
     * presenter is created last with this module as its view.
     */
    private void initChorusShootData(String videoPath) {
        MediaCommonUtils.MediaInfo mediaInfo = MediaCommonUtils.getMediaInfo(videoPath);
        VideoFollowData videoFollowData = new VideoFollowData();
        videoFollowData.setFollowRecordVideoPath(videoPath);
        initPreviewSmallWindowData(videoFollowData, mediaInfo);
        initRecordSmallWindowData(videoFollowData, mediaInfo);
        initVideoFollowData(videoFollowData);
        setFollowRecord(videoFollowData);
        mChorusRecordPresenter = new ChorusRecordPresenter();
        mChorusRecordPresenter.initialize(this);
    }

    /**
     * Computes the preview small window from a 9:16 area fitted to the window height. On a
     * 1080x2340 window the area is 1316 wide, which is not narrower than the window, so width =
     * 1080 and x = (1316 - 1080) / 2 = 118. On a 1080x1800 window the area is 1012 wide, so width
     * = 1012 and x = 0. In both cases the height is width divided by the video's width/height ratio.
     */
    private void initPreviewSmallWindowData(VideoFollowData videoFollowData, MediaCommonUtils.MediaInfo mediaInfo) {
        int videoWidth = mediaInfo.width;
        int videoHeight = mediaInfo.height;
        LogUtils.e("RecordModule", "videoWidth:" + videoWidth + ",videoHeight:" + videoHeight);

        int windowWidth = UIUtils.getWindowWidth(mActivity);
        int windowHeight = UIUtils.getWindowHeight(mActivity);
        LogUtils.e("RecordModule", "windowWidth:" + windowWidth + ",windowHeight:" + windowHeight);

        // 9:16 view area fitted to the window height
        int viewHeight = (int) (windowHeight);
        int viewWidth = (int) (viewHeight * 0.5625f);
        LogUtils.e("RecordModule", "viewWidth:" + viewWidth + ",viewHeight:" + viewHeight);

        // A video height of 0 makes this ratio infinite, or NaN when the width is also 0. The int
        // casts below then give a height of 0.
        float ratio = videoWidth * 1.0f / videoHeight;
        LogUtils.e("RecordModule", "videoRatio:" + ratio);
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        if (viewWidth >= windowWidth) {
            // view area wider than the window: center horizontally
            width = windowWidth;
            x = (int) ((viewWidth - width) * 1.0f / 2.0f);
            // A 720x1280 video has a ratio of 0.5625, so a width of 1080 gives a height of 1920; y
            // stays 0 in both branches.
            height = (int) (width / ratio);
        } else {
            // The view area fits inside the window, so it is used whole and x stays 0.
            width = viewWidth;
            height = (int) (width / ratio);
        }

        LogUtils.e("RecordModule", "PreviewSmallWindow->x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);

        videoFollowData.mPreviewSmallWindowX = x;
        videoFollowData.mPreviewSmallWindowY = y;
        videoFollowData.mPreviewSmallWindowWidth = width;
        videoFollowData.mPreviewSmallWindowHeight = height;

    }

    /**
     * The record window always spans the full 9:16 view width, even when the preview width was
     * clamped to the window, and keeps the preview's aspect. On 1080x2340 with a 1080x1920
     * preview: width 1316, height 1316*1920/1080 = 2339.
     */
    private void initRecordSmallWindowData(VideoFollowData videoFollowData, MediaCommonUtils.MediaInfo mediaInfo) {
        int windowHeight = UIUtils.getWindowHeight(mActivity);

        // 9:16 view area fitted to the window height
        int viewHeight = (int) (windowHeight);
        int viewWidth = (int) (viewHeight * 0.5625f);

        // same aspect as the preview small window, scaled to the view width
        int x = 0;
        int y = 0;
        int width = viewWidth;
        int height = (int) ((width * 1.0f) * videoFollowData.mPreviewSmallWindowHeight / (videoFollowData.mPreviewSmallWindowWidth));

        LogUtils.e("RecordModule", "RecordSmallWindow->x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);

        videoFollowData.mRecordSmallWindowX = x;
        videoFollowData.mRecordSmallWindowY = y;
        videoFollowData.mRecordSmallWindowWidth = width;
        videoFollowData.mRecordSmallWindowHeight = height;

    }

    /**
     * Audio type 1 means record audio is on; setFollowRecord reads it back into
     * mIsOpenRecordAudio, so the flag round-trips unchanged.
     */
    private void initVideoFollowData(VideoFollowData videoFollowData) {
        videoFollowData.setAudioType(mIsOpenRecordAudio ? 1 : 0);
        videoFollowData.setOritation(1);
        videoFollowData.setNeedSmallWindowWhiteEdge(false);
    }

    /**
     * Sizes the player controls to the preview small window so they match the follow video's area,
     * and binds them to the record manager. The listener only reports play and replay; pause does
     * nothing.
     */
    private void initPlayerControlContainer() {
        ViewGroup.LayoutParams lp = mPlayerControlContainer.getLayoutParams();
        lp.height = mVideoFollowData.mPreviewSmallWindowHeight;
        lp.width = mVideoFollowData.mPreviewSmallWindowWidth;
        mPlayerControlContainer.setLayoutParams(lp);
        mPlayerControlContainer.updateView(lp.height);
        mPlayerControlContainer.setTitleName(mMusicName);
        mPlayerControlContainer.bindRecordManager(mRecordManager);
        mPlayerControlContainer.setOnPlayerControlListener(new PlayerControlContainer.OnPlayerControlListener() {
            @Override
            public void player() {
                if (mActivity != null) {
                    mActivity.logReport("playstart");
                }
            }

            @Override
            public void pause() {

            }

            @Override
            public void replay() {
                if (mActivity != null) {
                    mActivity.logReport("replay");
                }
            }
        });
    }

    /**
     * After each piece's text is set, its height is set to the measured word width and
     * requestLayout applies it, so each vertical piece is as tall as its text.
     */
    private void showChorusShootToast(String front, String middle, String last) {
        mTogetherShootToastFrontView.setWordText(front);
        mTogetherShootToastFrontView.getLayoutParams().height = (int) mTogetherShootToastFrontView.getWordWidth();
        mTogetherShootToastFrontView.requestLayout();
        mTogetherShootToastMiddleView.setWordText(middle);
        mTogetherShootToastMiddleView.getLayoutParams().height = (int) mTogetherShootToastMiddleView.getWordWidth();
        mTogetherShootToastMiddleView.requestLayout();
        mTogetherShootToastLastView.setWordText(last);
        mTogetherShootToastLastView.getLayoutParams().height = (int) mTogetherShootToastLastView.getWordWidth();
        mTogetherShootToastLastView.requestLayout();
    }

    /**
     * Fetches the chorus template for the song on a new thread. A response with no video info, an
     * empty play URL or an empty lyrics file is dropped silently, with no toast and no download.
     * Otherwise the toast text is set, the lyrics and the video start downloading in parallel, and
     * the music fields are stored.
     */
    public void requestSingData(String songId) {
        final KSongTemplateRequest request = new KSongTemplateRequest(songId) {

            @Override
            public void onSuccess(TemplateTailBean res) {
                super.onSuccess(res);
                if (res == null) {
                    return;
                }
                if (res.getVideoInfo() == null) {
                    return;
                }
                if (TextUtils.isEmpty(res.getVideoInfo().getPlayUrl())) {
                    return;
                }
                if (TextUtils.isEmpty(res.getFile())) {
                    return;
                }
                showChorusShootToast(res.getToastFront(), res.getToastMiddle(), res.getToastLast());
                // Only completion is handled, so a failed or cancelled lyrics download leaves
                // mLyricsFilePath empty and recording goes on without lyrics.
                LyricsDownloadManager.startDownload(mActivity, res.getFile(),
                        new LyricsDownloadManager.DownloadStatus() {
                            @Override
                            public void onStarted() {

                            }

                            @Override
                            public void onProgress(long total, long current, int percent) {

                            }

                            @Override
                            public void onDownloadCanceled() {

                            }

                            @Override
                            public void onCompleted(String filePath) {
                                // The lyrics path may arrive after a segment has started; it is
                                // used at the next startRecording or onResume.
                                mLyricsFilePath = filePath;
                            }

                            @Override
                            public void onFailed(DownloadException error) {

                            }
                        });
                mVideoUrl = res.getVideoInfo().getPlayUrl();
                mMusicId = res.getMusicId();
                mVid = res.getVideoInfo().getVid();
                mMusicName = res.getMusicName();
                // Starts the video download with the URL just stored; its success callback in
                // initListener continues the setup.
                mDownloadVideoManager.download(mVideoUrl);
            }

            @Override
            public void onError() {
                super.onError();
            }
        };
        Thread thread = new Thread() {

            @Override
            public void run() {
                // The request runs on this new thread rather than on the UI thread, and the thread
                // itself is passed as the first argument.
                HttpManager.getInstance().executeRequest(this, request);
            }
        };
        thread.start();
    }

    /**
     * Parses the lyrics file in the background and hands the reader to the lyrics view, seeking it
     * to the current recorded duration. Any error is printed and swallowed, which leaves the
     * lyrics view as it was. The "" passed to execute is unused; the path comes from the closure.
     */
    private void loadLyricsFile(final String lyricsPath) {
        new AsyncTask<String, Integer, String>() {
            @Override
            @SuppressLint("WrongThread")
            protected String doInBackground(String... strings) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(lyricsPath);
                    LyricsReader mLyricsReader = new LyricsReader();
                    // For a local file stream, available() gives the remaining length, so the
                    // buffer holds the whole file and a single read fills it.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    mLyricsReader.loadLrc(buffer, null, LyricsDownloadManager.getFileName(lyricsPath));
                    if (mFloatLyricsView != null) {
                        mFloatLyricsView.setLyricsReader(mLyricsReader);
                        mFloatLyricsView.seekTo((int) getRecordDuration(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute("");
    }

    /**
     * Does nothing for null data or an empty video path. Otherwise it drops the progress bar's
     * minimum marker, syncs the audio flag and sets the maximum duration to the follow video's
     * length, truncated: 59800 becomes 59. It then gives the data to the record manager and
     * creates its follow-record surface.
     */
    public void setFollowRecord(VideoFollowData data) {
        if (data == null || TextUtils.isEmpty(data.getFollowRecordVideoPath())) {
            return;
        }
        mVideoFollowData = data;
        mRecordProgressBar.setIsAbandonMin(true);
        mRecordProgressBar.invalidate();
        mIsOpenRecordAudio = data.getAudioType() != 0;
        mFollowVideoDuration = MediaInfoUtil.getVideoDuration(mVideoFollowData.getFollowRecordVideoPath());
        setMaxDuration( (int)(mFollowVideoDuration / 1000));
        if (mRecordManager != null) {
            mRecordManager.setFollowRecord(mVideoFollowData, this);
            mRecordManager.surfaceCreateFollowRecord();
        }
    }

    @Override
    public void onFollowPlayerComplete() {
        super.onFollowPlayerComplete();
        if (mPlayerControlContainer != null) {
            mPlayerControlContainer.reset();
        }
    }

    public void setMaxDuration(int maxDuration) {
        mRecordProgressBar.setMaxDuration(maxDuration);
    }

    public void setMinDuration(int minDuration) {
        mRecordProgressBar.setMinDuration(minDuration);
    }

    /**
     * Needs the data holder, view holder and activity; if any is missing it shows an error toast
     * and finishes. initQueryArguments must run before requestSingData because it sets mSongId.
     * The hint shows here only once the first-start preference has been cleared.
     */
    @Override
    public void dataLoad() {
        if (mDataHolder == null || mViewHolder == null || mActivity == null) {
            MToast.showToastMessage("\u521d\u59cb\u5316\u9519\u8bef");
            if (mActivity != null) {
                mActivity.finish();
            }
            return;
        }
        if (isDataLoadSuccess) {
            return;
        }

        initQueryArguments(mActivity.getIntent());
        initAlbumCover();
        initDownloadVideoDialog();

        requestSingData(mSongId);
        if (!UgcSharedPreferences.isFirstChorusStartLayout()) {
            showChorusHint();
        }

        isDataLoadSuccess = true;
    }

    @Override
    public String getFromShoot() {
        // Identifies this screen as the chorus mode to the shared shooting code.
        return "chorus";
    }

    /**
     * Setting isStartSuccess here is what lets the next stopRecording proceed; until this
     * callback, stop requests return early.
     */
    @Override
    public void onStartSuccess() {
        super.onStartSuccess();
        isStartSuccess = true;
        mRecordProgressBar.start();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStart();
        }
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "onStartSuccess");
        }
    }


    /**
     * Setting isStopSuccess lets the next startRecording proceed. The finished segment's path is
     * appended, and its duration is stored in whole seconds: 12345 becomes 12.
     */
    @Override
    public void onStopSuccess() {
        super.onStopSuccess();
        isStopSuccess = true;
        mRecordProgressBar.stop();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStop();
        }
        String videoPath = mRecordManager.getVideoAbsoluteFile();
        mVideoList.add(videoPath);
        long duration = MediaCommonUtils.getMediaDuration(videoPath);
        mTimeMap.put(mRecordManager.getVideoAbsoluteFile(), duration / 1000);
        updateRecordStatus();
        hiddenTimer();
        mStartBtn.endRecord();
        refreshPauseText(mVideoList.size(), getVideoLength());
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", "onStopSuccess size" + mVideoList.size() + " " + mRecordManager.isRecording() + "   " + mRecordManager.getVideoAbsoluteFile());
        }
    }

    /**
     * Progress counts within the current segment, so the lyrics time adds lastPauseTime: a
     * previous total of 15000 plus progress 2000 gives 17000.
     */
    @Override
    public void onProgress(long progress) {
        mRecordProgressBar.setProgress( progress);
        // a new segment starts: remember where the previous ones ended
        if (progress == 0) {
            lastPauseTime = getRecordDuration();
            if (mFloatLyricsView != null) {
                mFloatLyricsView.seekTo((int) (lastPauseTime + progress), true);
            }
        }
        if (mFloatLyricsView != null) {
            mFloatLyricsView.setmCurPlayingTime((int) (progress + lastPauseTime));
        }
    }

    /**
     * Switches the UI into recording: it disarms a pending delete, hides the side controls, and
     * restarts the timer from 0. It then starts recording and schedules handler message 1 after
     * getMinDuration()+2 seconds, which is 2000 ms with the minimum of 0.
     */
    private void startRecord() {
        mStartBtn.startRecord();
        if (mPlayerControlContainer != null) {
            mPlayerControlContainer.startRecord();
        }

        // The delete button's tag holds its current drawable id, and the cast requires it to be an
        // Integer; the ok icon means a delete is armed and awaiting confirmation.
        if ((Integer) mDeleteBtn.getTag() == R.drawable.icon_record_delrecord_ok) {
            mDeleteBtn.setImageResource(R.drawable.icon_record_delrecord);
            mDeleteBtn.setTag(R.drawable.icon_record_delrecord);
            mDeleteBtn.setSelected(false);
            mRecordProgressBar.setShowDeleteLastTip(false);
        }
        mAutoSaveView.setVisibility(View.GONE);
        mStickerBtn.setVisibility(View.GONE);
        mBeautyBtn.setVisibility(View.GONE);
        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordHaltLayout.setVisibility(View.GONE);
        showTimer(0);
        mRecordTimer.start();
        mAlbumBtn.setVisibility(View.GONE);
        startRecording();
        if (mHander != null) {
            mHander.sendEmptyMessageDelayed(1, (getMinDuration() + 2) * 1000);
        }
        updateRecordStatus();
        if (mActivity != null) {
            mActivity.logReport("shooting_start");
        }
    }

    /**
     * Ignores the request while the chronometer reads no more than getMinDuration() seconds, which
     * with 0 means during a segment's first second. Otherwise it shows a storage toast or, at most
     * three times in total by a stored counter, the auto-save hint, and stops the segment either
     * way.
     */
    private void stopRecord() {
        if (TimeUtil.getChronometerSeconds(mRecordTimer) <= getMinDuration()) {
            if (Config.DEBUG) {
                LogUtils.e("RecordModule", "startbtn state = " + mStartBtn.getState());
            }
            return;
        }
        if (mRecordManager != null) {
            if (isHaveDiskToSave(mRecordManager.getVideoAbsoluteFile())) {
                // With at most one segment, isSaveVedioSuc is cleared when isHaveDiskToSave
                // returns true.
                if (mVideoList != null && mVideoList.size() <= 1) {
                    isSaveVedioSuc = false;
                }
                showToast(R.string.not_enough_size_save);
            } else {
                if (UgcSharedPreferences.getCaptureHintCount() < 3) {
                    UgcSharedPreferences.setCaptureHintCount(UgcSharedPreferences.getCaptureHintCount() + 1);
                    showToast(R.string.ugc_capture_auto_save);
                }
            }
        }
        stopRecording();
        if (mStartBtn != null) {
            mStartBtn.endRecord();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every click target registered in initListener ends up here.
        int i = v.getId();
        if (i == R.id.ugc_capture_record_delete_btn) {
            clickDeleteEevent();
        } else if (i == R.id.ugc_capture_record_start_layout) {
            startOrPause();
        } else if (i == R.id.ugc_capture_record_save_btn || i == R.id.record_finish_btn) {
            // Saving from either the save button or the finish layer requires getVideoLength() to
            // reach getNextMinDuration(); otherwise a toast is shown and nothing is saved.
            if (getVideoLength() < getNextMinDuration()) {
                showToast("\u5f53\u524d\u6a21\u5f0f\u62cd\u6444\u81f3\u5c1120\u79d2");
                return;
            }

            if (i == R.id.record_finish_btn) {
                closeCompleteDialog();
                mActivity.logReport("recording_next");
            } else {
                mActivity.logReport("confirm_import");
            }

            if (mVideoList != null && mVideoList.size() > 0) {
                saveRecording();
            }
        } else if (i == R.id.ugc_capture_record_album_container) {
            // Shows the album hint for 2 seconds, and only if it is hidden, so repeated taps do
            // not stack callbacks.
            if (mRecordAlbumHintText.getVisibility() == View.GONE) {
                mRecordAlbumHintText.setVisibility(View.VISIBLE);
                mRecordAlbumHintText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordAlbumHintText.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } else if (i == R.id.ugc_capture_sticker_container) {
            if (mActivity == null) {
                return;
            }
            mActivity.tuneupSticker();
        } else if (i == R.id.ugc_capture_beauty_container) {
            if (mActivity == null) {
                return;
            }
            mActivity.selectbeautify();
        } else if (i == R.id.record_back_cancel_btn) {
            closeExitDialog();
            // Cancelling exit restarts recording at once, without a countdown, only when
            // isSingleBtn is set and isNotCanCaptureDisk() returns true.
            if (isSingleBtn) {
                if (isNotCanCaptureDisk()) {
                    startRecord();
                }
            }
            if (mActivity != null) {
                mActivity.logReport("cancel_exit");
            }
        } else if (i == R.id.record_back_sure_btn) {
            closeExitDialog();
            if (mActivity != null) {
                mActivity.logReport("confirm_exit");
                mActivity.getRealActivity().finish();
            }
        } else if (i == R.id.record_re_btn) {
            // Re-record from the finish layer: it closes the layer, then deletes every segment.
            closeCompleteDialog();
            resetInit();
            if (mActivity != null) {
                mActivity.logReport("recording_replay");
            }
        } else if (i == R.id.record_back_re_btn) {
            closeExitDialog();
            resetInit();
            if (mActivity != null) {
                mActivity.logReport("exit_replay");
            }
        } else if (i == R.id.record_commplete_notice_text) {
            // Closes the finish layer and keeps the segments, so the user can keep editing.
            closeCompleteDialog();
            if (mActivity != null) {
                mActivity.logReport("continue_edit");
            }

        }
    }


    /**
     * Undoes the overlay state set by onBackPressed: the container stops consuming touches and
     * loses its dim background.
     */
    private void closeExitDialog() {
        mRecordBackLayout.setVisibility(View.GONE);
        mViewExtcontainer.setClickable(false);
        mViewExtcontainer.setBackground(null);
    }

    /**
     * Besides undoing the overlay, it resets the lyrics view and stops both finish animations,
     * which would otherwise keep running hidden.
     */
    private void closeCompleteDialog() {
        if (mFloatLyricsView != null) {
            mFloatLyricsView.resetView();
        }
        hiddenFinishAnimation();
        mRecordFinishLayout.setVisibility(View.GONE);
        mViewExtcontainer.setClickable(false);
        mViewExtcontainer.setBackground(null);
    }

    private void startOrPause() {
        if (Config.DEBUG) {
            LogUtils.e("RecordModule", "startbtn state = " + mStartBtn.getState());
        }
        // Blocks any action once the bar is within 0.2 of the maximum: with a maximum of 30,
        // progress 29.85 gives (int) 30.05 = 30, so the max toast is shown.
        if ((int) (mRecordProgressBar.getProgress() + 0.2) >= mRecordProgressBar.getMaxDuration()) {
            showToast(mActivity.getResources().getString(R.string.record_max_hint_text));
            return;
        }
        // State 0 is handled as recording in progress, so the tap stops the segment.
        if (mStartBtn.getState() == 0) {
            // Within 2 seconds of the maximum the tap is ignored and the progress bar's onFinish
            // stops recording: 28.1 + 2 gives 30, which is at least 30.
            if (((int) (mRecordProgressBar.getProgress() + 2F)) >= mRecordProgressBar.getMaxDuration()) {
                return;
            }
            stopRecord();
            if (mActivity != null) {
                mActivity.logReport("shooting_stop");
            }
        } else {
            if (!isCanCaptrurehDisk()) {
                // The nested check picks the message: the not-can-capture dialog when
                // isNotCanCaptureDisk() is also false, and the storage dialog otherwise.
                if (!isNotCanCaptureDisk()) {
                    showDialog(mActivity.getResources().getString(R.string.not_can_capture_hint), true);
                } else {
                    showDialog(mActivity.getResources().getString(R.string.not_enough_sdcard_size), true);
                }
            } else {
                // The countdown text comes from the SDK start data and stays empty when that data
                // is unavailable.
                String startTips = "";
                if (UgcSdk.getInstance() != null) {
                    if (UgcSdk.getInstance().getStartData() != null) {
                        startTips = UgcSdk.getInstance().getStartData().chorusBeginTips;
                    }
                }
                // nothing recorded yet: rewind the follow player
                if (getRecordDuration() == 0 && mPlayerControlContainer != null) {
                    mPlayerControlContainer.reset();
                }
                if (mPlayerControlContainer != null) {
                    mPlayerControlContainer.hideStart();
                }
                mCountDownView.setVisibility(View.VISIBLE);
                // Recording begins only when the countdown finishes; onPause pauses the countdown,
                // so backgrounding does not start a segment.
                mCountDownView.startCountDown(startTips, new CountDownView.CountDownListener() {
                    @Override
                    public void onFinish() {
                        startRecord();
                        mCountDownView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Discards every recorded segment: it deletes their files and durations, and resets the
     * lyrics, music, player and progress bar. It does nothing when there are no segments. The
     * initial controls return only when a record listener is set.
     */
    private void resetInit() {
        if (mVideoList == null || mVideoList.size() == 0) {
            return;
        }
        if (mFloatLyricsView != null) {
            mFloatLyricsView.resetView();
        }
        MusicPlayManager.getInstance().deleteAll();
        if (mPlayerControlContainer != null) {
            mPlayerControlContainer.reset();
        }
        mRecordProgressBar.deleteAll();
        for (String path : mVideoList) {
            if (mTimeMap != null) {
                mTimeMap.remove(path);
            }
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                f.delete();
            }
        }
        mVideoList.clear();
        refreshPauseText(mVideoList.size(), getVideoLength());

        if (mVideoList.size() == 0 && mOnRecordListener != null) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onDeleteAllVideo();
            }
            mDeleteBtn.setVisibility(View.GONE);
            mSaveBtn.setVisibility(View.GONE);
            mRecordHaltLayout.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.GONE);
            mAlbumBtn.setVisibility(View.VISIBLE);
        }
        isSaveBtnAlpha();

    }

    /**
     * Requires the previous stop to have been confirmed through isStopSuccess. It clears
     * isStartSuccess until onStartSuccess and starts the manager only while it is previewing.
     * Status 7 is reported either way, with the elapsed progress in thousandths: 12.5 becomes
     * 12500.
     */
    protected void startRecording() {
        if (!isStopSuccess) {
            return;
        }
        isRecording = true;
        isStartSuccess = false;
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", " startRecording isPreviewing:" + mRecordManager.isPreviewing());
        }
        if (mRecordManager != null && mRecordManager.isPreviewing()) {
            boolean ret = mRecordManager.startRecording();
            // recording failed to start: restore the button
            if (!ret) {
                mStartBtn.endRecord();
                mRecordTimer.stop();
                hiddenTimer();
            }
        }
        OnRecordingStatusChangeObserver.Condition condition = new OnRecordingStatusChangeObserver.Condition((long) (mRecordProgressBar.getProgress()* 1000));
        condition.isPressedRecord = true;
        notifyStatusChanged(7, condition);
        // Lyrics are reparsed at each segment start, which picks up a path that arrived after an
        // earlier segment.
        if (!TextUtils.isEmpty(mLyricsFilePath)) {
            loadLyricsFile(mLyricsFilePath);
        }
    }

    /**
     * Requires a confirmed start through isStartSuccess and clears isStopSuccess until
     * onStopSuccess. The lyrics and timer are paused before the manager check, so they stop even
     * when there is no manager.
     */
    protected void stopRecording() {
        if (!isStartSuccess) {
            return;
        }
        isStopSuccess = false;
        if (Config.DEBUG) {
            LogUtils.d("RecordModule", " stopRecording");
        }
        if (mFloatLyricsView != null) {
            mFloatLyricsView.pause();
        }
        mRecordTimer.stop();
        if (mRecordManager == null) {
            return;
        }
        // stopping failed: keep the button in recording state
        if (!mRecordManager.stopRecording()) {
            mStartBtn.startRecord();
        }

        if (Config.DEBUG) {
            for (String i : mVideoList) {
                LogUtils.e("RecordModule", "vedioPath = " + i);
            }
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordStop();
        }
        updateStatue();
    }

    /**
     * Always returns false. While the button is in state 1 and the last stop is unconfirmed, it
     * does nothing. In state 0 it stops the segment. Otherwise it shows the exit layer when
     * segments exist, or closes the screen when there are none.
     */
    @Override
    public boolean onBackPressed() {
        if (mStartBtn != null && mStartBtn.getState() == 1 && !isStopSuccess) {
            return false;
        }
        if (mStartBtn != null && mStartBtn.getState() == 0) {
            stopRecord();
            return false;
        }
        if (mVideoList != null && mVideoList.size() > 0) {
            // show the exit confirmation layer
            mRecordBackLayout.setVisibility(View.VISIBLE);
            mViewExtcontainer.setClickable(true);
            mViewExtcontainer.setBackgroundColor(mActivity.getResources().getColor(R.color.black_60));
            if (mActivity != null) {
                mActivity.doOtherKeyReport("display", "exit_pop", null);
            }
        } else {
            if (mActivity != null) {
                mActivity.logReport("close_click");
                mActivity.getRealActivity().finish();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChorusRecordPresenter != null) {
            mChorusRecordPresenter.resume();
        }
        if (mPlayerControlContainer != null) {
            mPlayerControlContainer.onResume();
        }

        // reload lyrics when some recording already exists
        if (mRecordProgressBar.getProgress() > 0) {
            loadLyricsFile(mLyricsFilePath);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A segment still recording is stopped when the screen pauses, so it is closed and added
        // to the segment list.
        if (mRecordManager != null && mRecordManager.isRecording()) {
            stopRecording();
            mStartBtn.endRecord();
            updateRecordStatus();
        }
        if (mPlayerControlContainer != null) {
            mPlayerControlContainer.onPause();
        }
        if (mChorusRecordPresenter != null) {
            mChorusRecordPresenter.pause();
        }
        if (mCountDownView != null) {
            mCountDownView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHander != null) {
            // Removes pending handler messages, including message 1 scheduled by startRecord, so
            // none arrive after destruction.
            mHander.removeCallbacksAndMessages(null);
        }
        MusicPlayManager.getInstance().stop();
        if (mChorusRecordPresenter != null) {
            mChorusRecordPresenter.destroy();
        }
        isShowedToast = false;
    }

    /**
     * Default maximum in seconds, applied in initViews until setFollowRecord sets the follow
     * video's length.
     */
    public int getMaxDuration() {
        return 60;
    }

    /**
     * With a minimum of 0, stopRecord ignores only the first second of a segment, and startRecord
     * schedules its handler message after 2 seconds.
     */
    @Override
    public int getMinDuration() {
        return 0;
    }
}
