// Stands in for the recorder engine behind RecordManager (Camera1 preview -> GL -> DuMix AR
// beauty/filters/stickers -> MediaCodec encoder). GL, the camera, DuMix and MediaCodec can't run
// here: this plain stand-in keeps every value the callers set, reports load, camera and
// start/progress/stop events to the listeners as the engine would; on stop it writes the clip it
// named as a plain text file (no video). The follow video of together/chorus shoots is driven through
// the project's FollowRecordController.
package com.baidu.ugc.record;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.ar.DuMixCallback;
import com.baidu.ar.FilterType;
import com.baidu.minivideo.a.a.a;
import com.baidu.minivideo.ar.effect.StickerEffect;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.editvideo.record.renderer.IMediaRenderer;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Keeps the recorder's settings in fields and replays its lifecycle on the main looper: loadData
 * and onResume report success, startRecording names the clip and ticks onProgress every 50 ms of
 * elapsed real time until stopRecording writes the text clip and posts onStopSuccess, and the
 * follow-video calls pass through to whichever FollowRecordController setFollowRecord installed
 * last.
 */
public class RecordController {

    private static final long PROGRESS_INTERVAL_MS = 50;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mGLSurfaceView;
    private RecordManager.ICamera mCamera;
    private int mPreviewViewWidth;
    private int mPreviewViewHeight;
    private int mCameraWidth;
    private int mCameraHeight;
    private boolean mIsFrontCamera;
    private String mCaseDir;
    private String mOutputDir;
    private RecordManager.OnDataLoadCallback mOnInitListener;
    private RecordManager.OnStateChangedListener mOnRecordListener;
    private RecordManager.OnLuaMsgCallback mOnLuaMsgCallback;
    private DuMixCallback mDuMixCallback;
    private IMediaRenderer mShadowImageRenderer;
    private boolean mInitialized;
    private boolean mPreviewing;
    private boolean mRecording;
    private float mRotation;
    private float mSpeed = 1f;
    private String mVideoAbsoluteFile;
    private long mRecordStartTime;
    private float mBeauty;
    private float mBlur;
    private float mBeautyWhite;
    private float mBeautyRed;
    private float mEyeAndFace;
    private float mEnlargeEye;
    private float mCheekThin;
    private StickerEffect mStickerEffect;
    private String mStickerTab;
    private TemplateInfo mTemplateInfo;
    private a mFilter;
    private float mFilterLevel;
    private boolean mShowDefFilterValue;
    private boolean mShowDefBeautifulValue;
    private final HashMap<FilterType, Object> mFilterValues = new HashMap<>();
    private FollowRecordController mFollowRecordController;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            if (mOnRecordListener != null) {
                mOnRecordListener.onProgress(SystemClock.elapsedRealtime() - mRecordStartTime);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * The context is ignored; nothing here opens a camera or a GL context.
     */
    public RecordController(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        mGLSurfaceView = surfaceView;
    }

    public void init(RecordManager.ICamera camera, int previewViewWidth, int previewViewHeight,
                     boolean isFrontCamera, String caseDir, String outputDir) {
        mCamera = camera;
        mPreviewViewWidth = previewViewWidth;
        mPreviewViewHeight = previewViewHeight;
        mIsFrontCamera = isFrontCamera;
        mCaseDir = caseDir;
        mOutputDir = outputDir;
    }

    public void setCameraSize(int surfaceWidth, int surfaceHeight) {
        mCameraWidth = surfaceWidth;
        mCameraHeight = surfaceHeight;
    }

    public void setOnInitListener(RecordManager.OnDataLoadCallback onDataLoadCallback) {
        mOnInitListener = onDataLoadCallback;
    }

    public void loadData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInitialized = true;
                if (mOnInitListener != null) {
                    mOnInitListener.onLoadFinish(true);
                }
            }
        });
    }

    public void setShadowImageRenderer(IMediaRenderer shadowImageRenderer) {
        mShadowImageRenderer = shadowImageRenderer;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Reports camera open, camera size and init success on every resume without opening a camera;
     * the size is whatever setCameraSize last set, 0x0 if it never ran.
     */
    public void onResume() {
        mPreviewing = true;
        if (mFollowRecordController != null) {
            mFollowRecordController.resume();
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onCameraOpenResult(true);
            mOnRecordListener.onCameraSizeChange(mCameraWidth, mCameraHeight);
            mOnRecordListener.onInitSuccess();
        }
    }

    public void onPause() {
        if (mRecording) {
            stopRecording();
        }
        mPreviewing = false;
    }

    public void onDestroy() {
        mPreviewing = false;
        mRecording = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mFollowRecordController != null) {
            mFollowRecordController.destroy();
        }
    }

    public String getCameraErrorInfo() {
        return mCamera != null ? mCamera.getErrorMsg() : null;
    }

    public void setCameraFace(boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
    }

    /**
     * The switch always succeeds, since no camera is reopened.
     */
    public void onCameraChange() {
        mIsFrontCamera = !mIsFrontCamera;
        if (mOnRecordListener != null) {
            mOnRecordListener.onCameraSwitchResult(mIsFrontCamera);
        }
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public boolean startRecording() {
        if (mRecording || mOutputDir == null) {
            return false;
        }
        mRecording = true;
        mVideoAbsoluteFile = new File(mOutputDir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mRecordStartTime = SystemClock.elapsedRealtime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onStartSuccess();
                }
            }
        });
        mHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL_MS);
        return true;
    }

    public boolean stopRecording() {
        if (!mRecording) {
            return false;
        }
        mRecording = false;
        mHandler.removeCallbacks(mProgressRunnable);
        File clip = new File(mVideoAbsoluteFile);
        clip.getParentFile().mkdirs();
        try {
            Files.write(clip.toPath(), ("stand-in clip " + mCameraWidth + "x" + mCameraHeight + ", "
                    + (SystemClock.elapsedRealtime() - mRecordStartTime) + " ms\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onStopSuccess();
                }
            }
        });
        return true;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * This and the other beauty setters only store their values; no picture is changed.
     */
    public void setBeauty(float value) {
        mBeauty = value;
    }

    public float getBeauty() {
        return mBeauty;
    }

    public void setBlur(float value) {
        mBlur = value;
    }

    public float getBlure() {
        return mBlur;
    }

    public void setBeautyWhite(float value) {
        mBeautyWhite = value;
    }

    public float getBeautyWhite() {
        return mBeautyWhite;
    }

    public void setBeautyRed(float value) {
        mBeautyRed = value;
    }

    public float getBeautyRed() {
        return mBeautyRed;
    }

    public void setEyeAndFace(float value) {
        mEyeAndFace = value;
    }

    public float getEyeAndFace() {
        return mEyeAndFace;
    }

    public void setEnlargeEye(float value) {
        mEnlargeEye = value;
    }

    public float getEnlargeEye() {
        return mEnlargeEye;
    }

    public void setCheekThin(float level) {
        mCheekThin = level;
    }

    public float getCheekThin() {
        return mCheekThin;
    }

    /**
     * The message is dropped and the Lua callback is never called.
     */
    public void sendMessage2Lua(HashMap param) {
    }

    /**
     * Always reports success without loading the AR case.
     */
    public boolean setStickerEffect(StickerEffect sticker, String stickerTab) {
        mStickerEffect = sticker;
        mStickerTab = stickerTab;
        return true;
    }

    public StickerEffect getStickerEffect() {
        return mStickerEffect;
    }

    public String getStickerTab() {
        return mStickerTab;
    }

    public void setTemplateEffect(TemplateInfo info) {
        mTemplateInfo = info;
    }

    public void setFilter(a filter) {
        mFilter = filter;
    }

    public a getFilter() {
        return mFilter;
    }

    public void setFilterLevel(float filterLevel) {
        mFilterLevel = filterLevel;
    }

    public float getFilterLevel() {
        return mFilterLevel;
    }

    /**
     * Only the last value per filter type is kept, and nothing applies the map to a picture.
     */
    public void updateFilter(FilterType filterType, int progress) {
        mFilterValues.put(filterType, progress);
    }

    public void updateFilter(FilterType filterType, float progress) {
        mFilterValues.put(filterType, progress);
    }

    public void updateFilter(FilterType filterType, String config) {
        mFilterValues.put(filterType, config);
    }

    public void updateFilter(FilterType filterType, float[] progress) {
        mFilterValues.put(filterType, progress);
    }

    public String getVideoAbsoluteFile() {
        return mVideoAbsoluteFile;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mFollowRecordController != null) {
            mFollowRecordController.setSpeed(speed);
        }
    }

    /**
     * Always returns true; the folder is neither checked nor created here, only by the mkdirs in
     * stopRecording.
     */
    public boolean setOutputDir(String path) {
        mOutputDir = path;
        return true;
    }

    public void setOnRecordListener(RecordManager.OnStateChangedListener onStateChangedListener) {
        mOnRecordListener = onStateChangedListener;
    }

    public void setOnLuaMsgCallback(RecordManager.OnLuaMsgCallback onLuaMsgCallback) {
        mOnLuaMsgCallback = onLuaMsgCallback;
    }

    public void setDuMixCallback(DuMixCallback duMixCallback) {
        mDuMixCallback = duMixCallback;
    }

    /**
     * None of the touch handlers consumes an event.
     */
    public boolean onTouchHandleFollowVideo(MotionEvent event) {
        return false;
    }

    public boolean onTouchRecordVideo(MotionEvent event) {
        return false;
    }

    public boolean onTouchFollowVideo(MotionEvent event) {
        return false;
    }

    public void setShowDefFilterValue(boolean isShowValue) {
        mShowDefFilterValue = isShowValue;
    }

    public void setShowDefBeautifulValue(boolean isShowValue) {
        mShowDefBeautifulValue = isShowValue;
    }

    public void setBeautyValue(FilterType filterType, float value) {
        mFilterValues.put(filterType, value);
    }

    public void setBeautyValue(FilterType filterType, String value) {
        mFilterValues.put(filterType, value);
    }

    public void setBeautyValue(FilterType filterType, int value) {
        mFilterValues.put(filterType, value);
    }

    public void setFollowRecord(VideoFollowData data, FollowRecordController.FollowRecordCallBack callBack) {
        if (mFollowRecordController != null) {
            mFollowRecordController.destroy();
        }
        mFollowRecordController = new FollowRecordController(callBack, data);
        if (mPreviewing) {
            mFollowRecordController.resume();
        }
    }

    /**
     * The engine creates the follow renderer's surface here; with no GL there is none to create.
     */
    public void surfaceCreateFollowRecord() {
    }

    public void updateFollowRecordStatus(int type) {
        if (mFollowRecordController != null) {
            mFollowRecordController.onStatusChanged(type);
        }
    }

    public void setFollowVideoFocused(boolean isFocused) {
        if (mFollowRecordController != null) {
            mFollowRecordController.setFollowVideoFocused(isFocused);
        }
    }

    public boolean getFollowVideoFocused() {
        return mFollowRecordController != null && mFollowRecordController.getFollowVideoFocused();
    }

    public void setFollowVolume(float followVolume) {
        if (mFollowRecordController != null) {
            mFollowRecordController.setFollowVolume(followVolume);
        }
    }

    public void startFollowVideo() {
        if (mFollowRecordController != null) {
            mFollowRecordController.startFollowVideo();
        }
    }

    public void pauseFollowVideo() {
        if (mFollowRecordController != null) {
            mFollowRecordController.pauseFollowVideo();
        }
    }

    public boolean isFollowVideoPlaying() {
        return mFollowRecordController != null && mFollowRecordController.isFollowVideoPlaying();
    }

    public void seekFollowVideo(long position) {
        if (mFollowRecordController != null) {
            mFollowRecordController.seekFollowVideo(position);
        }
    }

    public void setFollowVideoLoop(boolean isLoop) {
        if (mFollowRecordController != null) {
            mFollowRecordController.setFollowVideoLoop(isLoop);
        }
    }

    public long getFollowVideoPosition() {
        return mFollowRecordController != null ? mFollowRecordController.getFollowVideoPosition() : 0L;
    }
}
