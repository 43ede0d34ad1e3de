/*
 * Cuts a time window out of a file's video track and re-encodes it as AVC, handing the encoded
 * samples to the VideoClipper as track 2. run finds the first video track and, when the format
 * gives no usable frame rate, derives one from two sample timestamps. It then seeks to the sync
 * frame at or before cutPoint, calls configureCodecs, and drives transcode. In transcode, frames
 * go from the extractor into the decoder, which renders them to outputSurface. Each kept frame is
 * drawn through GL into the encoder's inputSurface, and the encoder's output is written with
 * timestamps rebased to start at zero. The extractor, codecs and surfaces live in fields so that
 * run's final release call can free them whether or not a step failed.
 */
package com.baidu.ugc.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.baidu.ugc.bean.VideoInfo;
import com.baidu.ugc.editvideo.editvideo.addfilter.InputSurface;
import com.baidu.ugc.editvideo.editvideo.clip.OutputSurfaceWithoutFilter;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.VideoClipper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频轨道裁剪：解码指定时间段的视频，经 Surface 重新编码后交给 VideoClipper 合成
 */
public class CliperVideoRunner implements Runnable {
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Default only; configureCodecs replaces it with EncodeConfig.getEncodeBitRate for the
     * requested size before configuring the encoder.
     */
    private int bitRate = 6000000;


    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec encoder;


    private OutputSurfaceWithoutFilter outputSurface = null;
    private InputSurface inputSurface = null;

    private VideoClipper clipper; //裁剪任务管理器
    private VideoInfo videoInfo;
    /**
     * Stays -1 until run finds a track whose mime starts with "video/".
     */
    private int videoTrackIndex = -1;
    private MediaFormat videoFormat;
    private ByteBuffer sampleBuffer;
    /**
     * Zero until read from the track format or derived from sample timestamps; configureCodecs
     * falls back to 30 if it is still zero or negative.
     */
    private int frameRate;
    /**
     * Byte size of sampleBuffer for the frame-rate probe; replaced by the track's
     * KEY_MAX_INPUT_SIZE when that is positive.
     */
    private int maxInputSize = 512000;


    public CliperVideoRunner(VideoClipper clipper, VideoInfo videoInfo) {
        this.clipper = clipper;
        this.videoInfo = videoInfo;
    }

    /**
     * Creates a decoder for the source's type and the AVC encoder, and starts the encoder before
     * the decoder. Requires run to have set videoFormat and frameRate first.
     */
    private void configureCodecs(int width, int height) throws IOException {
        // The decoder follows the source track's own mime, while the encoder always uses mimeType.
        decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        encoder = MediaCodec.createEncoderByType(mimeType);

        // The requested size is written into the source format, which is later used to configure
        // the decoder.
        videoFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        videoFormat.setInteger(MediaFormat.KEY_HEIGHT, height);


        VideoInfo realVideoInfo = videoInfo;

        // For example, 720x1280 gives sqrt(921600) = 960, times 8000 = 7,680,000, which is under
        // the 8,000,000 cap.
        bitRate = EncodeConfig.getEncodeBitRate(width, height);

        MediaFormat encoderVideoFormat;

        // Any rotation other than 0 or 180 swaps the encoder's width and height, so a 1920x1080
        // source with rotation 90 is encoded as 1080x1920.
        if (realVideoInfo.rotation == 0 || realVideoInfo.rotation == 180) {
            encoderVideoFormat = MediaFormat.createVideoFormat(mimeType, realVideoInfo.width, realVideoInfo.height);
        } else {
            encoderVideoFormat = MediaFormat.createVideoFormat(mimeType, realVideoInfo.height, realVideoInfo.width);
        }


        encoderVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        encoderVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate <= 0 ? 30 : frameRate);

        // The Surface color format makes the encoder take its frames from createInputSurface
        // instead of byte buffers; the I-frame interval is one second.
        encoderVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        encoderVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder.configure(encoderVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // The input surface is created after configure and before start, as MediaCodec requires,
        // and makeCurrent binds the GL context that later draws decoded frames into it.
        inputSurface = new InputSurface(encoder.createInputSurface());
        inputSurface.makeCurrent();
        encoder.start();

        outputSurface = new OutputSurfaceWithoutFilter();
        // The decoder renders into outputSurface's Surface, so decoded frames never pass through
        // byte buffers here.
        decoder.configure(videoFormat, outputSurface.getSurface(), null, 0);
        decoder.start();
    }

    /**
     * Runs one loop that, on each pass and with zero timeouts, feeds one sample to the decoder,
     * takes one decoder output, then drains every ready encoder output. firstVideoPts and cutPoint
     * are in microseconds, and the loop ends on encoder end-of-stream or on a clipper error.
     */
    private void transcode(MediaCodec decoder, MediaCodec encoder, MediaExtractor extractor, InputSurface inputSurface
            , OutputSurfaceWithoutFilter outputSurface, long firstVideoPts, long cutPoint, long cutDuration) {
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        boolean isEncoderEOS = false;
        boolean isDecoderEOS = false;
        boolean decoderDone = false;

        // Together with asyncVideoPresentationUu, this holds the state for rebasing encoder
        // timestamps so that output starts at 0.
        long asyncVideoLastPresentationUs = -1;
        long asyncVideoPresentationUu = 0;

        while (!isEncoderEOS && !clipper.isError()) {
            if (!isDecoderEOS) {
                int inputBufIndex = decoder.dequeueInputBuffer(0);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuffer = decoderInputBuffers[inputBufIndex];
                    inputBuffer.clear();
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    // This keeps samples inside the window. With cutPoint 2,000,000 and
                    // cutDuration 3,000,000, samples before 5,000,000 are queued, and the first
                    // sample at or past it, or a read with no data, queues end-of-stream instead.
                    if (extractor.getSampleTime() - firstVideoPts - cutPoint < cutDuration && sampleSize > 0) {
                        decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    } else {
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isDecoderEOS = true;
                    }
                }
            }


            if (!decoderDone) {
                int decoderStatus = decoder.dequeueOutputBuffer(decoderInfo, 0);
                if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                } else if (decoderStatus >= 0) {
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // With a Surface input, end-of-stream has to be signalled on the encoder
                        // directly; continue skips the encoder drain for this pass.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                        continue;
                    } else {
                        // Only frames later than cutPoint are rendered. Frames between the
                        // preceding sync frame and cutPoint are decoded, because later frames
                        // depend on them, and are then dropped.
                        boolean doRender = (decoderInfo.size != 0 && decoderInfo.presentationTimeUs - firstVideoPts > cutPoint);
                        decoder.releaseOutputBuffer(decoderStatus, doRender);
                        if (doRender) {
                            try {
                                // This waits for the rendered frame to reach the texture. On
                                // failure the error is reported and the method returns, leaving
                                // cleanup to run.
                                outputSurface.awaitNewImage();
                            } catch (Exception e) {
                                clipper.onError("outputSurface.awaitNewImage() timeOut");
                                return;
                            }
                            // drawImage gets milliseconds, while the surface presentation time is
                            // converted from microseconds to nanoseconds.
                            outputSurface.drawImage((int) (decoderInfo.presentationTimeUs / 1000));
                            inputSurface.setPresentationTime(decoderInfo.presentationTimeUs * 1000);
                            inputSurface.swapBuffers();
                        }
                    }
                }
            }

            boolean encoderOutputAvailable = true;
            while (encoderOutputAvailable) {
                int encoderStatus = encoder.dequeueOutputBuffer(encoderInfo, 0);

                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    encoderOutputAvailable = false;
                    continue;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Older buffer-array API: the cached output array must be refreshed, or later
                    // indexes would point into stale buffers.
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = encoder.getOutputFormat();
                    // The encoder's actual output format starts muxing of track 2, and it arrives
                    // before any encoded frame.
                    clipper.startMux(newFormat, 2);
                } else if (encoderStatus >= 0) {
                    ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                    if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isEncoderEOS = true;
                    } else {
                        isEncoderEOS = false;
                    }
                    if (isEncoderEOS) {
                        encoderOutputAvailable = false;
                    }

                    // Non-EOS buffers stamped 0 are released without being written. Rendered
                    // frames always carry a time above cutPoint, so for cutPoint of 0 or more this
                    // only drops buffers the encoder itself stamps 0.
                    if (encoderInfo.presentationTimeUs != 0 || isEncoderEOS) {
                        // 按相邻帧的时间差累加，输出时间戳从 0 开始
                        if (asyncVideoLastPresentationUs >= 0) {
                            // This adds the gap since the previous output. Encoder times 2,033,000
                            // and 2,066,000 become 0 and 33,000.
                            asyncVideoPresentationUu += encoderInfo.presentationTimeUs - asyncVideoLastPresentationUs;
                        }
                        asyncVideoLastPresentationUs = encoderInfo.presentationTimeUs;
                        encoderInfo.presentationTimeUs = asyncVideoPresentationUu;
                    } else {
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    if (encoderInfo.size != 0) {
                        // position and limit restrict the shared buffer to this sample's bytes
                        // before it is handed to the clipper.
                        encoderOutputBuffer.position(encoderInfo.offset);
                        encoderOutputBuffer.limit(encoderInfo.offset + encoderInfo.size);
                        clipper.writeSampleData(2, encoderOutputBuffer, encoderInfo);
                    }

                    encoder.releaseOutputBuffer(encoderStatus, false);
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoInfo.path);

            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // The first video track wins, because break stops the scan.
                if (mime.startsWith("video/")) {
                    videoTrackIndex = i;
                    videoFormat = mediaFormat;

                    if (videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        int temp = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        if (temp > 0) {
                            maxInputSize = temp;
                        }
                    }

                    try {
                        // getInteger throws when the key is absent, which leaves frameRate at 0 so
                        // that it is derived below.
                        frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }

            if (videoFormat != null) {
                if (frameRate <= 0) {
                    // 通过时间戳计算帧率
                    if (sampleBuffer == null) {
                        sampleBuffer = ByteBuffer.allocateDirect(maxInputSize);
                    }
                    extractor.selectTrack(videoTrackIndex);
                    sampleBuffer.clear();
                    extractor.readSampleData(sampleBuffer, 0);

                    if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                        extractor.advance();
                    }

                    sampleBuffer.clear();
                    extractor.readSampleData(sampleBuffer, 0);
                    long firstVideoPTS = extractor.getSampleTime();
                    extractor.advance();

                    long secondVideoPTS = extractor.getSampleTime();

                    frameRate = (int) (1000000 / Math.abs(secondVideoPTS - firstVideoPTS));
                    extractor.unselectTrack(videoTrackIndex);
                }

                // Held at 0, so the cut window is measured from time 0 of the file.
                long firstVideoPTS = 0;
                extractor.selectTrack(videoTrackIndex);
                // Seeking to the previous sync frame lets decoding start from a keyframe at or
                // before cutPoint, and transcode drops the frames before cutPoint.
                extractor.seekTo(firstVideoPTS + videoInfo.cutPoint, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                configureCodecs(videoInfo.width, videoInfo.height);
                transcode(decoder, encoder, extractor, inputSurface, outputSurface, firstVideoPTS, videoInfo.cutPoint, videoInfo.cutDuration);
            } else { //不存在视频轨道
                // This still starts track 2 on the clipper, passing videoFormat, which is null on
                // this branch.
                clipper.startMux(videoFormat, 2);
            }
        } catch (Exception e) {
            String errorMessage = "视频裁剪失败：vF:[" + videoInfo.width + ", " + videoInfo.height + "]" + videoFormat + e.getMessage();
            clipper.onError(errorMessage);
            BdLog.d(errorMessage);
        }
        // Reached after success and after any caught exception, so the clipper always learns the
        // video side has ended.
        clipper.setVideoFinish();
        release();
    }

    /**
     * Releases the extractor and surfaces, then stops and releases each codec. A single try covers
     * every step, so the first exception is logged and the later steps are not reached.
     */
    private void release() {
        try {
            if (extractor != null) {
                extractor.release();
            }
            if (outputSurface != null) {
                outputSurface.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (Exception e) {
            BdLog.d(e.getMessage());
        }
    }
}
