/*
 * Reads a media file's duration, alone or with frame size and rotation, through a fresh
 * MediaMetadataRetriever for each call. Each retriever is released in a finally block whatever
 * happens. Read failures become 0 or null rather than exceptions.
 */
package com.baidu.ugc.media;

import android.media.MediaMetadataRetriever;

import com.baidu.ugc.bean.VideoInfo;

/**
 * Reads a media file's metadata.
 */
public class MetadataRetriever {

    /**
     * The file's duration in ms; 0 when it can't be read.
     */
    public static long extractFileDuration(String path) {
        // A new retriever per call, so concurrent calls share no state.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing key gives 0; a value that is not a number throws NumberFormatException,
            // which the catch below also turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Release runs on success and failure alike; its own errors are swallowed so they
                // cannot replace the returned value.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The video's duration and size, or null when the file can't be read.
     */
    public VideoInfo extractMetadata(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            VideoInfo info = new VideoInfo();
            // parseLong maps each missing or non-numeric field to 0 on its own, so a file without
            // a rotation tag still yields info with rotation 0.
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return info;
        } catch (Exception e) {
            // Reached mostly when setDataSource cannot open the path; field parse errors never get
            // here.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
