/*
 * Holds the divider line row of the music menu, with only a constructor.
 */
package com.baidu.ugc.feature.music.holder;

import android.view.View;

/**
 * 描述：菜单分割线holder view
 */
public class MenuDivideLineHolder extends MusicBaseHolder {

    public MenuDivideLineHolder(View itemView) {
        super(itemView);
    }
}
