package com.baidu.ugc.editvideo.record;

/**
 * Output settings shared by the recorder and the composer. The video size is not final: the editor
 * sets it (1280x720) before a landscape edit goes to publishing, and later readers take it from
 * here.
 */
public class RecordConstants {
    public static int VIDEO_CONSTANT_WIDTH = 720;
    public static int VIDEO_CONSTANT_HEIGHT = 1280;
    /** Video bit rate of the recorder; EncodeConfig.setEncodeBitRate replaces it (1M at least). */
    public static int DEFAULT_BIT_RATE_GTE_API18 = 6000000;
    /** AAC output of the audio encoders: 44.1 kHz, 128 kbps. */
    public static final int AUDIO_ENCODE_SAMPLE_RATE = 44100;
    public static final int AUDIO_ENCODE_BIT_RATE = 128000;
    /** How long a codec dequeue waits, in microseconds. */
    public static final int TIMEOUT_USEC = 10000;
}
