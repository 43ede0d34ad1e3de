/*
 * Cuts a time range out of a video file into an MP4 by running a video task and an audio task on a
 * shared thread pool and muxing their output through one MediaMuxer. Callers set the input path,
 * which loads VideoInfo, then the output path and a listener, and then call clipVideo. Both tasks
 * receive this object. Its public startMux, writeSampleData, setVideoFinish, setAudioFinish and
 * onError methods take a track id of MEDIA_TRACK_VIDEO or MEDIA_TRACK_AUDIO. The muxer starts only
 * after both tracks have reported in, and writers block on mLock until then. Once both finish
 * flags are set, the muxer is closed, the output duration is checked and the listener is called on
 * the main thread.
 */
package com.baidu.ugc.utils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.baidu.ugc.bean.VideoInfo;
import com.baidu.ugc.encoder.CliperAudioRunnable;
import com.baidu.ugc.encoder.CliperVideoRunner;
import com.baidu.ugc.media.MetadataRetriever;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(18)
public class VideoClipper {

    /**
     * Muxer track indices returned by addTrack; -1 means that stream has no track in the output.
     */
    private int muxVideoTrack = -1, muxAudioTrack = -1;

    private boolean mVideoAdded;
    private boolean mAudioAdded;
    private boolean mVideoFinish = false;
    private boolean mAudioFinish = false;
    private boolean mReleased = false;
    /**
     * Monitor for the start handshake: writeSampleData waits on it, and startMux and onError
     * notify it.
     */
    private Object mLock = new Object();
    private MediaMuxer mMediaMuxer;
    private boolean mMuxStarted = false;
    private String mInputVideoPath = null;//视频输入文件路径
    private String mOutputVideoPath = null;//视频输出文件路径
    /**
     * Static, so all VideoClipper instances share these four threads; each clip submits two tasks.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    private VideoInfo mVideoInfo = null;
    private CliperAudioRunnable mAudioCliper;
    private CliperVideoRunner mVideoCliper;
    private boolean mError = false;
    private String mErrorMsg;
    private Handler mHandler;

    public static final int TIMEOUT_USEC = 0;
    /**
     * 200 * 1000 microseconds, that is 0.2 s.
     */
    public static final int TIME_TOLERANT_US = 200 * 1000;
    public static final int MEDIA_TRACK_VIDEO = 0x02;
    public static final int MEDIA_TRACK_AUDIO = 0x01;
    public static final int DEFAULT_FRAME_RATE = 30;                // 30fps
    public static final int DEFAULT_I_FRAME__INTERVAL = 1;              //I帧的间隔为1s
    public static final int DEFAULT_BIT_RATE = 6000000;

    public static interface OnVideoCutFinishListener {
        public void onFinish(boolean success, String errorMsg);
    }

    private OnVideoCutFinishListener mListener;

    public void setInputVideoPath(String path) {
        this.mInputVideoPath = path;
        initVideoInfo();
    }

    public void setOutputVideoPath(String path) {
        this.mOutputVideoPath = path;
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.mListener = listener;
    }

    public int getDuration() {
        // VideoInfo.duration is truncated to int. The method returns 0 when no input has been
        // loaded, which makes every clipVideo call fail validation.
        return mVideoInfo != null ? (int) mVideoInfo.duration : 0;
    }

    /**
     * 混合器写入数据，数据来自videoCliper或者audioCliper
     *
     * @param trackIndex
     * @param byteBuf
     * @param bufferInfo
     */
    public void writeSampleData(int trackIndex, @NonNull ByteBuffer byteBuf,
                                @NonNull MediaCodec.BufferInfo bufferInfo) {
        // The unlocked read skips locking once the muxer runs. The second read under the lock
        // avoids waiting for a notify that startMux has already sent. After waking, an error set
        // by onError drops the sample instead of writing to an unstarted muxer.
        if (!mMuxStarted) {
            synchronized (mLock) {
                if (!mMuxStarted) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mError) {
                return;
            }
        }
        // Samples with any other track id are ignored.
        if (trackIndex == MEDIA_TRACK_VIDEO) {
            mMediaMuxer.writeSampleData(muxVideoTrack, byteBuf, bufferInfo);
        } else if (trackIndex == MEDIA_TRACK_AUDIO) {
            mMediaMuxer.writeSampleData(muxAudioTrack, byteBuf, bufferInfo);
        }
    }

    /**
     * 裁剪视频
     *
     * @param from 裁剪从第几个微秒开始
     * @param clipDur 裁剪dur个微秒长度
     * @throws IOException
     */
    public void clipVideo(long from, long clipDur) throws IOException {
        // from and clipDur are microseconds while getDuration is milliseconds, hence the * 1000.
        // With a 10,000 ms source, from 8,000,000 plus clipDur 3,000,000 exceeds 10,000,000 and
        // throws.
        if (from < 0 || clipDur <= 0 || from + clipDur > getDuration() * 1000L) {
            throw new IllegalArgumentException("IllegalArgumentException with from " + from
                    + "and clipDur " + clipDur + " on " + getDuration());
        }

        mVideoInfo.cutPoint = from;
        mVideoInfo.cutDuration = clipDur;
        // All per-clip state is reset and a new muxer is created, so the same instance can run
        // another clip.
        mError = false;
        mVideoFinish = mAudioFinish = mReleased = false;
        mMuxStarted = mVideoAdded = mAudioAdded = false;
        muxVideoTrack = muxAudioTrack = -1;
        mMediaMuxer = new MediaMuxer(mOutputVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mVideoCliper = new CliperVideoRunner(VideoClipper.this, mVideoInfo);
        mAudioCliper = new CliperAudioRunnable(VideoClipper.this, mVideoInfo);
        // Both tasks run asynchronously. clipVideo returns at once, and the result arrives only
        // through the listener.
        executorService.execute(mVideoCliper);
        executorService.execute(mAudioCliper);
    }

    public boolean isError() {
        return mError;
    }

    /**
     * 视频编解码结束标志，置位
     */
    public void setVideoFinish() {
        mVideoFinish = true;
        release();
    }

    /**
     * 音频编解码结束标志置位
     */
    public void setAudioFinish() {
        mAudioFinish = true;
        release();
    }

    private void initVideoInfo() {
        mVideoInfo = VideoInfo.getVideoInfo(mInputVideoPath);
    }

    /**
     * 启动混合器，混合所有音视频
     *
     * @param outputFormat
     * @param trackIndex
     */
    public void startMux(MediaFormat outputFormat, int trackIndex) {
        // A null format still marks the track as reported, so a source without that stream does
        // not hold up the start; its index stays -1.
        if (trackIndex == MEDIA_TRACK_VIDEO) {
            if (outputFormat != null) {
                muxVideoTrack = mMediaMuxer.addTrack(outputFormat);
            }
            mVideoAdded = true;
        } else if (trackIndex == MEDIA_TRACK_AUDIO) {
            if (outputFormat != null) {
                muxAudioTrack = mMediaMuxer.addTrack(outputFormat);
            }
            mAudioAdded = true;
        }
        synchronized (mLock) {
            if (mError) {
                mLock.notify();
                return;
            }
            // The muxer starts at most once, after both tracks have reported. If neither track got
            // an index, onError is raised instead of starting. In either case notify wakes one
            // waiting writer.
            if (mVideoAdded && mAudioAdded && !mMuxStarted) {
                if (muxVideoTrack < 0 && muxAudioTrack < 0) {
                    onError("Track not found");
                } else {
                    mMediaMuxer.start();
                    mMuxStarted = true;
                }
                mLock.notify();
            }
        }
    }

    /**
     * 混合器是否启动？只有混合器启动才可以向其中写入数据
     * @return
     */
    public boolean isMuxStarted() {
        return mMuxStarted;
    }

    /**
     * 视频、音频编解码出错处理
     * @param msg
     */
    public void onError(String msg) {
        mError = true;
        // Reads mVideoInfo for the frame size, so this expects a loaded VideoInfo.
        mErrorMsg =
                msg + " vF:[" + mVideoInfo.width + ", " + mVideoInfo.height + "]";
        BdLog.d("onError " + mError + " " + msg);
        synchronized (mLock) {
            if (mError) {
                mLock.notify();
            }
        }
    }

    /**
     * 资源释放，裁剪完成或者出错都调用这个方法
     */
    private synchronized void release() {
        // Synchronized and guarded by mReleased, so the muxer is stopped once, after both
        // setVideoFinish and setAudioFinish; whichever call arrives second does the work.
        if (mVideoFinish && mAudioFinish && !mReleased) {
            try {
                mReleased = true;
                mMediaMuxer.stop();
            } catch (Exception e) {
                // A failing stop is appended to the message but does not set mError, and the muxer
                // is still released in finally.
                mErrorMsg += "VideoClipper relase " + e.getMessage();
            } finally {
                mMediaMuxer.release();
            }
            // The written file is read back; a duration of 0 or less turns the run into a failure
            // through onError.
            long duration = MetadataRetriever.extractFileDuration(mOutputVideoPath);

            if (duration <= 0) {
                onError("VideoClipper after duration: " + duration);
            } else {
                mErrorMsg += " ，duration:" + duration;
            }

            if (mListener != null) {
                // The Handler is created on first use and then reused. The callback runs on the
                // main thread and reports success as !mError.
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFinish(!mError, mErrorMsg);
                    }
                });
            }
        }
    }
}
