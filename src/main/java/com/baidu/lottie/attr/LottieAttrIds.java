/*
 * Groups fixed integer constants under three nested holders. LottieStyleable holds an array of
 * attribute values plus named indexes into it, LottieAttr repeats part of those values under
 * attribute names, and CommonIds holds separate standalone values.
 */
package com.baidu.lottie.attr;

public final class LottieAttrIds {
    /**
     * Each index constant is a position in the LottieAnimationView array below. For example,
     * LottieAnimationView_lottie_scale = 11 selects 2130903555, the same value as
     * LottieAttr.lottie_scale. Any reordering of the array must keep these indexes in step.
     */
    public final static class LottieStyleable {
        public static final int LottieAnimationView_lottie_autoPlay = 0;
        public static final int LottieAnimationView_lottie_cacheStrategy = 1;
        public static final int LottieAnimationView_lottie_colorFilter = 2;
        public static final int LottieAnimationView_lottie_enableMergePathsForKitKatAndAbove = 3;
        public static final int LottieAnimationView_lottie_fileName = 4;
        public static final int LottieAnimationView_lottie_imageAssetsFolder = 5;
        public static final int LottieAnimationView_lottie_loop = 6;
        public static final int LottieAnimationView_lottie_progress = 7;
        public static final int LottieAnimationView_lottie_rawRes = 8;
        public static final int LottieAnimationView_lottie_repeatCount = 9;
        public static final int LottieAnimationView_lottie_repeatMode = 10;
        public static final int LottieAnimationView_lottie_scale = 11;
        public static final int LottieAnimationView_lottie_url = 12;
        public static final int[] LottieAnimationView = {
                2130903544,
                2130903545,
                2130903546,
                2130903547,
                2130903548,
                2130903549,
                2130903550,
                2130903551,
                2130903552,
                2130903553,
                2130903554,
                2130903555,
                2130903556
        };
    }

    public final static class CommonIds {
        public final static int none = 2131231284;
        public final static int weak = 2131231821;
        public final static int strong = 2131231519;
        public final static int lottie_layer_name = 2131231204;
    }


    /**
     * Covers only part of the array: rawRes, repeatCount, repeatMode and url have no constant
     * here.
     */
    public final static class LottieAttr {
        public final static int lottie_autoPlay = 2130903544;
        public final static int lottie_cacheStrategy = 2130903545;
        public final static int lottie_colorFilter = 2130903546;
        public final static int lottie_enableMergePathsForKitKatAndAbove = 2130903547;
        public final static int lottie_fileName = 2130903548;
        public final static int lottie_imageAssetsFolder = 2130903549;
        public final static int lottie_loop = 2130903550;
        public final static int lottie_progress = 2130903551;
        public final static int lottie_scale = 2130903555;
    }
}
