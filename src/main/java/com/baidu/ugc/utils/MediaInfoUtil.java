package com.baidu.ugc.utils;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video's duration and rotation from its metadata.
 */
public class MediaInfoUtil {

    /**
     * The video's duration in ms; 0 when it can't be read.
     */
    public static int getVideoDuration(String path) {
        return JavaTypesHelper.toInt(extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
    }

    /**
     * The video's rotation in degrees (0, 90, 180, 270); 0 when it can't be read.
     */
    public static int getVideoRotation(String path) {
        return JavaTypesHelper.toInt(extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
    }

    private static String extract(String path, int key) {
        if (StringUtils.isNull(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
