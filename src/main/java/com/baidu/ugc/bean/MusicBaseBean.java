package com.baidu.ugc.bean;

import com.baidu.ugc.feature.music.holder.MusicStyle;

/**
 * An entry of the music list. type is the adapter's view type, one of the MusicStyle values.
 */
public class MusicBaseBean {

    public int type = MusicStyle.COMMON.value();
}
