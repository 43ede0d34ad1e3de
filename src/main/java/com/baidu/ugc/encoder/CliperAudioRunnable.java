/*
 * Clips the audio of videoInfo's file to the cut window and writes it to track 1 of the
 * VideoClipper's muxer, on whatever thread runs it. With mode other than 1 the compressed audio
 * samples are copied unchanged; with mode 1 they are decoded, passed through Sonic at the set
 * speed and re-encoded as AAC. Either way the clipper's mux is started for track 1 before samples
 * are written, failures are reported through clipper.onError, and setAudioFinish is called at the
 * end of run whether the work succeeded or failed.
 */
package com.baidu.ugc.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.baidu.ugc.bean.VideoInfo;
import com.baidu.ugc.editvideo.record.RecordConstants;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.MediaCodecInfoUtils;
import com.baidu.ugc.utils.VideoClipper;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.vinuxproject.sonic.Sonic;

public class CliperAudioRunnable implements Runnable {

    private MediaExtractor extractor;
    private VideoClipper clipper;

    private int audioTrackIndex = -1;
    /**
     * Starts at 500 KiB (512,000 bytes) and is replaced by the audio track's KEY_MAX_INPUT_SIZE
     * when that is positive; it sizes the direct buffer that copyAudioSamples reads into.
     */
    private int maxInputSize = 500 * (1 << 10);

    private MediaFormat audioFormat;

    private VideoInfo videoInfo;
    /**
     * Divides encoder timestamps and is given to Sonic; as an int it only holds whole-number
     * speeds.
     */
    private int speed = 1;

    /**
     * Only processAudioBuffers uses it, to report progress; null means no progress is sent.
     */
    private OnDealMediaListener listener;

    /**
     * 1 selects the transcoding path in run; any other value selects the sample copy.
     */
    private int mode = 0;

    public CliperAudioRunnable(VideoClipper clipper, VideoInfo videoInfo) {
        super();
        this.clipper = clipper;
        this.videoInfo = videoInfo;
    }

    @Override
    public void run() {
        // Any exception from either path lands in the catch below, so the cleanup and
        // setAudioFinish after it still run.
        try {
            if (mode != 1) {
                extractor = new MediaExtractor();
                extractor.setDataSource(videoInfo.path);
                // Takes the first track whose MIME type starts with audio/ and stops looking;
                // later audio tracks are ignored.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        audioTrackIndex = i;
                        audioFormat = format;
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            int formatMaxInputSize = format
                                    .getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                            if (formatMaxInputSize > 0) {
                                maxInputSize = formatMaxInputSize;
                            }
                        }
                        break;
                    }
                }
                if (audioFormat != null) {
                    extractor.selectTrack(audioTrackIndex);
                    // Passes the first sample time of the selected track as the base, so the cut
                    // point is measured from where the audio starts rather than from zero.
                    copyAudioSamples(extractor, extractor.getSampleTime(), videoInfo.cutPoint, videoInfo.cutDuration);
                } else {
                    // With no audio track, the mux is still started for track 1, with audioFormat
                    // still null, and nothing is copied.
                    clipper.startMux(audioFormat, 1);
                }
            } else {
                // The end is cutPoint plus cutDuration; for example 2,000,000 and 3,000,000 give a
                // window ending at 5,000,000.
                transcodeAudio(videoInfo.cutPoint, videoInfo.cutPoint + videoInfo.cutDuration);
            }
        } catch (Exception e) {
            // The message carries the audio format found so far, which is null if the failure came
            // before any audio track was found.
            String error = "音频裁剪失败：" + "maxSize, aF:" + audioFormat + ", " + e.getMessage();
            clipper.onError(error);
            BdLog.e("CliperAudioRunnable", error);
        }
        // Releases only the extractor field; transcodeAudio creates and releases its own local
        // extractor.
        releaseExtractor();
        clipper.setAudioFinish();
    }

    // 从baseTime + timeUs开始，拷贝duration长度内的音频样本
    private void copyAudioSamples(MediaExtractor extractor, long baseTime, long timeUs, long duration) {
        // Track 1 is started with the source track's own format, since the samples are written
        // without re-encoding.
        clipper.startMux(audioFormat, 1);

        // The same buffer is reused for every sample; readSampleData overwrites it from offset 0
        // each time.
        ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(maxInputSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        boolean complete = false;

        // Worked example: base 0, cut point 2,000,000 and duration 3,000,000 give an absolute
        // start of 2,000,000, and samples timed from 2,000,000 up to but not including 5,000,000
        // are written with times 0 to just under 3,000,000.
        timeUs += baseTime;

        // Seeking to the previous sync sample can land before the start; the negative-time branch
        // below skips those samples.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (!complete) {
            // Stops as soon as the clipper reports an error, leaving the remaining samples
            // unwritten.
            if (clipper.isError()) {
                return;
            }

            int sampleSize = extractor.readSampleData(sampleBuffer, 0);
            long sampleTime = extractor.getSampleTime() - timeUs;

            // readSampleData returns -1 at the end of the track, so a non-positive size ends the
            // copy just as reaching the duration does.
            if (sampleTime >= duration || sampleSize <= 0) {
                complete = true;
                break;
            } else if (sampleTime < 0) {
                extractor.advance();
                continue;
            }

            bufferInfo.presentationTimeUs = extractor.getSampleTime() - timeUs;
            bufferInfo.size = sampleSize;
            bufferInfo.offset = 0;
            bufferInfo.flags = extractor.getSampleFlags();

            // Advancing before the write does not disturb the data, because the sample is already
            // in sampleBuffer and its time and flags were taken before.
            extractor.advance();
            clipper.writeSampleData(1, sampleBuffer, bufferInfo);
        }
    }

    /**
     * Of its two callbacks, this class calls only onProgress, with a percentage clamped to 0
     * through 100.
     */
    public interface OnDealMediaListener {
        void onResult(int rev, String msg);
        void onProgress(int progress);
    }

    public void setOnDealMediaListener(CliperAudioRunnable.OnDealMediaListener listener) {
        this.listener = listener;
    }

    private void releaseExtractor() {
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the interrupt flag of the calling thread without clearing it, so interrupting the
     * thread that runs this stops the transcode loop.
     */
    public boolean isUnInterrupted() {
        return !Thread.currentThread().isInterrupted();
    }

    // 变速音频
    private void transcodeAudio(long start, long end) throws Exception {
        // Without an AAC encoder on the device the method returns without writing anything or
        // starting the mux.
        MediaCodecInfo encoderCodecInfo = MediaCodecInfoUtils
                .getEncoderCodecInfoByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        if (encoderCodecInfo == null) {
            return;
        }
        MediaExtractor extractor = null;

        MediaFormat encoderFormat = null;

        MediaCodec decoder = null;
        MediaCodec encoder = null;
        // Holds a failure so that every codec is still stopped and released before it is rethrown.
        Exception exception = null;
        try {
            extractor = createExtractor();
            int audioTrackIndex = MediaCodecInfoUtils.getAndSelectTrackIndex(extractor, "audio/");
            MediaFormat oldAudioFormat = extractor.getTrackFormat(audioTrackIndex);

            // The encoder always produces AAC-LC; sample rate, channel count, bit rate and max
            // input size are each set through setMediaFormatProperty from the source format and a
            // given value.
            encoderFormat = new MediaFormat();
            encoderFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            MediaCodecInfoUtils.setMediaFormatProperty(oldAudioFormat, encoderFormat,
                    MediaFormat.KEY_SAMPLE_RATE, RecordConstants.AUDIO_ENCODE_SAMPLE_RATE);
            MediaCodecInfoUtils.setMediaFormatProperty(oldAudioFormat, encoderFormat,
                    MediaFormat.KEY_CHANNEL_COUNT, 1);
            MediaCodecInfoUtils.setMediaFormatProperty(oldAudioFormat, encoderFormat,
                    MediaFormat.KEY_BIT_RATE, RecordConstants.AUDIO_ENCODE_BIT_RATE);
            MediaCodecInfoUtils.setMediaFormatProperty(oldAudioFormat, encoderFormat,
                    MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

            encoder = MediaCodecInfoUtils.createEncoder(encoderCodecInfo, encoderFormat);

            // The decoder is created after the encoder, from the source track's own format.
            decoder = MediaCodecInfoUtils.createDecoder(oldAudioFormat);
            processAudioBuffers(extractor, decoder, encoder, start, end);
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        } finally {
            // An exception from releasing the extractor replaces any earlier one, while decoder
            // and encoder failures are kept only when nothing was recorded before.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    exception = e;
                }
            }
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
            }
            if (encoder != null) {
                try {
                    encoder.stop();
                    encoder.release();
                } catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                }
            }
        }
        // Rethrown to run, which reports it through clipper.onError.
        if (exception != null) {
            throw exception;
        }
    }

    private MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor;
        extractor = new MediaExtractor();
        extractor.setDataSource(videoInfo.path);
        return extractor;
    }

    /**
     * 解码音频，经Sonic变速后重新编码并写入混合器。
     */
    private void processAudioBuffers(final MediaExtractor extractor, final MediaCodec decoder,
                                     final MediaCodec encoder, long trimStartMs, long trimEndMs) {
        // Each pass of the loop runs up to four stages in order: feed one compressed sample to the
        // decoder, take one decoded buffer, move that pending buffer through Sonic into the
        // encoder, and drain one encoded buffer to the muxer.
        final int Timeout_US = RecordConstants.TIMEOUT_USEC;
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
        ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat encoderOutputAudioFormat = null;

        // Sonic takes the fixed encode sample rate and the decoder's reported channel count.
        int ochannel = decoder.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        Sonic sonic = new Sonic(RecordConstants.AUDIO_ENCODE_SAMPLE_RATE, ochannel);
        sonic.setSpeed(speed);

        // Staging buffer between Sonic's output and the encoder input, holding ten times the
        // encode sample rate in bytes.
        ByteBuffer audiobuffer = ByteBuffer.allocateDirect(RecordConstants.AUDIO_ENCODE_SAMPLE_RATE * 10);
        // seek to the trim start at the beginning
        extractor.seekTo(trimStartMs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        // encoderDone ends the loop; decoderDone and inputDone only stop their own stages.
        boolean encoderDone = false;
        boolean decoderDone = false;
        boolean inputDone = false;
        long writeAudioBufferTimeUs = 0;
        // -1 means no decoded buffer waits; at most one waits at a time, because the decoder is
        // drained again only after the pending one has been handed on.
        int pendingDecoderOutputBufferIndex = -1;
        while (!encoderDone && isUnInterrupted()) {
            // Before the encoder reports its format this gate is open; afterwards feeding,
            // decoding and encoder draining wait until the clipper reports the mux started.
            if (!inputDone && (encoderOutputAudioFormat == null || this.clipper.isMuxStarted()) && isUnInterrupted()) {
                int index = decoder.dequeueInputBuffer(Timeout_US);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    BdLog.e("CliperAudioRunnable", "no audio decoder input buffer");
                } else {
                    BdLog.e("CliperAudioRunnable", "audio decoder: returned input buffer: " + index);
                    ByteBuffer inputBuffer = decoderInputBuffers[index];
                    int size = extractor.readSampleData(inputBuffer, 0);
                    long presentationTime = extractor.getSampleTime();// us
                    BdLog.e("CliperAudioRunnable", "audio extractor: returned buffer of size " + size);
                    BdLog.e("CliperAudioRunnable", "audio extractor: returned buffer for time " + presentationTime);
                    if (size >= 0) {
                        decoder.queueInputBuffer(index,
                                0,
                                size,
                                presentationTime,
                                extractor.getSampleFlags());
                        extractor.advance();
                    }
                    // A negative size means the extractor has no more samples; the same input slot
                    // is then queued empty with the end-of-stream flag.
                    inputDone = size < 0;
                    if (inputDone) {
                        BdLog.e("CliperAudioRunnable", "audio extractor: EOS");
                        decoder.queueInputBuffer(index,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }
            /**
             *  解码
             */
            // 若解码器尚未完成、没有待处理的输出缓冲区，并且编码器输出格式未确定或混合器已启动。
            if (!decoderDone && pendingDecoderOutputBufferIndex == -1 && (encoderOutputAudioFormat == null || this.clipper.isMuxStarted()) && isUnInterrupted()) {
                int index = decoder.dequeueOutputBuffer(decoderOutputBufferInfo, Timeout_US);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    BdLog.e("CliperAudioRunnable", "no audio decoder output buffer");
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    BdLog.e("CliperAudioRunnable", "audio decoder: output buffers changed");
                    decoderOutputBuffers = decoder.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    BdLog.e("CliperAudioRunnable", "audio decoder: output format changed: "
                            + decoder.getOutputFormat());
                } else {
                    BdLog.e("CliperAudioRunnable", "audio decoder: returned output buffer: " + index);
                    BdLog.e("CliperAudioRunnable", "audio decoder: returned buffer of size " + decoderOutputBufferInfo.size);
                    ByteBuffer outputBuffer = decoderOutputBuffers[index];
                    // Codec config buffers from the decoder are released at once and never reach
                    // Sonic.
                    if ((decoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        BdLog.e("CliperAudioRunnable", "audio decoder: codec config buffer");
                        decoder.releaseOutputBuffer(index, false);
                    } else {
                        BdLog.e("CliperAudioRunnable", "audio decoder: returned buffer for time " + decoderOutputBufferInfo.presentationTimeUs);
                        BdLog.e("CliperAudioRunnable", "audio decoder: output buffer is now pending: " + pendingDecoderOutputBufferIndex);
                        // 记录待交给编码器处理的解码输出缓冲区
                        pendingDecoderOutputBufferIndex = index;
                    }
                }
            }
            /**
             * 编码
             */
            if (pendingDecoderOutputBufferIndex != -1 && isUnInterrupted()) {
                BdLog.e("CliperAudioRunnable", "audio decoder: attempting to process pending buffer: " + pendingDecoderOutputBufferIndex);
                // If no encoder input slot is free, the pending buffer simply waits for the next
                // pass.
                int index = encoder.dequeueInputBuffer(Timeout_US);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    BdLog.e("CliperAudioRunnable", "no audio encoder input buffer");
                } else {
                    BdLog.e("CliperAudioRunnable", "audio encoder: returned input buffer: " + index);
                    ByteBuffer encoderInputBuffer = encoderInputBuffers[index];
                    int size = decoderOutputBufferInfo.size;
                    long presentationTime = decoderOutputBufferInfo.presentationTimeUs;
                    BdLog.e("CliperAudioRunnable", "audio decoder: processing pending buffer: " + pendingDecoderOutputBufferIndex);
                    BdLog.e("CliperAudioRunnable", "audio decoder: pending buffer of size " + size);
                    BdLog.e("CliperAudioRunnable", "audio decoder: pending buffer for time " + presentationTime);
                    // The kept window runs from trim start to 100000 µs past trim end. Buffers
                    // before it are released unencoded and the encoder slot goes back empty; a
                    // buffer after it, or the decoder's end-of-stream buffer, sends end-of-stream
                    // to the encoder.
                    if (presentationTime >= (trimStartMs) && presentationTime <= (trimEndMs + 100 * 1000)) {
                        ByteBuffer decoderOutputBuffer = decoderOutputBuffers[pendingDecoderOutputBufferIndex];

                        // The decoded PCM is copied out of the codec buffer into a fresh array,
                        // the form Sonic's write call takes.
                        byte[] smallBuff = new byte[decoderOutputBufferInfo.size];
                        decoderOutputBuffer.get(smallBuff, decoderOutputBufferInfo.offset, size);
                        //写入输入数据到变速引擎
                        sonic.writeBytesToStream(smallBuff, decoderOutputBufferInfo.size);
                        // Only the bytes Sonic has ready are read and queued, so the encoder input
                        // size follows Sonic's output rather than the decoded size.
                        int availableBytes = sonic.availableBytes();
                        BdLog.e("CliperAudioRunnable", "audio available = " + availableBytes);
                        if (availableBytes >= 0) {
                            byte[] bytes = new byte[availableBytes];
                            sonic.readBytesFromStream(bytes, availableBytes);
                            audiobuffer.clear();
                            audiobuffer.put(bytes);
                            audiobuffer.position(availableBytes);
                            audiobuffer.flip();
                            if (size >= 0) {
                                encoderInputBuffer.clear();
                                encoderInputBuffer.position(0);
                                encoderInputBuffer.put(audiobuffer);
                                // The encoder timestamp is relative to the trim start and divided
                                // by speed: start 2,000,000 and a buffer at 2,500,000 give 500,000
                                // at speed 1, or 250,000 at speed 2.
                                encoder.queueInputBuffer(index,
                                        0,
                                        availableBytes,
                                        (presentationTime - trimStartMs) / speed,
                                        decoderOutputBufferInfo.flags);
                            }
                        }
                    } else if (presentationTime > (trimEndMs + 100 * 1000)
                            || (decoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoderInputBuffer.clear();
                        encoderInputBuffer.position(0);
                        encoder.queueInputBuffer(index, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        encoder.queueInputBuffer(index, 0, 0, 0, 0);
                    }

                    decoder.releaseOutputBuffer(pendingDecoderOutputBufferIndex, false);
                    pendingDecoderOutputBufferIndex = -1;
                    // Past the tail the decoder is treated as finished even though it has not
                    // ended, so the decoding stage stops.
                    if (presentationTime > (trimEndMs + 100 * 1000)) {
                        decoderOutputBufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    if ((decoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        BdLog.e("CliperAudioRunnable", "audio decoder: EOS");
                        decoderDone = true;
                    }
                    // Worked example: start 2,000,000, end 6,000,000 and a buffer at 3,000,000
                    // give (1,000,000 / 4,000,000) * 100 = 25; tail buffers beyond the end are
                    // clamped to 100.
                    if ((presentationTime > trimStartMs) && (listener != null)) {
                        int percent = (int) (((presentationTime - trimStartMs) * 1.f / (trimEndMs - trimStartMs)) * 100);
                        if (percent < 0) {
                            percent = 0;
                        }
                        if (percent > 100) {
                            percent = 100;
                        }
                        listener.onProgress(percent);
                    }
                }
            }
            /**
             * 编码
             */
            if (!encoderDone && (encoderOutputAudioFormat == null || clipper.isMuxStarted()) && isUnInterrupted()) {
                // The encoder output side runs until it returns a buffer flagged end-of-stream,
                // which ends the whole loop.
                int index = encoder.dequeueOutputBuffer(encoderOutputBufferInfo, Timeout_US);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    BdLog.e("CliperAudioRunnable", "no audio encoder output buffer");
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    BdLog.e("CliperAudioRunnable", "audio encoder: output buffers changed");
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    BdLog.e("CliperAudioRunnable", "audio encoder: output format changed");
                    // This branch is where the transcode path starts the mux; until it runs,
                    // encoderOutputAudioFormat is null and the gates above stay open.
                    encoderOutputAudioFormat = encoder.getOutputFormat();
                    // Track 1 is registered with the encoder's actual output format.
                    this.clipper.startMux(encoderOutputAudioFormat, 1);
                } else {
                    BdLog.e("CliperAudioRunnable", "audio encoder: returned output buffer: " + index);
                    BdLog.e("CliperAudioRunnable", "audio encoder: returned buffer of size " + encoderOutputBufferInfo.size);
                    ByteBuffer outputBuffer = encoderOutputBuffers[index];
                    if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        BdLog.e("CliperAudioRunnable", "audio encoder: codec config buffer");
                        encoder.releaseOutputBuffer(index, false);
                    } else {
                        BdLog.e("CliperAudioRunnable", "audio encoder: returned buffer for time " + encoderOutputBufferInfo.presentationTimeUs);
                        // Written times must rise: once something has been written, a buffer
                        // stamped before the last written time is moved to 20,000 µs after it, so
                        // last 1,000,000 and new 980,000 become 1,020,000.
                        if (writeAudioBufferTimeUs != 0 && (writeAudioBufferTimeUs > encoderOutputBufferInfo.presentationTimeUs)) {
                            encoderOutputBufferInfo.presentationTimeUs = writeAudioBufferTimeUs + 20000L;
                        }
                        if (encoderOutputBufferInfo.size != 0) {
                            // Only a non-empty buffer with a time strictly above the last written
                            // one is written; a buffer with an equal time is dropped.
                            if (encoderOutputBufferInfo.presentationTimeUs > writeAudioBufferTimeUs) {
                                BdLog.e("CliperAudioRunnable", "audio encoder: clip buffer time: " + encoderOutputBufferInfo.presentationTimeUs);
                                this.clipper.writeSampleData(1, outputBuffer, encoderOutputBufferInfo);
                                writeAudioBufferTimeUs = encoderOutputBufferInfo.presentationTimeUs;
                            }
                        }
                        if ((encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            BdLog.e("CliperAudioRunnable", "audio encoder: EOS");
                            encoderDone = true;
                        }
                        // Every non-config output buffer is released after use, whether or not it
                        // was written.
                        encoder.releaseOutputBuffer(index, false);
                    }
                }
            }
        }

    }
}
