/*
 * Static helpers that pick encoder bit rates and output sizes from a frame size. A width or height
 * over 1920 either raises the bit-rate cap or triggers downscaling so that the short side becomes
 * 720. Size is an immutable width and height pair, and setEncodeBitRate writes a shared static in
 * RecordConstants.
 */
package com.baidu.ugc.encoder;

import com.baidu.ugc.editvideo.record.RecordConstants;

public class EncodeConfig {
    // H.264 Advanced Video
    public static final String ENCODE_MIME_TYPE = "video/avc";
    // 按照9:16压缩时，最长边的最大长度
    private static final int VIDEO_MAX_EDGELEN = 1920;
    // 按照9:16压缩时，短边的默认长度
    private static final int VIDEO_DEFAULT_WIDTH_EDGELEN = 720;
    // 按照9:16压缩时，长边的默认长度
    private static final int VIDEO_DEFAULT_HEIGHT_EDGELEN = 1280;
    // 码率计算时，各分辨率的开根号比
    private static final int VIDEO_BITRATE_CONTROL_RATE = 8000;
    // 码率的默认最大值
    private static final int VIDEO_BITRATE_MAX = 8000000;


    public static int getMuxDefaultEncodeBitRate() {
        // 720 * 1280 * 8 = 7,372,800.
        return VIDEO_DEFAULT_WIDTH_EDGELEN * VIDEO_DEFAULT_HEIGHT_EDGELEN * 8;
    }

    /**
     * getEncodeBitRate : 获取视频编码码率
     * 根据分辨率开根号 乘以 控制比 得到码率，并限制在最大值以内
     * 宽或高超过最长边时，最大值加倍
     *
     * @param width  视频宽度
     * @param height 视频高度
     * @return int 视频码率
     */
    public static int getEncodeBitRate(int width, int height) {
        // The square root of the pixel count times 8000 is clamped. 1080x1920 gives 1440 * 8000 =
        // 11,520,000, which is capped to 8,000,000. 2160x3840 gives 23,040,000, which is capped to
        // 16,000,000 because a side exceeds 1920.
        int bitRate = (int) Math.sqrt(width * height) * VIDEO_BITRATE_CONTROL_RATE;
        if (width > VIDEO_MAX_EDGELEN || height > VIDEO_MAX_EDGELEN) {
            bitRate = bitRate < 2 * VIDEO_BITRATE_MAX ? bitRate : (2 * VIDEO_BITRATE_MAX);
        } else {
            bitRate = bitRate < VIDEO_BITRATE_MAX ? bitRate : VIDEO_BITRATE_MAX;
        }
        return bitRate;
    }

    public static int getMuxEncodeBitRate(int width, int height) {
        int bitRate;

        // Oversized frames get the fixed 720x1280 default; otherwise the rate is 8 per pixel, so
        // 1280x720 gives 7,372,800.
        if (width > VIDEO_MAX_EDGELEN || height > VIDEO_MAX_EDGELEN) {
            bitRate = getMuxDefaultEncodeBitRate();
        } else {
            bitRate = width * height * 8;
        }

        return bitRate;
    }

    /**
     * getMuxEncodeSize : 获取合成并集时的视频编码分辨率
     *
     * @param width  视频宽度
     * @param height 视频高度
     * @return Size 分辨率宽、高
     */
    public static Size getMuxEncodeSize(int width, int height) {
        int outputMuxWidth;
        int outputMuxHeight;

        // The short side becomes 720 and the long side scales proportionally, then rounds to a
        // multiple of 16, going up only when the remainder exceeds 8. 2000x3000 gives 720x1080,
        // and since 1080 % 16 = 8 it becomes 720x1072. Square frames take the else branch.
        if (width > VIDEO_MAX_EDGELEN || height > VIDEO_MAX_EDGELEN) {
            if (width < height) {
                outputMuxWidth = VIDEO_DEFAULT_WIDTH_EDGELEN;
                outputMuxHeight = (int) ((float) (VIDEO_DEFAULT_WIDTH_EDGELEN * height) / width);

                int ceilMod = outputMuxHeight % 16;
                if (ceilMod > 8) {
                    outputMuxHeight += 16 - ceilMod;
                } else {
                    outputMuxHeight -= ceilMod;
                }
            } else {
                outputMuxHeight = VIDEO_DEFAULT_WIDTH_EDGELEN;
                outputMuxWidth = (int) ((float) (VIDEO_DEFAULT_WIDTH_EDGELEN * width) / height);

                int ceilMod = outputMuxWidth % 16;
                if (ceilMod > 8) {
                    outputMuxWidth += 16 - ceilMod;
                } else {
                    outputMuxWidth -= ceilMod;
                }
            }

        } else {
            outputMuxWidth = width;
            outputMuxHeight = height;
        }

        return new Size(outputMuxWidth, outputMuxHeight);
    }

    public static class Size {

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        private final int mWidth;
        private final int mHeight;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static void setEncodeBitRate(int bitRate) {
        // Values below 1,048,576 are raised to it before the shared default is stored.
        if (bitRate < 1048576) {
            //小于1M时则设为1M
            RecordConstants.DEFAULT_BIT_RATE_GTE_API18 = 1048576;
        } else {
            RecordConstants.DEFAULT_BIT_RATE_GTE_API18 = bitRate;
        }
    }
}
