/*
 * A grid item whose span size of 2, against 1 for a sub album, takes a whole row.
 */
package com.baidu.ugc.localfile.entity.bean;

/**
 * 相册回忆列表顶部的引导横幅，占满一行
 */
public class AlbumGuideBean extends AlbumBaseBean {

    public AlbumGuideBean(String index) {
        super(index);
    }

    @Override
    public int getSpanSize() {
        return 2;
    }
}
