/*
 * Reads durations, joins recorded clips and copies audio tracks with MediaExtractor and
 * MediaMuxer, without re-encoding anything. mergeVideo takes the output track formats from the
 * first clip, then copies each clip's video and then its audio, shifting timestamps by a running
 * offset. getAudioFromVideo and transAAC2M4A share one copy loop. findTrack picks the first track
 * whose mime type starts with the prefix.
 */
package com.baidu.ugc.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.baidu.ugc.record.OnVideoMergeProgressListener;

import java.nio.ByteBuffer;
import java.util.List;

import common.video.VideoFileUtils;

/**
 * Facts about local media files.
 */
public class VideoUtils {

    /**
     * Duration in ms as the file's metadata gives it; 0 when the file can't be read.
     */
    public static int getVideoDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Text that is not a whole number throws NumberFormatException, which the catch turns
            // into 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            LogUtils.e("VideoUtils", e.toString());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the clips one after another into outPath (their video and audio tracks, as they are;
     * the clips must share their formats). The listener (may be null) gets the presentation time
     * reached and the end. Returns false and writes the reason into msg when it fails.
     */
    public static boolean mergeVideo(StringBuilder msg, List<String> paths, String outPath,
                                     OnVideoMergeProgressListener listener) {
        MediaMuxer muxer = null;
        MediaExtractor first = null;
        MediaExtractor extractor = null;
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = -1;
            int audioTrack = -1;
            first = new MediaExtractor();
            // paths.get(0) throws for an empty list, and the catch reports it as a failure in msg.
            first.setDataSource(paths.get(0));
            for (int i = 0; i < first.getTrackCount(); i++) {
                MediaFormat format = first.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first video track and the first audio track of the first clip become
                // output tracks; later clips are copied into these.
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = muxer.addTrack(format);
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = muxer.addTrack(format);
                }
            }
            // Released and nulled here so the finally block does not release it a second time.
            first.release();
            first = null;
            // The muxer starts only after every track has been added, as MediaMuxer requires.
            muxer.start();
            long offsetUs = 0;
            // One 1 MiB buffer is reused for every sample of every clip.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (String path : paths) {
                long endUs = offsetUs;
                for (String kind : new String[]{"video/", "audio/"}) {
                    int dstTrack = "video/".equals(kind) ? videoTrack : audioTrack;
                    // Each kind gets its own extractor on the same file, so each kind is read from
                    // the start of the clip with only its own track selected.
                    extractor = new MediaExtractor();
                    extractor.setDataSource(path);
                    int srcTrack = findTrack(extractor, kind);
                    // A clip without this kind of track, or an output without it, is skipped for
                    // this kind only.
                    if (srcTrack < 0 || dstTrack < 0) {
                        extractor.release();
                        extractor = null;
                        continue;
                    }
                    extractor.selectTrack(srcTrack);
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        // Shifts the clip's own sample time by offsetUs and maps the extractor's
                        // sync flag to the muxer's key-frame flag.
                        info.set(0, size, offsetUs + extractor.getSampleTime(),
                                (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(dstTrack, buffer, info);
                        // endUs tracks the latest time written for this clip, across both its
                        // video and its audio.
                        endUs = Math.max(endUs, info.presentationTimeUs);
                        // Progress is reported for video samples only.
                        if (listener != null && dstTrack == videoTrack) {
                            listener.onPtsTime(info.presentationTimeUs);
                        }
                        extractor.advance();
                    }
                    extractor.release();
                    extractor = null;
                }
                // The next clip starts 1/30 s (33,333 us) after this one's last sample: a last
                // sample at 4,966,667 us gives an offset of 5,000,000 us. A clip with no copied
                // samples still moves the offset by 33,333 us.
                offsetUs = endUs + 1000000 / 30;
            }
            // stop writes out the finished file; the listener hears of the end only after it
            // succeeds.
            muxer.stop();
            if (listener != null) {
                listener.onUpdateProgressFinished();
            }
            return true;
        } catch (Exception e) {
            if (msg != null) {
                // The text " mergeVideo " and the exception's message are appended, so the caller
                // can collect reasons from several calls in one builder.
                msg.append(" mergeVideo ").append(e.getMessage());
            }
            return false;
        } finally {
            if (first != null) {
                first.release();
            }
            // Still set only when an exception broke out of the copy loop.
            if (extractor != null) {
                extractor.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the video's audio track next to it (see VideoFileUtils.getAudioPath).
     */
    public static String getAudioFromVideo(String videoPath) {
        // The audio path is derived from the video path by VideoFileUtils.
        return getAudioFromVideo(videoPath, VideoFileUtils.getAudioPath(videoPath));
    }

    /**
     * Writes the video's audio track into audioPath, as an MP4 file. Returns audioPath, or null
     * when the video has no audio or can't be read.
     */
    public static String getAudioFromVideo(String videoPath, String audioPath) {
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(videoPath);
            int srcTrack = findTrack(extractor, "audio/");
            // A file without an audio track returns null, and no output file is created.
            if (srcTrack < 0) {
                return null;
            }
            extractor.selectTrack(srcTrack);
            muxer = new MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The output track takes the source format unchanged, so samples are copied as they
            // are, with no re-encoding.
            int dstTrack = muxer.addTrack(extractor.getTrackFormat(srcTrack));
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                // Sample times keep their source values; only the extractor's flags are passed on
                // to the muxer as they are.
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(dstTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return audioPath;
        } catch (Exception e) {
            LogUtils.e("VideoUtils", e.toString());
            return null;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewraps the audio of a raw AAC file into an M4A (MP4) file at m4aPath.
     */
    public static boolean transAAC2M4A(String aacPath, String m4aPath) {
        // Reuses the audio copy: the AAC file is read as a source with one audio track and written
        // into an MP4 container.
        return getAudioFromVideo(aacPath, m4aPath) != null;
    }

    /**
     * Finds the index without selecting the track; callers select it themselves.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
