/*
 * Holds the collapse row of the music menu, with only a constructor.
 */
package com.baidu.ugc.feature.music.holder;

import android.view.View;

/**
 * 描述：菜单收起holder view
 */
public class MenuPackHolder extends MusicBaseHolder {

    public MenuPackHolder(View itemView) {
        super(itemView);
    }
}
