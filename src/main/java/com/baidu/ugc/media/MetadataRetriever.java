package com.baidu.ugc.media;

import android.media.MediaMetadataRetriever;

/**
 * Reads a media file's metadata.
 */
public class MetadataRetriever {

    /**
     * The file's duration in ms; 0 when it can't be read.
     */
    public static long extractFileDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
