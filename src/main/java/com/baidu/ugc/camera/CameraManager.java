/*
 * Manages a single shared Android Camera for video recording: it tracks which lens is wanted,
 * opens it, fits the preview size and frame rate to what was requested, and streams NV21 frames
 * into reused callback buffers. A caller first passes the target size, frame rate and facing to
 * init, then calls startPreview with a SurfaceTexture and callback. startPreview releases any
 * camera already open, chooses the camera, size and FPS range, applies the parameters and reports
 * whether the camera started. Zoom, tap focus, orientation changes and switching lenses all act on
 * the open camera held in mCamera, and stopPreview releases it.
 */
package com.baidu.ugc.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;

import com.baidu.ugc.Config;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.record.RecordManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.CameraUtils;
import com.baidu.ugc.utils.DeviceUtils;
import com.baidu.ugc.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机管理
 */
public class CameraManager implements RecordManager.ICamera {
    /**
     * Sentinel value for a camera id that has not been found yet; startPreview skips opening when
     * the chosen id is negative.
     */
    private static final int UNKOWN_FACING_ID = -1;
    private static final java.lang.String TAG = "CameraManager";
    private static volatile CameraManager mInstance;
    private static final int PREVIEW_BUFFER_COUNT = 3;
    private BaseActivity mContext;
    private Camera mCamera;
    private SurfaceTexture mCameraSurfaceTexture;
    private Camera.Parameters mCameraParams;
    private Camera.PreviewCallback mPreviewCallback;
    private int mCameraId = UNKOWN_FACING_ID;
    private boolean mIsCameraFront;
    private boolean mLandscape;
    private Camera.CameraInfo mInfo;
    private int mVideoFPS = 0;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mParamsWidth;
    private int mParamsHeight;
    private int mParamFrameRate;
    /**
     * Filled once by iniCamera when the first instance is built, and shared by every later
     * instance.
     */
    private static boolean sIsFrontSupport;
    private static boolean sIsBackSupport;
    /**
     * Lists the supported sizes, recorded once per process the first time the chosen size differs
     * from the one requested; getCameraInfo returns it.
     */
    private static String sSizeInfo;
    /**
     * Preview frame buffers, PREVIEW_BUFFER_COUNT arrays each sized for one frame, kept across
     * startPreview calls so they can be reused.
     */
    byte[][] previewCallbackBuffer;
    /**
     * Preview size, with width and height swapped by onUpdateSize when needed so they match the
     * video orientation; getCameraWidth and getCameraHeight return these values.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mMaxZoom;
    private int mCurrentZoom;
    private String mErrorMsg;
    private Matrix mMatrix;
    /**
     * Each list holds one Camera.Area, and doFocus rewrites that area's Rect in place instead of
     * building new lists.
     */
    private List<Camera.Area> mFocusAreaList;
    private List<Camera.Area> mMeteringAreaList;
    private int mFacingFrontId = UNKOWN_FACING_ID;
    private int mFacingBackId = UNKOWN_FACING_ID;

    private CameraManager(BaseActivity context) {
        this.mContext = context;
        iniCamera();
        mFocusAreaList = new ArrayList<>();
        // The empty Rect is only a placeholder; calculateTapArea overwrites it before the list is
        // handed to the camera.
        mFocusAreaList.add(new Camera.Area(new Rect(0, 0, 0, 0), 1));
        mMeteringAreaList = new ArrayList<>();
        mMeteringAreaList.add(new Camera.Area(new Rect(0, 0, 0, 0), 1));
    }

    /**
     * Lazy singleton with double-checked locking on the volatile field. The context is replaced
     * only when another thread created the instance while this call waited for the lock; a call
     * that finds an existing instance returns it without changing its context.
     */
    public static CameraManager getInstance(BaseActivity context) {
        if (mInstance == null) {
            synchronized (CameraManager.class) {
                if (mInstance == null) {
                    mInstance = new CameraManager(context);
                } else {
                    if (context != null) {
                        mInstance.mContext = context;
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Scans every camera once and records whether any front-facing and any back-facing lens
     * exists; a device with no cameras leaves both flags false.
     */
    private static void iniCamera() {
        int mNumberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.CameraInfo mInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mInfo);
            switch (mInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    sIsFrontSupport = true;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    sIsBackSupport = true;
                    break;
            }
        }
        //华为折叠屏及OPPO N5207视为不支持前置摄像头
        sIsFrontSupport = sIsFrontSupport && !DeviceUtils.isHuaweiFold() && !DeviceUtils.isOppON5207();
    }

    public static void stop() {
        if (mInstance != null) {
            mInstance.stopPreview();
        }
    }

    /**
     * 相机初始化参数，预览之前先调用
     *
     * @param width  最大视频宽
     * @param height 最大视频高
     * @param frame  目标帧率
     * @param front  是否。true:前置,false是后置
     */
    @Override
    public void init(int width, int height, int frame, boolean front) {
        // Sizes are normalised so mParamsWidth is always the longer side; for example init(720,
        // 1280, 30, true) stores 1280x720 and sets mLandscape to false, because the video is
        // portrait.
        mParamsWidth = Math.max(width, height);
        mParamsHeight = Math.min(width, height);
        mLandscape = width > height;
        mParamFrameRate = frame;
        setCameraFront(front);
    }

    @Override
    public void setCameraFront(boolean isFront) {
        // The front lens is chosen when it is requested and supported, or when the back lens is
        // requested but the device has none; requesting back on a device with only a front camera
        // therefore still gives true.
        mIsCameraFront = (isFront && isFrontSupport()) || (!isFront && !isBackSupport());
    }

    /**
     * 是否支持前置
     */
    public boolean isFrontSupport() {
        return sIsFrontSupport;
    }

    /**
     * 是否支持后置
     */
    public boolean isBackSupport() {
        return sIsBackSupport;
    }

    /**
     * 是否是前置摄像头
     */
    @Override
    public boolean isCameraFront() {
        // With Java precedence this reads as (opened lens is front) OR (front was requested), so
        // it can return true before any camera has been opened.
        return mInfo != null && mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || mIsCameraFront;
    }

    /**
     * 开始预览
     *
     * @return 返回false为失败
     */
    @Override
    public boolean startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback) {
        this.mCameraSurfaceTexture = surfaceTexture;
        this.mPreviewCallback = previewCallback;
        if (Config.DEBUG) {
            Log.d(TAG, "startPreview");
        }
        // The message is reset here so that, on failure, it holds only this attempt's exception
        // text.
        mErrorMsg = "";
        try {
            // Releases any camera that is already open, because Camera.open on a camera that is in
            // use throws.
            stopPreview();
            // getCameraId also stores the chosen camera's CameraInfo in mInfo, which isCameraFront
            // and getCurInfo read.
            mCameraId = getCameraId();
            if (mCameraId >= 0) {
                mCamera = Camera.open(mCameraId);
                if (mCamera != null) {
                    // Size must be chosen before the frame rate check below. If no size can be
                    // matched, the preview size keeps its earlier values, which are 0 on the first
                    // call, and the start fails.
                    initSimilarSize();
                    int[] fps = initFPS();
                    // Continues only with a usable size, a nonzero frame rate and a two-element
                    // range. Otherwise it falls through to the failure report below, which also
                    // closes the camera it just opened.
                    if (mPreviewWidth > 0 && mPreviewHeight > 0 &&
                            mVideoFPS != 0 && fps != null && fps.length == 2) {
                        mCameraParams = mCamera.getParameters();
                        mCameraParams.setPreviewSize(mPreviewWidth, mPreviewHeight);
                        //自动模式下视频录制防闪烁
                        if (CameraConfig.sIsFixAntibanding) {
                            List<String> modes = mCameraParams.getSupportedAntibanding();
                            if (modes != null && modes.contains(Camera.Parameters.ANTIBANDING_50HZ)) {
                                mCameraParams.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
                            }
                        }
                        List<String> modes = mCameraParams.getSupportedFocusModes();
                        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO); // 设置对焦模式
                        }
                        // The range still uses the camera's raw units, for example 15000..30000,
                        // because initFPS returns the supported entry unchanged.
                        mCameraParams.setPreviewFpsRange(fps[0], fps[1]);
                        CameraUtils.setCameraDisplayOrientation(mContext, mCameraId, mCamera);
                        mMaxZoom = CameraUtils.getMaxZoom(mCameraParams);
                        // Every parameter is applied in one setParameters call, before the preview
                        // starts.
                        mCamera.setParameters(mCameraParams);
                        if (previewCallbackBuffer == null
                                || previewCallbackBuffer[0].length < mPreviewWidth * mPreviewHeight * 3 / 2) {
                            // Sized for one NV21 frame at 12 bits per pixel, e.g. 1280x720 gives
                            // 1280*720*3/2 = 1382400 bytes. The arrays are rebuilt when missing or
                            // too small for the current preview size, and reused otherwise.
                            int bufSize = mPreviewWidth * mPreviewHeight * 3 / 2;
                            previewCallbackBuffer = new byte[PREVIEW_BUFFER_COUNT][bufSize];
                        }
                        // In buffer mode each frame fills one queued buffer, and the platform
                        // drops frames while the queue is empty, so consumers must hand buffers
                        // back through addCallbackBuffer.
                        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                            mCamera.addCallbackBuffer(previewCallbackBuffer[i]);
                        }
                        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                        mCamera.setPreviewTexture(mCameraSurfaceTexture);
                        mCamera.startPreview();
                        if (mContext != null) {
                            VlogReportManager.doReport(
                                    10,
                                    mContext.getPageTab(),
                                    mContext.getPreTag(),
                                    mContext.getPreTab(),
                                    mContext.getPreTag(),
                                    mContext.getPreLoc(),
                                    null, null,
                                    "摄像头调起成功",
                                    null,
                                    null);
                        }
                        // Display size is computed only after a successful start, from the preview
                        // size chosen above.
                        onUpdateSize();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorMsg = e.getMessage();
        }
        // Puts the camera id and camera reference next to the error text, so the failure report
        // shows how far startup got; for example "cameraId:-1" means no lens matched.
        mErrorMsg = "cameraId:" + mCameraId + ", mCamera:" + mCamera + ", msg:" + mErrorMsg;
        if (mContext != null) {
            VlogReportManager.doReport(
                    11,
                    mContext.getPageTab(),
                    mContext.getPreTag(),
                    mContext.getPreTab(),
                    mContext.getPreTag(),
                    mContext.getPreLoc(),
                    null, null,
                    "摄像头调起失败:" + mErrorMsg,
                    null,
                    null);
        }
        // Releases a camera that was opened but could not be configured, so isPreviewing returns
        // false after a failure.
        stopPreview();
        return false;
    }

    /**
     * 旋转屏幕时调用
     */
    @Override
    public void onOrientationChanged() {
        if (mCamera == null || mContext == null) return;
        // getCameraId runs the camera lookup again here, which also refreshes mInfo.
        CameraUtils.setCameraDisplayOrientation(mContext, getCameraId(), mCamera);
        onUpdateSize();
    }

    /**
     * Swaps the preview dimensions when the preview orientation differs from the video
     * orientation. For example, a portrait video with a 1280x720 preview gives a display size of
     * 720x1280.
     */
    private void onUpdateSize() {
        if (mLandscape && mPreviewWidth < mPreviewHeight//视频横向，预览竖向
                || !mLandscape && mPreviewWidth > mPreviewHeight) {//视频竖向，预览横向
            mDisplayWidth = mPreviewHeight;
            mDisplayHeight = mPreviewWidth;
        } else {
            mDisplayWidth = mPreviewWidth;
            mDisplayHeight = mPreviewHeight;
        }
        if (Config.DEBUG) {
            Log.e(TAG, "onUpdateSize:" + mDisplayWidth + ", " + mDisplayHeight);
        }
    }

    /**
     * 停止预览
     */
    @Override
    public void stopPreview() {
        if (Config.DEBUG) {
            Log.d(TAG, "stopPreview");
        }
        // Each step has its own try, so a failure while stopping or detaching still lets release
        // run; the last failure's text is kept in mErrorMsg.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMsg = "stopPreview:" + e.getMessage();
            }
            try {
                mCamera.setPreviewTexture(null);
                mCamera.setPreviewCallbackWithBuffer(null);
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMsg = "stopPreview:" + e.getMessage();
            }
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMsg = "stopPreview:" + e.getMessage();
            }
            // Zoom and the focus matrix belong to the released camera, so they are reset and
            // calculateTapArea builds the matrix again for the next camera.
            mMaxZoom = mCurrentZoom = 0;
            mMatrix = null;
            mCamera = null;
        }
    }

    @Override
    public Camera.Parameters getCameraParams() {
        return mCameraParams;
    }

    @Override
    public boolean isPreviewing() {
        return mCamera != null;
    }

    @Override
    public boolean switchCamera() {
        // Returns at once when the back lens is active and the device has no usable front lens.
        if (!mIsCameraFront && !isFrontSupport()) return false;
        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo info = null;
        boolean setCameraId = false;
        if (numberOfCameras > 0) {
            for (int i = 0; i < numberOfCameras; i++) {
                info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                // Looks for the first camera whose facing differs from the current one.
                if (mIsCameraFront != (info.facing == CameraInfo.CAMERA_FACING_FRONT)) {
                    setCameraId = true;
                    break;
                }
            }
            // This sets the flag from the last camera examined, and the line below then flips it.
            // For example, when front is active on a [back, front] device, the loop stops at back,
            // this sets front, and the flip selects back. When no camera differs, the flag may
            // still change here even though the method returns false.
            setCameraFront(info == null || info.facing != CameraInfo.CAMERA_FACING_FRONT);
        }
        if (setCameraId) {
            setCameraFront(!mIsCameraFront);
            // Restarts with the surface and callback saved by the last startPreview.
            return startPreview(mCameraSurfaceTexture, mPreviewCallback);
        }
        return false;
    }

    private int getCameraId2() {
        if ((mFacingFrontId == UNKOWN_FACING_ID)
                && (mFacingBackId == UNKOWN_FACING_ID)) {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 1; i < numberOfCameras; i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if ((info.facing == CameraInfo.CAMERA_FACING_FRONT)
                        && (mFacingFrontId == UNKOWN_FACING_ID)) {
                    mFacingFrontId = i;
                } else if ((info.facing == CameraInfo.CAMERA_FACING_BACK)
                        && (mFacingBackId == UNKOWN_FACING_ID)) {
                    mFacingBackId = i;
                }
            }
        }
        int mNeedFacingId;
        if (mIsCameraFront) {
            mNeedFacingId = mFacingFrontId != UNKOWN_FACING_ID ?
                    mFacingFrontId : mFacingBackId;
        } else {
            mNeedFacingId = mFacingBackId != UNKOWN_FACING_ID ?
                    mFacingBackId : mFacingFrontId;
        }
        return mNeedFacingId;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Debug text built from the last opened camera and the display size, for example "CameraId: 1,
     * face: front" followed by "size: [720,1280]".
     */
    public String getCurInfo() {
        int id = mCameraId;
        String face;
        if (mInfo == null) {
            face = "unknown";
        } else {
            face = mInfo.facing == CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        }
        String size = getCameraWidth() + "," + getCameraHeight();
        return "CameraId: " + id + ", face: " + face + "\nsize: [" + size + "]";
    }

    /**
     * With exactly one camera, id 0 is returned whatever its facing. Otherwise the first camera
     * facing the wanted way wins, and -1 means none matched. Each path that returns an id also
     * stores that camera's info in mInfo.
     */
    private int getCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras > 0) {
            CameraInfo info = null;
            if (numberOfCameras == 1) {
                info = new CameraInfo();
                Camera.getCameraInfo(0, info);
                mInfo = info;
                return 0;
            }
            for (int i = 0; i < numberOfCameras; i++) {
                info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (mIsCameraFront &&
                        info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    mInfo = info;
                    return i;
                } else if (!mIsCameraFront &&
                        info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    mInfo = info;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Picks the preview FPS range for mParamFrameRate and stores the resulting frame rate in
     * mVideoFPS. It returns null, leaving mVideoFPS unchanged, when no ranges are reported.
     */
    private int[] initFPS() {
        List<int[]> mSupportFPSS = mCamera.getParameters().getSupportedPreviewFpsRange();
        if (mSupportFPSS == null || mSupportFPSS.size() == 0) return null;
        int mCurrentDiffValue = Integer.MAX_VALUE;
        int mCurrentFPS = 0;
        int[] mFPSRange = null;
        for (int[] fps : mSupportFPSS) {
            if (fps == null) continue;
            // Camera ranges are normally fps times 1000; a maximum below 1000 is taken as plain
            // fps. For example, 15000..30000 becomes 15..30.
            int scale = fps[1] < 1000 ? 1 : 1000;
            int fpsMin = fps[0] / scale;
            int fpsMax = fps[1] / scale;
            int diff;
            // The first range that contains the requested rate wins at once. For example, a
            // request for 30 takes 15..30 even when 30..30 is listed later.
            if (mParamFrameRate >= fpsMin && mParamFrameRate <= fpsMax) {
                mCurrentFPS = mParamFrameRate;
                mFPSRange = fps;
                break;
            } else {
                // With no containing range, the nearest endpoint decides. For example, a request
                // for 60 against 15..30 gives diffs of 45 and 30, so the rate becomes 30 and that
                // range is kept unless a later range is closer.
                diff = Math.abs(fpsMin - mParamFrameRate);
                int diffMax = Math.abs(fpsMax - mParamFrameRate);
                if (diff <= diffMax && diff < mCurrentDiffValue) {
                    mCurrentDiffValue = diff;
                    mCurrentFPS = fpsMin;
                    mFPSRange = fps;
                } else if (diffMax <= diff && diffMax < mCurrentDiffValue) {
                    mCurrentDiffValue = diffMax;
                    mCurrentFPS = fpsMax;
                    mFPSRange = fps;
                }
            }
        }
        // Stays 0 when every reported range is null, and startPreview treats 0 as a failure.
        mVideoFPS = mCurrentFPS;
        if (Config.DEBUG) {
            Log.e("mVideoFPS", "" + mVideoFPS);
        }
        return mFPSRange;
    }

    /**
     * Chooses the preview size nearest the requested one and, as a side effect, passes the
     * supported list to Config.
     */
    private void initSimilarSize() {
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> mSupportSizes = params.getSupportedPreviewSizes();
        Camera.Size mSize = getSimilarSize(mSupportSizes, mParamsWidth, mParamsHeight);
        if (mSize != null) {
            Config.setCamerSize(mSupportSizes);
            mPreviewWidth = mSize.width;
            mPreviewHeight = mSize.height;
        }
        // Only the first mismatch is recorded, with one "width,height=height/width" line per size;
        // later calls never rebuild it.
        if (sSizeInfo == null && (mSize == null || (mParamsWidth != mSize.width || mParamsHeight != mSize.height))) {
            //记录 相机采集分辨率是否与请求一致
            float ratio;
            StringBuilder info = new StringBuilder();
            if (mSupportSizes != null) {
                for (Camera.Size size : mSupportSizes) {
                    info.append(size.width);
                    info.append(',');
                    info.append(size.height);
                    info.append('=');
                    ratio = (float) size.height / size.width;
                    info.append(ratio);
                    info.append('\n');
                }
            }
            sSizeInfo = info.toString();
        }

        if (Config.DEBUG) {
            float ratio;
            if (mSupportSizes != null) {
                Log.e(TAG, "========此手机支持的预览尺寸如下：========");
                for (Camera.Size size : mSupportSizes) {
                    ratio = (float) size.height / size.width;
                    Log.e(TAG, size.width + "x" + size.height + "=" + ratio);
                }
            }
            if (mSize != null) {
                Log.e(TAG, "最后选定的预览尺寸：" + mPreviewWidth + "x" + mPreviewHeight);
            }
        }
    }

    @Override
    public String getCameraInfo() {
        return sSizeInfo;
    }

    @Override
    public void addCallbackBuffer(byte[] buffer) {
        if (mCamera != null) {
            mCamera.addCallbackBuffer(buffer);
        }
    }

    @Override
    public int getCameraWidth() {
        return mDisplayWidth;
    }

    @Override
    public int getCameraHeight() {
        return mDisplayHeight;
    }

    /**
     * 获取相似尺寸
     */
    public static Camera.Size getSimilarSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size minSizeDiff = null;
        Camera.Size minAreaDiff = null;
        Camera.Size minRadioDiff = null;
        if (sizes != null) {
            int area = w * h;
            int minAbsArea = Integer.MAX_VALUE;
            float ratio = (float) w / h;
            float minAbsRatio = Float.MAX_VALUE;
            float minAbsRatioArea = (float) Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (size == null) continue;
                // An exact match ends the scan at once, so sizes after it are never examined.
                if (size.width == w && size.height == h) {
                    minSizeDiff = size;
                    break;
                }
                //计算size面积与给定w/h面积差
                int diff = Math.abs(area - (size.width * size.height));
                if (diff < minAbsArea) {
                    minAbsArea = diff;
                    minAreaDiff = size;
                }
                //计算给定w/h比例与size比例差
                float radioDiff = Math.abs((float) size.width / size.height - ratio);
                //比例相同的情况下选择面积差较小的
                if (radioDiff - minAbsRatio <= 0.001 && diff < minAbsRatioArea) {//比例接近，选择差距较小
                    minAbsRatio = radioDiff;
                    minAbsRatioArea = diff;
                    minRadioDiff = size;
                }
            }
        }
        if (minSizeDiff != null) return minSizeDiff;
        if (minRadioDiff != null) return minRadioDiff;
        if (minAreaDiff != null) return minAreaDiff;
        return null;
    }

    @Override
    public void zoom(int delta) {
        // The delta checks mean only a delta of exactly 0 is ignored; a max zoom of -1 is taken to
        // mean zoom cannot be used.
        if (mCamera == null || delta < 1 && delta > -1 || mMaxZoom == -1) return;
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (!params.isZoomSupported()) return;
            // The target is clamped to 0..mMaxZoom; for example, current 8, max 10 and delta 5
            // gives 10. Parameters are written only when the value actually changes.
            int zoom = mCurrentZoom + delta;
            if (zoom > mMaxZoom) {
                zoom = mMaxZoom;
            } else if (zoom < 0) {
                zoom = 0;
            }
            if (mCurrentZoom != zoom) {
                params.setZoom(zoom);
                mCamera.setParameters(params);
                mCurrentZoom = zoom;
            }
        } catch (Exception e) {
            BdLog.e(e);
        }
    }

    @Override
    public void doFocus(final int tapTargetWidth, final int tapTargetHeight, final int ptX, final int ptY) {
        // The tap target size is used as is for the focus area and multiplied by 1.5 for the
        // metering area, and both are written into the Rects held by the single-area lists.
        if (mCamera == null || mContext == null) return;
        try {
            calculateTapArea(tapTargetWidth, tapTargetHeight, 1f, ptX, ptY, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), mFocusAreaList.get(0).rect);
            calculateTapArea(tapTargetWidth, tapTargetHeight, 1.5f, ptX, ptY, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), mMeteringAreaList.get(0).rect);
            // Any focus run in progress is cancelled before the mode and areas change, and
            // autoFocus then starts a new run with no completion callback.
            mCamera.cancelAutoFocus();
            Camera.Parameters params = mCamera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            // Focus areas are set only with auto focus; metering areas are set in every case. A
            // null mode list throws, and the catch below logs it.
            if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setFocusAreas(mFocusAreaList);
            }
            params.setMeteringAreas(mMeteringAreaList);
            mCamera.setParameters(params);
            mCamera.autoFocus(null);
        } catch (Exception e) {
            BdLog.e(e);
        }
    }

    private void calculateTapArea(int tapTargetWidth,
                                  int tapTargetHeight,
                                  float areaMultiple,
                                  int x,
                                  int y,
                                  int screenWidth,
                                  int screenHeight,
                                  Rect rect) {
        // The box is the tap target scaled by areaMultiple and centred on the tap. It is passed to
        // CameraUtils.clamp with bounds 0 and the screen size minus the box; for example, a
        // 150-pixel box at x=50 starts at 50-75=-25 before clamping.
        int areaWidth = (int) (tapTargetWidth * areaMultiple);
        int areaHeight = (int) (tapTargetHeight * areaMultiple);
        int left = CameraUtils.clamp(x - areaWidth / 2, 0, screenWidth - areaWidth);
        int top = CameraUtils.clamp(y - areaHeight / 2, 0, screenHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        // The inverse of the matrix filled by CameraUtils.prepareMatrix for the current camera id
        // is cached until stopPreview clears it, so a new camera gets a new matrix.
        if (mMatrix == null) {
            mMatrix = new Matrix();
            Matrix matrix = new Matrix();
            if (mContext != null) {
                CameraUtils.prepareMatrix(mContext, mCameraId, matrix);
            }
            matrix.invert(mMatrix);
        }
        mMatrix.mapRect(rectF);
        CameraUtils.rectFToRect(rectF, rect);
    }

    @Override
    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public void release() {
        mInstance = null;
        mContext = null;
        mPreviewCallback = null;
        mCameraSurfaceTexture = null;
    }
}
