/*
 * A facade over one RecordController that the constructor creates; every public operation passes
 * straight through to it, covering camera setup, preview lifecycle, recording, beauty and filter
 * settings, stickers, Lua messaging and follow-video playback. Callers configure it with
 * setGLSurfaceView and init, then call loadData with a callback and drive resume, pause and
 * destroy as the host changes state. It implements OnSpeedCallback, so it can itself be handed out
 * as the speed receiver and forwards speeds to the controller. The nested interfaces define the
 * camera contract and the callbacks through which state, Lua and load results come back.
 */
package com.baidu.ugc.record;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.baidu.ar.DuMixCallback;
import com.baidu.ar.FilterType;
import com.baidu.minivideo.a.a.a;
import com.baidu.minivideo.ar.effect.StickerEffect;
import com.baidu.ugc.editvideo.faceunity.encoder.TextureMovieEncoder;
import com.baidu.ugc.editvideo.listener.OnSpeedCallback;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;
import com.baidu.ugc.editvideo.record.renderer.IMediaRenderer;
import com.baidu.ugc.editvideo.record.transition.VideoFollowData;
import com.baidu.ugc.utils.LuaMessageHelper;

import java.util.HashMap;

/**
 * operation for recording
 */
public class RecordManager implements OnSpeedCallback {

    private static final String TAG = "DuAr_RecordManager2";

    /**
     * The four rotations, in degrees, that the comment on setRotation says are the supported
     * camera directions.
     */
    public static final float ROTATION_0 = 0f;

    public static final float ROTATION_90 = 90f;

    public static final float ROTATION_180 = 180f;

    public static final float ROTATION_270 = 270f;

    /**
     * Set once in the constructor and reassigned nowhere in this class, so it holds all recording
     * state for this manager.
     */
    private RecordController mRecordController;

    /**
     * The context is handed only to the controller; the manager keeps no reference to it.
     */
    public RecordManager(Context context) {
        mRecordController = new RecordController(context);
    }

    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        mRecordController.setGLSurfaceView(surfaceView);
    }

    /**
     * Arguments pass through unchanged; preview size, facing and both directories are interpreted
     * entirely by the controller.
     */
    public void init(ICamera camera, int previewViewWidth, int previewViewHeight,
                     boolean isFrontCamera, String caseDir, String outputDir) {
        mRecordController.init(camera, previewViewWidth, previewViewHeight,
                isFrontCamera, caseDir, outputDir);
    }

    public void setCameraSize(int surfaceWidth, int surfaceHeight) {
        mRecordController.setCameraSize(surfaceWidth, surfaceHeight);
    }

    /**
     * The callback is registered before loading starts, so it is already in place when the
     * controller begins loading; a later call replaces the earlier callback.
     */
    public void loadData(OnDataLoadCallback onDataLoadCallback) {
        mRecordController.setOnInitListener(onDataLoadCallback);
        mRecordController.loadData();
    }

    public void setShadowImageRenderer(IMediaRenderer shadowImageRenderer) {
        mRecordController.setShadowImageRenderer(shadowImageRenderer);
    }

    public boolean isInitialized() {
        return mRecordController.isInitialized();
    }

    /**
     * 生命周期
     */
    public void resume() {
        mRecordController.onResume();
    }

    public void pause() {
        mRecordController.onPause();
    }

    /**
     * Lifecycle calls are forwarded one to one: resume to onResume, pause to onPause, destroy to
     * onDestroy.
     */
    public void destroy() {
        mRecordController.onDestroy();
    }

    public String getCameraErrorInfo() {
        return mRecordController.getCameraErrorInfo();
    }

    /**
     * 设置摄像头
     *
     * @param isFrontCamera
     */
    protected void setCameraFace(boolean isFrontCamera) {
        mRecordController.setCameraFace(isFrontCamera);
    }

    /**
     * 切换镜头
     */
    public void switchCamera() {
        // Switching is delegated as a camera-change event; its result is not returned here.
        mRecordController.onCameraChange();
    }

    /**
     * 设置相机方向，0，90，180，270四个方向
     */
    public void setRotation(float rotation) {
        // The value is passed unchecked, so callers should pass one of the ROTATION_ constants.
        mRecordController.setRotation(rotation);
    }

    /**
     * 是否正在使用前置摄像头
     *
     * @return
     */
    public boolean isFrontCamera() {
        return mRecordController.isFrontCamera();
    }


    public boolean isPreviewing() {
        return mRecordController.isPreviewing();
    }

    /**
     * 开始录制
     *
     * @return
     */
    public boolean startRecording() {
        return mRecordController.startRecording();
    }

    /**
     * 结束录制
     */
    public boolean stopRecording() {
        return mRecordController.stopRecording();
    }

    public boolean isRecording() {
        return mRecordController.isRecording();
    }

    /**
     * 设置美颜
     *
     * @param value
     */
    public void setBeauty(float value) {
        mRecordController.setBeauty(value);
    }

    public float getBeauty() {
        return mRecordController.getBeauty();
    }

    /**
     * 设置美颜磨皮 blure
     *
     * @param value
     */
    public void setBeautyBlure(float value) {
        // The beauty blur pair maps onto the controller's setBlur and getBlure, not onto
        // same-named methods.
        mRecordController.setBlur(value);
    }

    public float getBeautyBlure() {
        return mRecordController.getBlure();
    }

    /**
     * 设置美颜 white
     *
     * @param value
     */
    public void setBeautyWhite(float value) {
        mRecordController.setBeautyWhite(value);
    }

    public float getBeautyWhite() {
        return mRecordController.getBeautyWhite();
    }

    /**
     * 设置美颜 red
     *
     * @param value
     */
    public void setBeautyRed(float value) {
        mRecordController.setBeautyRed(value);
    }

    public float getBeautyRed() {
        return mRecordController.getBeautyRed();
    }

    /**
     * 设置眼睛和脸型
     *
     * @param value
     */
    public void setEyeAndFace(float value) {
        mRecordController.setEyeAndFace(value);
    }

    public float getEyeAndFace() {
        return mRecordController.getEyeAndFace();
    }

    /**
     * 设置大眼 eye
     *
     * @param value
     */
    public void setEnlargeEye(float value) {
        mRecordController.setEnlargeEye(value);
    }

    /**
     * Reads the value that setEnlargeEye writes; the getter name differs from the setter.
     */
    public float getBigEye() {
        return mRecordController.getEnlargeEye();
    }

    /**
     * 设置瘦脸程度
     *
     * @param level
     */
    public void setCheekThin(float level) {
        mRecordController.setCheekThin(level);
    }

    public float getCheekThin() {
        return mRecordController.getCheekThin();
    }

    /**
     * 设置lua消息
     *
     * @param param lua参数
     */
    public void sendMessage2Lua(HashMap param) {
        mRecordController.sendMessage2Lua(param);
    }

    /**
     * 按类型发送lua消息
     *
     * @param materialAb 消息类型
     */
    public void sendMessage2Lua(@LuaMessageHelper.KEY_SEND_LUA_MESSAGE String materialAb) {
        // The message type is first turned into a parameter map by LuaMessageHelper, and that
        // result is sent through sendMessage2Lua.
        sendMessage2Lua(LuaMessageHelper.getLuaMessageByType(materialAb));
    }

    /***
     * 设置道具
     * @param sticker
     */
    public boolean setStickerEffect(StickerEffect sticker, String stickerTab) {
        // The returned boolean comes from the controller; the sticker and its tab are kept there
        // and can be read back with getStickerEffect and getStickerTab.
        return mRecordController.setStickerEffect(sticker, stickerTab);
    }


    public StickerEffect getStickerEffect() {
        return mRecordController.getStickerEffect();
    }

    public String getStickerTab() {
        return mRecordController.getStickerTab();
    }

    /**
     * 设置动画模板效果
     *
     * @param info
     */
    public void setTemplateEffect(TemplateInfo info) {
        mRecordController.setTemplateEffect(info);
    }

    public void setFilter(a filter) {
        mRecordController.setFilter(filter);
    }

    public a getFilter() {
        return mRecordController.getFilter();
    }

    public void setFilterLevel(float filterLevel) {
        mRecordController.setFilterLevel(filterLevel);
    }

    public float getFilterLevel() {
        return mRecordController.getFilterLevel();
    }

    /***
     * 更新滤镜参数
     * @param filterType 滤镜参数类型
     * @param progress 滤镜参数
     */
    public void updateFilter(FilterType filterType, int progress) {
        // The updateFilter overloads differ only in how the parameter is carried (int, float,
        // String or float array); each forwards only if the controller reference is present.
        if (mRecordController != null) {
            mRecordController.updateFilter(filterType, progress);
        }
    }

    public void updateFilter(FilterType filterType, float progress) {
        if (mRecordController != null) {
            mRecordController.updateFilter(filterType, progress);
        }
    }

    public void updateFilter(FilterType filterType, String config) {
        if (mRecordController != null) {
            mRecordController.updateFilter(filterType, config);
        }
    }

    public void updateFilter(FilterType filterType, float[] progress) {
        if (mRecordController != null) {
            mRecordController.updateFilter(filterType, progress);
        }
    }

    public String getVideoAbsoluteFile() {
        return mRecordController.getVideoAbsoluteFile();
    }

    public float getSpeed() {
        return mRecordController.getSpeed();
    }

    /**
     * Setting the video path sets the controller's output directory, and the returned boolean is
     * that call's result.
     */
    public boolean setVideoPath(String path) {
        return mRecordController.setOutputDir(path);
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        // The state listener is stored in the controller as its record listener.
        mRecordController.setOnRecordListener(onStateChangedListener);
    }

    public void setOnLuaMasCallback(OnLuaMsgCallback onLuaMasCallback) {
        mRecordController.setOnLuaMsgCallback(onLuaMasCallback);
    }

    public boolean onTouchHandleFollowVideo(MotionEvent event) {
        return mRecordController.onTouchHandleFollowVideo(event);
    }

    public boolean onTouchRecordVideo(MotionEvent event) {
        return mRecordController.onTouchRecordVideo(event);
    }

    public boolean onTouchFollowVideo(MotionEvent event) {
        return mRecordController.onTouchFollowVideo(event);
    }

    public void surfaceCreateFollowRecord() {
        mRecordController.surfaceCreateFollowRecord();
    }

    public void setShowDefFilterValue(boolean isShowValue) {
        if (mRecordController != null) {
            mRecordController.setShowDefFilterValue(isShowValue);
        }
    }

    public void setShowDefBeautifulValue(boolean isShowValue) {
        mRecordController.setShowDefBeautifulValue(isShowValue);
    }

    public void setBeautyValue(FilterType filterType, float value) {
        mRecordController.setBeautyValue(filterType, value);
    }

    public void setBeautyValue(FilterType filterType, String value) {
        mRecordController.setBeautyValue(filterType, value);
    }

    public void setBeautyValue(FilterType filterType, int value) {
        mRecordController.setBeautyValue(filterType, value);
    }

    public void setFollowRecord(VideoFollowData data,
                                FollowRecordController.FollowRecordCallBack callBack) {
        mRecordController.setFollowRecord(data, callBack);
    }

    public void updateFollowRecordStatus(int type) {
        mRecordController.updateFollowRecordStatus(type);
    }

    public void setFollowVideoFocused(boolean isFocused) {
        if (mRecordController != null) {
            mRecordController.setFollowVideoFocused(isFocused);
        }
    }

    /**
     * Without a controller this reports false, meaning not focused.
     */
    public boolean getFollowVideoFocused() {
        if (mRecordController != null) {
            return mRecordController.getFollowVideoFocused();
        }
        return false;
    }

    public void setFollowVolume(float followVolume) {
        if (mRecordController != null) {
            mRecordController.setFollowVolume(followVolume);
        }
    }

    public void startFollowVideo() {
        if (mRecordController != null) {
            mRecordController.startFollowVideo();
        }
    }

    public void pauseFollowVideo() {
        if (mRecordController != null) {
            mRecordController.pauseFollowVideo();
        }
    }

    public boolean isFollowVideoPlaying() {
        if (mRecordController != null) {
            return mRecordController.isFollowVideoPlaying();
        }
        return false;
    }

    public void seekFollowVideo(long position) {
        if (mRecordController != null) {
            mRecordController.seekFollowVideo(position);
        }
    }

    public void setFollowVideoLoop(boolean isLoop) {
        if (mRecordController != null) {
            mRecordController.setFollowVideoLoop(isLoop);
        }
    }

    /**
     * Without a controller the position reads as 0; otherwise it is whatever the controller
     * reports, in the same unit seekFollowVideo takes.
     */
    public long getFollowVideoPosition() {
        if (mRecordController != null) {
            return mRecordController.getFollowVideoPosition();
        }
        return 0L;
    }

    /**
     * Implements OnSpeedCallback, so speed changes pushed to this manager reach the controller;
     * getSpeed reads the value back.
     */
    @Override
    public void setSpeed(float speed) {
        mRecordController.setSpeed(speed);
    }

    public void setDuMixCallback(DuMixCallback duMixCallback) {
        mRecordController.setDuMixCallback(duMixCallback);
    }


    /**
     * Because it extends the encoder's status listener, one object receives camera, size,
     * SDK-initialisation and certificate events together with encoder status updates.
     */
    public interface OnStateChangedListener extends TextureMovieEncoder.OnEncoderStatusUpdateListener {

        /**
         * camera状态监听
         *
         * @param success
         */
        void onCameraOpenResult(boolean success);

        /**
         * @param success
         */
        @Deprecated
        void onCameraSwitchResult(boolean success);

        /**
         * 设置相机尺寸结果
         *
         * @param surfaceWidth
         * @param surfaceHeight
         */
        void onCameraSizeChange(int surfaceWidth, int surfaceHeight);

        /**
         * 渲染sdk初始化完成
         */
        void onInitSuccess();
        /**
         * 鉴权失败
         */
        void onSDKCertificateError();

    }

    /**
     * Receives messages coming back from Lua as string-keyed maps, plus the result of opening a
     * case makeup.
     */
    public interface OnLuaMsgCallback {

        void onLuaMessage(HashMap<String, Object> hashMap);

        void onCaseMakeupOpen(boolean success);
    }

    //Camera操作
    public interface ICamera {

        /**
         * The camera id and the float-size flag are supplied by the caller; the two view
         * dimensions are the preview area the camera is sized for.
         */
        void init(int previewViewWidth, int previewViewHeight, int cameraId, boolean isSupportFloatSize);

        int getCameraWidth();

        int getCameraHeight();

        boolean isPreviewing();

        /**
         * The frame callback receives preview bytes; addCallbackBuffer hands byte arrays back to
         * the camera for reuse, following the android.hardware.Camera buffer model.
         */
        boolean startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback);

        void setCameraFront(boolean isFront);

        boolean isCameraFront();

        void addCallbackBuffer(byte[] data);

        boolean switchCamera();

        void stopPreview();

        Camera.Parameters getCameraParams();

        void doFocus(int x, int y, int surfaceViewWidth, int surfaceViewHeight);

        void zoom(int ratio);

        void onOrientationChanged();

        String getErrorMsg();

        String getCameraInfo();

        void release();
    }

    /**
     * Reports once per completed load whether it succeeded.
     */
    public interface OnDataLoadCallback {
        /**
         * 数据加载完成
         *
         * @param isSuccess
         */
        void onLoadFinish(boolean isSuccess);
    }
}
