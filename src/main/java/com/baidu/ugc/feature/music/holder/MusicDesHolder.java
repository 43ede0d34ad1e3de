/*
 * Holds the description row atop the recommended list, with only a constructor.
 */
package com.baidu.ugc.feature.music.holder;

import android.view.View;

/**
 * 描述：推荐列表顶部的说明holder view
 */
public class MusicDesHolder extends MusicBaseHolder {

    public MusicDesHolder(View itemView) {
        super(itemView);
    }
}
