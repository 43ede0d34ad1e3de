package com.baidu.ugc.encoder.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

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
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    AudioFormatData data = new AudioFormatData();
                    data.mime = mime;
                    data.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    data.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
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
}
