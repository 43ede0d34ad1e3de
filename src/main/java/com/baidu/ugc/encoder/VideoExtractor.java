/*
 * Wraps a MediaExtractor so that samples are read from one selected track at a time. startExtracor
 * must run first: it records the last video and last audio track found, sizes one shared direct
 * buffer, works out the video frame interval, and selects the video or audio track according to
 * mimeType. readSampleData fills that buffer and the current track's BufferInfo. Video timestamps
 * are built by adding the frame interval on each read, while audio uses the container's sample
 * time. selectTrack switches the current track and refreshes its format and duration. release ends
 * use of the extractor.
 */
package com.baidu.ugc.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class VideoExtractor {
    public static final boolean DEBUG = false;
    public static final String TAG = "VideoExtractor";

    public static final String MIMETYPE_VIDEO_PREFIX = "video/";
    public static final String MIMETYPE_AUDIO_PREFIX = "audio/";

    private MediaExtractor extractor;

    //数据源类型
    private boolean isVideoSource;

    //数据源路径
    private String sourcePath;

    private ByteBuffer buffer;
    /**
     * Sizes the shared buffer, and is replaced by a video track's positive KEY_MAX_INPUT_SIZE.
     */
    private int maxInputSize = 512000;

    private long duration;

    private TrackInfo audioTrack = new TrackInfo();
    private TrackInfo videoTrack = new TrackInfo();
    /**
     * Starts as an empty TrackInfo with index -1, so the first selectTrack has nothing to
     * unselect.
     */
    private TrackInfo currentTrack = new TrackInfo();

    private int writeTrackIndex = -1;

    public void setWriteTrackIndex(int writeTrackIndex) {
        this.writeTrackIndex = writeTrackIndex;
    }

    public int getWriteTrackIndex() {
        return this.writeTrackIndex;
    }

    /**
     * Unselects the previous track and selects the given one. When the key is missing, duration
     * keeps its old value. A TrackInfo with index -1, such as audioTrack in a file without audio,
     * becomes current while nothing is selected.
     */
    public void selectTrack(TrackInfo trackIndex) {
        if (currentTrack != null && currentTrack.mTrackIndex >= 0) {
            extractor.unselectTrack(currentTrack.mTrackIndex);
        }
        currentTrack = trackIndex;

        if (currentTrack != null && currentTrack.mTrackIndex >= 0) {
            extractor.selectTrack(currentTrack.mTrackIndex);

            currentTrack.mediaFormat = extractor.getTrackFormat(currentTrack.mTrackIndex);
            try {
                duration = currentTrack.mediaFormat.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startExtracor(String sourcePath, String mimeType) throws IOException {
        this.sourcePath = sourcePath;
        // True only for the exact prefix string "video/", so callers pass the prefix constants.
        this.isVideoSource = MIMETYPE_VIDEO_PREFIX.equals(mimeType);

        extractor = new MediaExtractor();
        extractor.setDataSource(this.sourcePath);

        int trackCount = extractor.getTrackCount();
        // The loop does not break, so if several tracks share a kind, the last one is kept.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(MIMETYPE_VIDEO_PREFIX)) {
                videoTrack.mediaFormat = mediaFormat;
                videoTrack.mTrackIndex = i;

                if (videoTrack.mediaFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int temp = videoTrack.mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    if (temp > 0) {
                        maxInputSize = temp;
                    }
                }
            } else if (mime.startsWith(MIMETYPE_AUDIO_PREFIX)) {
                audioTrack.mediaFormat = mediaFormat;
                audioTrack.mTrackIndex = i;
            }
        }
        // Allocated once, after the scan, so that it fits the largest video sample.
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(maxInputSize);
        }

        if (videoTrack.mediaFormat != null) {
            try {
                int frameRate = videoTrack.mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                // For example, 30 fps gives 33,333 µs. A missing key or a rate of 0 throws, and
                // the catch leaves the interval at 0.
                videoTrack.mVideoSampleTime = 1000000 / frameRate;
            } catch (Exception e) {
                Log.e("VideoExtractor", "frameRate:" + e.getMessage());
                e.printStackTrace();
            }
            if (videoTrack.mVideoSampleTime <= 0) {
                // 通过相邻两帧的时间戳计算帧间隔
                selectTrack(getVideoTrackIndex());

                extractor.readSampleData(buffer, 0);

                if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                    extractor.advance();
                }


                extractor.readSampleData(buffer, 0);
                long firstVideoPTS = extractor.getSampleTime();
                extractor.advance();


                long secondVideoPTS = extractor.getSampleTime();

                long sampleTime = Math.abs(secondVideoPTS - firstVideoPTS);
                videoTrack.mVideoSampleTime = sampleTime;
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
        }

        // Any other mimeType leaves the empty initial TrackInfo as current, with no track
        // selected.
        if (MIMETYPE_VIDEO_PREFIX.equals(mimeType)) {
            selectTrack(getVideoTrackIndex());
        } else if (MIMETYPE_AUDIO_PREFIX.equals(mimeType)) {
            selectTrack(getAudioTrackIndex());
        }

    }

    public ByteBuffer getByteBuffer() {
        return this.buffer;
    }

    public MediaCodec.BufferInfo readSampleData() {
        return readSampleData(buffer, 0);
    }

    /**
     * Returns null when no sample is left. The call does not advance, so advance must follow each
     * read. Because the video timestamp grows by one interval per call, reading the same sample
     * twice moves it twice, and the first video sample is stamped one interval, such as 33,333,
     * rather than 0.
     */
    public MediaCodec.BufferInfo readSampleData(ByteBuffer buffer, int offset) {
        int size = extractor.readSampleData(buffer, offset);
        if (size < 0) {
            return null;
        }

        // The same BufferInfo object is overwritten on each read, so its values must be used
        // before the next call.
        currentTrack.mAudioBufferInfo.size = size;
        if (currentTrack == videoTrack) {
            currentTrack.mPts += currentTrack.mVideoSampleTime;
        } else {
            currentTrack.mPts = extractor.getSampleTime(); //当前采样的时间戳
        }

        currentTrack.mAudioBufferInfo.presentationTimeUs = currentTrack.mPts;
        currentTrack.mAudioBufferInfo.offset = 0;
        currentTrack.mAudioBufferInfo.flags = extractor.getSampleFlags();

        return currentTrack.mAudioBufferInfo;
    }

    /**
     * Returns the frame interval in microseconds; it is 0 for audio, which never sets it.
     */
    public long getFramTime() {
        return currentTrack.mVideoSampleTime;
    }


    public MediaCodec.BufferInfo getBufferInfo() {
        return currentTrack.mAudioBufferInfo;
    }

    /**
     * Returns the container's time for the current sample, unlike getPts, which returns the
     * synthesized value for video.
     */
    public long getDts() {
        return extractor.getSampleTime();
    }

    public boolean advance() {
        return extractor.advance();
    }

    public void release() {
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        extractor.release();
    }

    public int getSampleTrackIndex() {
        return extractor.getSampleTrackIndex();
    }

    public long getPts() {
        return currentTrack.mPts;
    }

    /**
     * Returns the video TrackInfo itself rather than a number; its mTrackIndex is -1 when no video
     * track was found.
     */
    public TrackInfo getVideoTrackIndex() {
        return videoTrack;
    }

    public TrackInfo getAudioTrackIndex() {
        return audioTrack;
    }

    public void seekTo(long timeUs, int mode) {
        extractor.seekTo(timeUs, mode);
    }

    public TrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public long getDuration() {
        return duration;
    }

    public int getCurrentTrackIndex() {
        return extractor.getSampleTrackIndex();
    }

    /**
     * Per-track state. mAudioBufferInfo serves video and audio alike, and mPts accumulates across
     * reads of that track.
     */
    public static class TrackInfo {
        public MediaFormat mediaFormat = null;
        public int mTrackIndex = -1;
        public long mPts = 0;
        public MediaCodec.BufferInfo mAudioBufferInfo = new MediaCodec.BufferInfo();
        public long mVideoSampleTime = 0;
    }

    public MediaFormat getCurMediaFormat() {
        return currentTrack.mediaFormat;
    }


}
