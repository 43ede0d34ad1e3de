package com.baidu.ugc.editvideo.subtitle;

import java.io.Serializable;

/**
 * How subtitles are drawn over the video (sizes in px of the preview, colours as ARGB ints).
 */
public class SubTitleConfig implements Serializable {
    public int mVideoWidth;
    public int mVideoHeight;
    public int mDefaultChsTextColor;
    public int mDefaultEngTextColor;
    public int mDefaultChsTextSize;
    public int mDefaultEngTextSize;
    public int mShadowColor;
    public boolean mIsNeedEng;
    public boolean isHorizontal;
    public int mBottomPadding;
    public int mLinePadding;
    public int mMinLeftPadding;
    public int mMinRightPadding;
    public int gravity;
    public int maxEngLineNum;
    public int maxChineseLineNum;
}
