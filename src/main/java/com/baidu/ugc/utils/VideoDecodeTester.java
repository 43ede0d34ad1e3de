/*
 * Checks that a video can be decoded and re-encoded by pushing frames from the cut point of a
 * VideoInfo through a MediaCodec decoder into a surface-fed H.264 encoder until the encoder
 * produces one non-empty frame. run drives the whole sequence on the calling thread. It finds the
 * first video track with MediaExtractor, works out a frame rate, seeks to cutPoint, sets up both
 * codecs and the EGL surfaces in initVideoCodec, then loops in startVideoCodec. Whether that loop
 * finishes or an exception is caught, release frees the codecs, surfaces and muxer and posts the
 * outcome to the listener on the main thread. Failures are recorded only through onError, which
 * sets mError and mErrorMsg for that callback.
 */
package com.baidu.ugc.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ugc.bean.VideoInfo;
import com.baidu.ugc.editvideo.editvideo.addfilter.InputSurface;
import com.baidu.ugc.editvideo.editvideo.clip.OutputSurfaceWithoutFilter;
import com.baidu.ugc.encoder.EncodeConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 对视频编解码进行测试，解码并编码一帧
 */

public class VideoDecodeTester implements Runnable{

    private final static String TAG = "VideoDecodeTester";
    private OnVideoCutFinishListener mListener;
    private MediaFormat videoFormat;
    private MediaExtractor videoExtractor;
    private MediaCodec videoDecoder;
    private MediaCodec videoEncoder;
    /**
     * Stays 0 until run reads or estimates it; initVideoCodec uses 30 when it is not positive.
     */
    private int videoFrameRate; //视频帧率，默认30帧
    private MediaMuxer mMediaMuxer;
    private InputSurface inputSurface = null;
    private OutputSurfaceWithoutFilter outputSurface = null;
    /**
     * Direct buffer used only to read samples while estimating the frame rate.
     */
    private ByteBuffer mBuffer; //用来保存视频中的帧数据

    private int videoTrackIndex = -1;
    private VideoInfo mVideoInfo;
    /**
     * 500 * 1024 = 512,000 bytes by default, replaced by the track's KEY_MAX_INPUT_SIZE when that
     * is positive.
     */
    private int mBufferSize = 500 * 1024;//缓存区大小
    private String mVideoPath;  //视频输出路径
    private String mMimeType = "video/avc";
    /**
     * Starting value only; initVideoCodec overwrites it from EncodeConfig for the given size.
     */
    private int mEncodeBitRate = 6000000;
    private boolean mError;
    private String mErrorMsg;

    /**
     * The VideoInfo must carry path, width, height, rotation, cutPoint and cutDuration, since run
     * and initVideoCodec read all of them.
     */
    public VideoDecodeTester(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public static interface OnVideoCutFinishListener {
        public void onFinish(boolean success, String errorMsg);
    }

    public void setOnVideoCutFinishListener(OnVideoCutFinishListener listener) {
        this.mListener = listener;
    }

    /**
     * 初始化视频编解码器
     *
     * @param width
     * @param height
     * @throws IOException
     */
    private void initVideoCodec(int width, int height) throws IOException {

        // The decoder uses the source track's mime; the encoder uses the fixed "video/avc" type.
        videoDecoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        videoEncoder = MediaCodec.createEncoderByType(mMimeType);
        // The muxer is created here, so setVideoPath must be called before run.
        mMediaMuxer = new MediaMuxer(mVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // The decoder format gets the VideoInfo size passed in by run in place of the track's own
        // values.
        videoFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        videoFormat.setInteger(MediaFormat.KEY_HEIGHT, height);

        // 分码率处理
        mEncodeBitRate = EncodeConfig.getEncodeBitRate(width, height);
        VideoInfo item = mVideoInfo;
        MediaFormat videoEncoderFormat ;
        // For any rotation other than 0 or 180 the encoder size is swapped: a 1920x1080 source
        // with rotation 90 gets a 1080x1920 encoder.
        if (item.rotation == 0 || item.rotation == 180) {
            videoEncoderFormat = MediaFormat.createVideoFormat(mMimeType, item.width, item
                    .height);
        } else {
            videoEncoderFormat = MediaFormat.createVideoFormat(mMimeType, item.height, item
                    .width);
        }
        videoEncoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, mEncodeBitRate);

        // Uses the rate found in run, or 30 fps when none was found.
        videoEncoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoFrameRate > 0 ?
                videoFrameRate : 30);
        // COLOR_FormatSurface because frames reach the encoder through its input Surface, not
        // through byte buffers.
        videoEncoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // One key frame per second.
        videoEncoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // MediaCodec requires configure before createInputSurface, and the input surface before
        // start.
        videoEncoder.configure(videoEncoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);


        //InputSurface包装了encode的Surface和egl的display等设置
        inputSurface = new InputSurface(videoEncoder.createInputSurface());
        // Makes the encoder surface's EGL context current on this thread, so the later drawImage
        // and swapBuffers calls target it.
        inputSurface.makeCurrent();

        videoEncoder.start();

        //解码画面输出所用的Surface
        outputSurface = new OutputSurfaceWithoutFilter();
        //decode的画面输出设置在该surface上
        videoDecoder.configure(videoFormat, outputSurface.getSurface(), null, 0);
        // The decoder starts last, once the surface it renders into exists.
        videoDecoder.start();

    }

    /**
     * 开启视频，开始裁剪过程
     *
     * @param decoder
     * @param outputSurface
     * @param videoEncoder
     * @param videoExtractor
     * @param inputSurface
     * @param videoStartTimeUs 视频开始时间戳
     * @param start            裁剪开始时间，单位us
     * @param duration         裁剪时长，单位us
     */
    private void startVideoCodec(MediaCodec decoder,
                                 MediaCodec videoEncoder, MediaExtractor videoExtractor,
                                 InputSurface inputSurface,
                                 OutputSurfaceWithoutFilter outputSurface,
                                 long videoStartTimeUs, long start, long duration) {

        // Uses the buffer-array API; the encoder array is refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED. Every dequeue uses a 0 timeout, so each pass of the loop
        // feeds, draws and drains whatever is ready without blocking.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] encodeOutputBuffers = videoEncoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();

        // lastVideoEncoderPTS holds the previous raw encoder timestamp, and encodeVideoOutputPTSUs
        // holds the rebased one, which starts at 0.
        long lastVideoEncoderPTS = -1;
        long encodeVideoOutputPTSUs = 0;

        boolean encoderOutputDone = false;
        boolean decoderInputDone = false;
        boolean decoderOutputDone = false;
        // Counts non-empty encoded frames; reaching 1 both ends decoder input and returns from the
        // method.
        int inputChunk = 0;

        while (!encoderOutputDone) {
            if (!decoderInputDone) {
                int index = decoder.dequeueInputBuffer(0);
                if (index >= 0) {
                    ByteBuffer buffer = decoderInputBuffers[index];
                    buffer.clear();
                    int size = videoExtractor.readSampleData(buffer, 0);
                    long presentationTimeUs = videoExtractor.getSampleTime();
                    // Sample time relative to the cut point. run passes videoStartTimeUs 0 and
                    // start = cutPoint, so time is negative for frames between the preceding sync
                    // frame and the cut point, and runs up to duration.
                    long time = presentationTimeUs - videoStartTimeUs - start;
                    BdLog.e(TAG, "video read :" + videoExtractor.getSampleTime()
                            + ", ----- dur: " + time + ",  duration:" + duration+ ", frames = " +
                            inputChunk);
                    // Once one frame has been encoded, no more samples are fed and end-of-stream
                    // is queued instead.
                    if (inputChunk >= 1) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        decoderInputDone = true;
                    } else if (time < duration && size > 0) {
                        decoder.queueInputBuffer(index, 0, size,
                                videoExtractor.getSampleTime(), 0);
                        videoExtractor.advance();
                    } else {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        decoderInputDone = true;
                    }
                }
            }

            if (!decoderOutputDone) {
                int decodeStatus = decoder.dequeueOutputBuffer(decoderInfo, 0);
                if (decodeStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoder.getOutputFormat();// get output format
                } else if (decodeStatus >= 0) {
                    // Decoder end-of-stream is forwarded through signalEndOfInputStream because
                    // the encoder's input is a surface.
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        videoEncoder.signalEndOfInputStream();
                        decoderOutputDone = true;
                        continue;
                    }
                    // Frames at or before the cut point are decoded, since they are needed as
                    // references after the sync-frame seek, but are not rendered. Releasing with
                    // render true sends the frame to outputSurface.
                    boolean render = decoderInfo.size != 0
                            && decoderInfo.presentationTimeUs - videoStartTimeUs > start;
                    decoder.releaseOutputBuffer(decodeStatus, render);
                    if (render) {

                        try {
                            // A failure while waiting for the frame aborts the loop with an error;
                            // run then still calls release.
                            outputSurface.awaitNewImage();
                        } catch (Exception e) {
                            onError("outputSurface.awaitNewImage() timeOut");
                            return;
                        }

                        // From the microsecond timestamp, /1000 gives milliseconds for drawImage
                        // and *1000 gives nanoseconds for setPresentationTime. swapBuffers then
                        // hands the drawn frame to the encoder.
                        outputSurface.drawImage((int) (decoderInfo.presentationTimeUs / 1000));
                        inputSurface.setPresentationTime(decoderInfo.presentationTimeUs * 1000);
                        inputSurface.swapBuffers();
                    }
                }
            }

            boolean encoderOutputAvailable = true;
            // Drains the encoder until it reports INFO_TRY_AGAIN_LATER or end of stream.
            while (encoderOutputAvailable) {
                int encoderStatus = videoEncoder.dequeueOutputBuffer(encodeInfo, 0);

                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    encoderOutputAvailable = false;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encodeOutputBuffers = videoEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    startMux(videoEncoder.getOutputFormat());

                } else if (encoderStatus >= 0) {

                    ByteBuffer encodedData = encodeOutputBuffers[encoderStatus];

                    boolean isEncodeComplete = (encodeInfo.flags
                            & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                    encoderOutputDone = isEncodeComplete;

                    if (isEncodeComplete) {
                        encoderOutputAvailable = false;
                    }

                    // Buffers with timestamp 0 are released without counting unless they carry
                    // end-of-stream.
                    if (encodeInfo.presentationTimeUs != 0 || isEncodeComplete) {
                        // Rebases timestamps to start at 0 by summing deltas: raw 5,000,000 then
                        // 5,033,333 become 0 then 33,333.
                        if (lastVideoEncoderPTS >= 0) {
                            encodeVideoOutputPTSUs += encodeInfo.presentationTimeUs
                                    - lastVideoEncoderPTS;
                        }
                        lastVideoEncoderPTS = encodeInfo.presentationTimeUs;
                        encodeInfo.presentationTimeUs = encodeVideoOutputPTSUs;

                        // 编码结束后是一个元信息帧，size为0 无意义
                        if (encodeInfo.size != 0) {
                            // position and limit mark the encoded bytes inside the shared output
                            // buffer.
                            encodedData.position(encodeInfo.offset);
                            encodedData.limit(encodeInfo.offset + encodeInfo.size);

                            inputChunk++;
                        }

                        videoEncoder.releaseOutputBuffer(encoderStatus, false);

                        BdLog.e(TAG, "video release:" + encodeInfo.presentationTimeUs);
                        // Returns as soon as the first non-empty frame is out, without waiting for
                        // encoder end-of-stream; run then calls release, which stops both codecs.
                        if (inputChunk >= 1) {
                            BdLog.e(TAG,
                                    "return video release:" + encodeInfo.presentationTimeUs
                                            + "< frames " + inputChunk);
                            return;
                        }
                    } else {
                        videoEncoder.releaseOutputBuffer(encoderStatus, false);
                    }
                }
            }
        }
    }

    /**
     * 新建裁剪线程
     */
    @Override
    public void run() {
        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(mVideoInfo.path);

            // Takes the first track whose mime starts with "video/"; later video tracks and all
            // audio tracks are ignored.
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {

                MediaFormat format = videoExtractor.getTrackFormat(i);

                //获取视频的format
                if (!format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    continue;
                }
                videoTrackIndex = i;
                videoFormat = format;

                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    if (newSize > 0) {
                        mBufferSize = newSize;
                    }
                }
                // KEY_FRAME_RATE may be missing from an extractor format, and getInteger then
                // throws. The exception is caught, so the rate stays 0 and is estimated below.
                try {
                    MediaFormat mediaFormat = videoFormat;
                    videoFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            if (videoFormat != null) {

                // Estimates frames per second from the gap between two sample times. If the first
                // sample's flags equal SAMPLE_FLAG_SYNC it is skipped; the next sample's time is
                // then compared with the one after it. A 33,333 µs gap gives 1,000,000 / 33,333 =
                // 30.
                if (videoFrameRate <= 0) { // 如果读不到帧率，计算一个
                    if (mBuffer == null) {
                        mBuffer = ByteBuffer.allocateDirect(mBufferSize);
                    }

                    videoExtractor.selectTrack(videoTrackIndex);
                    mBuffer.clear();
                    videoExtractor.readSampleData(mBuffer, 0);
                    if (videoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                        videoExtractor.advance();
                    }
                    mBuffer.clear();
                    videoExtractor.readSampleData(mBuffer, 0);
                    long time1 = videoExtractor.getSampleTime();
                    videoExtractor.advance();
                    long time2 = videoExtractor.getSampleTime();
                    videoFrameRate = (int) (1000000 / Math.abs(time2 - time1));
                    // The track is unselected before the normal selectTrack and seekTo below, so
                    // reading restarts from the seek position.
                    videoExtractor.unselectTrack(videoTrackIndex);
                }
                videoExtractor.selectTrack(videoTrackIndex);
                // Seeks to the last sync frame at or before cutPoint, because decoding must start
                // from a key frame; the frames before cutPoint are decoded but not rendered.
                videoExtractor.seekTo(mVideoInfo.cutPoint + 0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                initVideoCodec(mVideoInfo.width, mVideoInfo.height);

                // Passing 0 as the stream start time makes cutPoint an absolute sample time.
                startVideoCodec(videoDecoder, videoEncoder,
                        videoExtractor, inputSurface, outputSurface, 0,
                        mVideoInfo.cutPoint, mVideoInfo.cutDuration);
            }

        } catch (Exception e) {
            // The error text includes the size, the track format (null if the exception came
            // before a video track was found) and the exception message. release still runs
            // afterwards, and with it the listener callback.
            String msg = "视频裁剪失败："
                    + " vF:[" + mVideoInfo.width + ", " + mVideoInfo.height + "]"
                    + videoFormat
                    + e.getMessage();
            onError(msg);
            BdLog.d(msg);
            release();
            return;
        }

        // 可能是编解码结束，可能是裁剪失败
        release();
    }

    /**
     * 向混合器添加轨道
     *
     * @param outputFormat
     * @return
     */
    private int startMux(MediaFormat outputFormat) {
        return mMediaMuxer.addTrack(outputFormat);
    }

    /**
     * 视频编解码出错处理
     *
     * @param msg
     */
    private void onError(String msg) {
        mError = true;
        mErrorMsg = msg;
    }

    /**
     * 资源释放，裁剪完成或者出错都调用这个方法
     */
    private void release() {

        // Extractor, surfaces and codecs are released in one try, and the muxer in a separate one,
        // so a failure above does not skip the muxer.
        try {
            if (videoExtractor != null) {
                videoExtractor.release();
            }

            if (outputSurface != null) {
                outputSurface.release();
            }

            if (inputSurface != null) {
                inputSurface.release();
            }

            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
            }

            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
            }
        } catch (Exception e) {
            BdLog.d(e.getMessage());
        }

        try {
            mMediaMuxer.release();
        } catch (Exception e) {
            BdLog.d(e.getMessage());
        }

        // A new main-thread Handler posts the result, with success reported as !mError.
        if (mListener != null) {
            //在主线程中回调结果
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {

                        @Override
                        public void run() {
                            mListener.onFinish(!mError, mErrorMsg);
                        }

                    });
        }

    }

}
