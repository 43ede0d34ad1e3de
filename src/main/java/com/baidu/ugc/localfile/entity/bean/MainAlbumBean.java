/*
 * Album-memory item for the home page that spans both columns of the grid.
 */
package com.baidu.ugc.localfile.entity.bean;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;

/**
 * 首页相册回忆的item
 */
public class MainAlbumBean extends AlbumBaseBean{

    public MainAlbumBean(String title) {
        super(title);
        // An index equal to the configured main title takes the configured main subtitle.
        // Otherwise the title becomes a fixed heading, and a missing subtitle is built from the
        // text before the first '.': '2020.05' gives '2020年'.
        if(!TextUtils.isEmpty(title) && title.equals(UgcSdk.getInstance().getStartData().albumMemoryEntity.mainTitle)){
            mTitle = title;
            mSubTitle = UgcSdk.getInstance().getStartData().albumMemoryEntity.mainSubTitle;
        }else {
            if(TextUtils.isEmpty(mSubTitle)){
                int index = mTitle.indexOf(".");
                if(index != -1)
                    mSubTitle = mTitle.substring(0, index) + "年";
            }
            mTitle = "最近的回忆";
        }
    }

    /**
     * Keeps the title and subtitle as the base class parsed them; raw is not read.
     */
    public MainAlbumBean(String title, boolean raw) {
        super(title);
    }

    @Override
    public int getSpanSize() {
        return 2;
    }
}
