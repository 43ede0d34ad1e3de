package com.baidu.ugc.bean;

import com.baidu.ugc.UgcSdk;

/**
 * The record screen's album guide tip, as the start data carries it.
 */
public class AlbumGuideEntity {
    /** Seconds the tip stays shown. */
    public int mShowTime;

    /**
     * The tip shows when the start data carries an album guide.
     */
    public static boolean isShowAlbumGuideTips() {
        UgcSdk.StartData startData = UgcSdk.getInstance().getStartData();
        return startData != null && startData.albumGuideEntity != null;
    }
}
