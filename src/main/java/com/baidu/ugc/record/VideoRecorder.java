package com.baidu.ugc.record;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.baidu.ugc.editvideo.faceunity.encoder.TextureMovieEncoder;
import com.baidu.ugc.editvideo.listener.OnSpeedCallback;
import com.baidu.ugc.editvideo.record.IOnRecordFrameListener;
import com.baidu.ugc.editvideo.record.RecordConstants;
import com.baidu.ugc.editvideo.record.recorder.IVideoRecorder;
import com.baidu.ugc.utils.BdLog;

import java.io.File;

/**
 * Wraps a TextureMovieEncoder. startRecord only builds and configures the encoder; encoding starts
 * later in onRecord, on a frame where the encoder reports status 2.
 */
public class VideoRecorder implements OnSpeedCallback, IVideoRecorder {


    private static final String TAG = "VideoRecorder";
    private SurfaceTexture mSurfaceTexture;// 预览Texture
    private TextureMovieEncoder mMovieEncoder;// 录制视频编码器

    private IOnRecordFrameListener mRecordFrameListener;
    private TextureMovieEncoder.OnEncoderStatusUpdateListener mOnEncoderStatusUpdateListener;
    // 添加开始录制帧回调
    private TextureMovieEncoder.OnStartRecordingFrameAvailableListener mOnStartRecordingFrameAvailableListener;
    private TextureMovieEncoder.OnEncoderProgress mOnEncoderProgressLinstener;
    private String mRecordPath;// 录制的文件存储路径

    private int sMovieEncodeWidthConf = RecordConstants.VIDEO_CONSTANT_WIDTH;
    private int sMovieEncodeHeightConf = RecordConstants.VIDEO_CONSTANT_HEIGHT;
    private int mBitRate = RecordConstants.DEFAULT_BIT_RATE_GTE_API18;
    private int mResltion;//录制的分辨率大小

    //存储当前帧数，用于丢帧处理
    private int mFrameId;
    private int mVideoSkipSize = 1;
    private float mSpeed = 1f;// 默认速度 1倍
    private float mRotation = 0f;
    private boolean mSizeSwapped;// 存储的宽高是否已按旋转交换

    public VideoRecorder() {
    }

    public void setResoltion(int resoltion) {
        this.mResltion = resoltion;
    }


    @Override
    public void setRecordSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // With no resolution set, the short side falls back to VIDEO_CONSTANT_WIDTH.
        if (mResltion <= 0) {
            mResltion = RecordConstants.VIDEO_CONSTANT_WIDTH;
        }
        sMovieEncodeWidthConf = width;
        sMovieEncodeHeightConf = height;
        mSizeSwapped = false;
        int tempW = sMovieEncodeWidthConf;
        int tempH = sMovieEncodeHeightConf;
        // The short side is pinned to mResltion and the long side keeps the aspect ratio, rounded
        // down to a multiple of 16. For example, mResltion 544 and 1080x1920 give 544*1920/1080 =
        // 967, then 967 - 7 = 960, so the size is 544x960. Square input keeps the given size.
        if (tempH > tempW) {
            sMovieEncodeWidthConf = mResltion;
            sMovieEncodeHeightConf = (int) (sMovieEncodeWidthConf * tempH / tempW);
            sMovieEncodeHeightConf = sMovieEncodeHeightConf
                    - sMovieEncodeHeightConf % 16;
        } else if (tempH < tempW) {
            sMovieEncodeHeightConf = mResltion;
            sMovieEncodeWidthConf = (int) (sMovieEncodeHeightConf * tempW / tempH);
            sMovieEncodeWidthConf = sMovieEncodeWidthConf
                    - sMovieEncodeWidthConf % 16;
        }
    }

    @Override
    public void setDraftSize(int width, int height) {
        // Only 544/960 pairs or the constant width/height pairs are accepted. Any other size
        // leaves the current encode size unchanged.
        if (((width == 544) || (width == 960))
                && ((height == 544) || (height == 960))) {
            sMovieEncodeWidthConf = width;
            sMovieEncodeHeightConf = height;
            mSizeSwapped = false;
        } else if (((width == RecordConstants.VIDEO_CONSTANT_WIDTH) || (width == RecordConstants.VIDEO_CONSTANT_HEIGHT))
                && ((height == RecordConstants.VIDEO_CONSTANT_HEIGHT) || (height == RecordConstants.VIDEO_CONSTANT_WIDTH))) {
            sMovieEncodeWidthConf = width;
            sMovieEncodeHeightConf = height;
            mSizeSwapped = false;
        }
    }

    @Override
    public void setOnStartRecordingFrameAvailableListener(TextureMovieEncoder.OnStartRecordingFrameAvailableListener listener) {
        this.mOnStartRecordingFrameAvailableListener = listener;
    }

    @Override
    public void setOnEncoderStatusUpdateListener(TextureMovieEncoder.OnEncoderStatusUpdateListener listener) {
        this.mOnEncoderStatusUpdateListener = listener;
    }

    @Override
    public void setOnEncoderProgressListener(TextureMovieEncoder.OnEncoderProgress listener) {
        this.mOnEncoderProgressLinstener = listener;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.mSurfaceTexture = surfaceTexture;
    }


    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setRecordFrameListener(IOnRecordFrameListener listener) {
        this.mRecordFrameListener = listener;
    }

    @Override
    public void startRecord(String path) {
        // 设置视频文件输出的路径
        mRecordPath = path;
        try {
            // A new encoder is created on every call. Any exception here is only logged, which can
            // leave mMovieEncoder null or partly configured.
            mMovieEncoder = new TextureMovieEncoder();
            mMovieEncoder.setSpeed(mSpeed);
            // Rotation is passed to the encoder only when it is non-zero.
            if (mRotation != 0f) {
                mMovieEncoder.setRotation(mRotation);
            }
            // 设置开始帧摄像头画面回调
            mMovieEncoder.setOnStartRecordingFrameAvailableListener(mOnStartRecordingFrameAvailableListener);
            mMovieEncoder.setOnEncoderStatusUpdateListener(mOnEncoderStatusUpdateListener);
            mMovieEncoder.setOnEncoderProgress(mOnEncoderProgressLinstener);
        } catch (Throwable e) {
            BdLog.d(TAG, e.toString());
        }
    }

    @Override
    public String stopRecord() {
        if (mMovieEncoder != null) {
            mMovieEncoder.stopRecording();
            // Clears the start-frame listener so the stopped encoder no longer calls back. The
            // path is kept and returned.
            mMovieEncoder.setOnStartRecordingFrameAvailableListener(null);
        }
        return mRecordPath;
    }

    @Override
    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    @Override
    public float getRotation() {
        return mRotation;
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public boolean hasStop() {
        // No encoder yet also counts as stopped.
        return mMovieEncoder == null || mMovieEncoder.hasStop();
    }

    @Override
    public void onRecord() {
        // Counts every frame, including those before encoding starts. The skip check below uses
        // this count.
        mFrameId++;
        try {
            if (mMovieEncoder != null && mMovieEncoder.checkRecordingStatus(2)) {
                File mediaFile = new File(mRecordPath);
                // Needs mRecordPath set by startRecord, and a path that has a parent directory.
                if (!mediaFile.getParentFile().exists()) {
                    mediaFile.getParentFile().mkdirs();
                }
                // The stored width and height are swapped for 90/270 degrees, so
                // getVideoWidth/getVideoHeight report the swapped size afterwards.
                if ((mRotation == 90f || mRotation == 270f) != mSizeSwapped) {
                    int tempRecordWidth = sMovieEncodeWidthConf;
                    sMovieEncodeWidthConf = sMovieEncodeHeightConf;
                    sMovieEncodeHeightConf = tempRecordWidth;
                    mSizeSwapped = !mSizeSwapped;
                }
                // The start timestamp comes from the preview texture's current frame, so
                // mSurfaceTexture must be set.
                mMovieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(mediaFile, sMovieEncodeWidthConf, sMovieEncodeHeightConf, mBitRate, null, mSurfaceTexture.getTimestamp()));
            }
            // Frames are forwarded only when the count is a multiple of mVideoSkipSize. With 2,
            // every other frame is dropped.
            if (mMovieEncoder != null && mFrameId % mVideoSkipSize == 0) {
                //丢帧用于调解视频速度
                if (mRecordFrameListener != null) {
                    mRecordFrameListener.onRecord(mMovieEncoder, mSurfaceTexture);
                }
            }
        } catch (Throwable e) {
            BdLog.d(TAG, e.toString());
        }
    }

    @Override
    public int getVideoWidth() {
        return sMovieEncodeWidthConf;
    }

    @Override
    public int getVideoHeight() {
        return sMovieEncodeHeightConf;
    }

    @Override
    public String getVideoPath() {
        return mRecordPath;
    }

    /**
     * 慢速录制的时候需要丢帧处理
     */
    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        // Float speeds are compared within 0.01. Only a speed of 3 drops frames; every other speed
        // forwards all frames.
        if (Math.abs(speed - 3f) < 0.01f) {
            mVideoSkipSize = 2;//三分之一倍速两帧中丢一帧
        } else if (Math.abs(speed - 2f) < 0.01f) {
            mVideoSkipSize = 1;
        } else {
            mVideoSkipSize = 1;
        }
    }

    public void setBitRate(int bitRate) {
        this.mBitRate = bitRate;
    }

    /**
     * 判断是否在录制状态
     */
    public boolean isRecording() {
        // Before startRecord mMovieEncoder is null, which counts as not recording.
        return mMovieEncoder != null && mMovieEncoder.checkRecordingStatus(1);
    }

}
