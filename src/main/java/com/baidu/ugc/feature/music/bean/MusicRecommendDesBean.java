package com.baidu.ugc.feature.music.bean;

import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.feature.music.holder.MusicStyle;

/**
 * The description row put at the top of the recommended music list.
 */
public class MusicRecommendDesBean extends MusicBaseBean {

    public MusicRecommendDesBean() {
        type = MusicStyle.DESCRIBE.value();
    }
}
