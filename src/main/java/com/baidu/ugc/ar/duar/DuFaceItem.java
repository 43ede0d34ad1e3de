package com.baidu.ugc.ar.duar;

import com.baidu.ugc.ar.fu.FuFaceItem;

/**
 * A sticker of the Baidu AR engine; mArType is the AR case's sub type.
 */
public class DuFaceItem extends FuFaceItem {
    public int mArType;
}
