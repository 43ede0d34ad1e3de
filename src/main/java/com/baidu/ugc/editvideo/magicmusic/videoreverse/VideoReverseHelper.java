package com.baidu.ugc.editvideo.magicmusic.videoreverse;

import android.text.TextUtils;

import java.io.File;

/**
 * Reverses a video for the reverse time effect.
 */
public class VideoReverseHelper {

    /**
     * Where the reversed copy of a video is kept: beside it, named "reverse_" + its name. An
     * empty path gives "".
     */
    public static String getVideoReversePath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }
        File file = new File(videoPath);
        return new File(file.getParentFile(), "reverse_" + file.getName()).getAbsolutePath();
    }
}
