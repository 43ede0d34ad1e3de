package com.baidu.ugc.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Codec lookups and set-up shared by the audio transcoders.
 */
public class MediaCodecInfoUtils {

    /**
     * The first encoder that supports this mime type, or null when the device has none.
     */
    public static MediaCodecInfo getEncoderCodecInfoByType(String mimeType) {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Selects the extractor's first track whose mime type starts with the prefix ("audio/",
     * "video/") and returns its index; -1 when there is none.
     */
    public static int getAndSelectTrackIndex(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies an integer key from the source format into the target; the default when the source
     * has no such key.
     */
    public static void setMediaFormatProperty(MediaFormat source, MediaFormat target, String key,
                                              int defaultValue) {
        int value = defaultValue;
        if (source != null && source.containsKey(key)) {
            value = source.getInteger(key);
        }
        target.setInteger(key, value);
    }

    /**
     * A started encoder of this codec, configured with the format.
     */
    public static MediaCodec createEncoder(MediaCodecInfo codecInfo, MediaFormat format)
            throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    /**
     * A started decoder for the format's mime type, configured with the format.
     */
    public static MediaCodec createDecoder(MediaFormat format) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);
        decoder.start();
        return decoder;
    }
}
