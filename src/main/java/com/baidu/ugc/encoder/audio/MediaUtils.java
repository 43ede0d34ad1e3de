/*
 * Both helpers open a file with MediaExtractor and use only its first audio track. getAudioFormat
 * reads the sample rate, channel count and optional duration from that track's format.
 * getMusicWaveData feeds the track's samples through a MediaCodec decoder and reduces the decoded
 * PCM to one peak value per step of time, for drawing a waveform. Extractor and decoder are
 * released in finally blocks on every path, and failures are caught and printed instead of thrown.
 */
package com.baidu.ugc.encoder.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Reads the audio format of a media file.
 */
public class MediaUtils {

    /**
     * The first audio track's format.
     */
    public static class AudioFormatData {
        public String mime;
        public int sampleRate;
        public int channelCount;
        public long duration;
    }

    /**
     * The format of the first audio track, or null when the file can't be read or holds no audio.
     */
    public static AudioFormatData getAudioFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Released in the finally block whether a track is found, none is found or reading throws.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // Only the first track whose mime starts with audio/ is used; video and other tracks
            // are skipped.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    AudioFormatData data = new AudioFormatData();
                    data.mime = mime;
                    // getInteger throws when the key is missing, which ends in the catch and a
                    // null result.
                    data.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    data.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Duration is optional in the format; when absent it stays 0. The value is in
                    // microseconds.
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        data.duration = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return null;
    }

    /**
     * Decodes the first audio track of musicPath from startMs to endMs and adds one value per
     * stepUs of audio to waveData: the loudest 16-bit PCM sample of that stretch. The PCM is read
     * straight from the decoder, so tempPath is not written. Nothing is added when the file can't
     * be decoded.
     */
    public static void getMusicWaveData(String musicPath, String tempPath, long startMs, long endMs,
                                        ArrayList<Short> waveData, long stepUs) {
        // A step of 0 or less could never reach a boundary, so such calls return before opening
        // the file.
        if (TextUtils.isEmpty(musicPath) || waveData == null || stepUs <= 0) {
            return;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(musicPath);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    // Selecting the track makes readSampleData return samples of this track only.
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                return;
            }
            // Decoding must start at a sync frame, so the seek may land before startMs; the output
            // check below drops that earlier audio.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long endUs = endMs * 1000;
            // The first value is due one step after the start; for startMs 1000 and stepUs 50000
            // that is 1,050,000 us.
            long nextStepUs = startMs * 1000 + stepUs;
            short max = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // Waits at most 10 ms for a free input buffer; if none is free, the loop tries
                    // again after checking output.
                    int inIndex = decoder.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer in = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // Input stops at the end of the file or at the first sample past endUs,
                        // and the end-of-stream flag lets the decoder drain so the output loop can
                        // finish.
                        if (size < 0 || extractor.getSampleTime() > endUs) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // Output from before startMs, which comes from seeking to the earlier sync
                    // frame, is released without being counted.
                    if (info.size > 0 && info.presentationTimeUs >= startMs * 1000) {
                        // The decoded buffer is read as 16-bit little-endian samples, with all
                        // channels mixed in one run.
                        ShortBuffer pcm = decoder.getOutputBuffer(outIndex).order(ByteOrder.LITTLE_ENDIAN)
                                .asShortBuffer();
                        while (pcm.hasRemaining()) {
                            short value = (short) Math.abs(pcm.get());
                            if (value > max) {
                                max = value;
                            }
                        }
                        // A value is added once a buffer's time reaches the next boundary, so it
                        // is the peak of every buffer since the previous value.
                        if (info.presentationTimeUs >= nextStepUs) {
                            waveData.add(max);
                            max = 0;
                            nextStepUs += stepUs;
                        }
                    }
                    // Each dequeued output buffer has to go back to the decoder, or it runs out of
                    // buffers and stops producing output.
                    decoder.releaseOutputBuffer(outIndex, false);
                    // Negative indexes, such as a timeout or a format change, skip this block and
                    // the loop just polls again.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // decoder is still null if setup failed before it was created.
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }
}
