/*
 * Music item carrying a downloaded flag that chooses between the use and download buttons.
 */
package com.baidu.ugc.feature.music.bean;

import com.baidu.ugc.bean.MusicData;

/**
 * 描述：UGC音轨列表页面Bean对象
 */
public class MusicDataExtend extends MusicData {
    public boolean isDownloaded;
}
