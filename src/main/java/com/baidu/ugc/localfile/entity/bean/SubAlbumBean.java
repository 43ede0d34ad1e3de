/*
 * A grid item with span size 1, half of the guide banner's 2.
 */
package com.baidu.ugc.localfile.entity.bean;

/**
 * 相册回忆列表中的子相册，占一列
 */
public class SubAlbumBean extends AlbumBaseBean {

    public SubAlbumBean(String index) {
        super(index);
    }

    @Override
    public int getSpanSize() {
        return 1;
    }
}
