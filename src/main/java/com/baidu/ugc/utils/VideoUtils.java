package com.baidu.ugc.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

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
}
