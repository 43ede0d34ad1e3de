package com.baidu.ugc.utils;

import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

/**
 * Reads the size, rotation, duration and frame rate of media files.
 */
public class MediaCommonUtils {

    /**
     * A video's size, rotation (degrees) and duration (ms).
     */
    public static class MediaInfo {
        public int width;
        public int height;
        public int rotation;
        public long duration;

        @Override
        public String toString() {
            return "{width:" + width + ",height:" + height + ",rotation:" + rotation + ",duration:" + duration + "}";
        }
    }

    /**
     * The file's duration in ms; 0 when it can't be read.
     */
    public static long getMediaDuration(String path) {
        return getMediaInfo(path).duration;
    }

    /**
     * The file's media info; fields it can't read stay 0.
     */
    public static MediaInfo getMediaInfo(String path) {
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return info;
    }

    /**
     * The frame rate of the file's first video track; -1 when it has none.
     */
    public static int getMediaFrameRate(String path) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }
        } finally {
            extractor.release();
        }
        return -1;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * {width, height} of the image file, read from its header; {0, 0} when it can't be decoded.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
