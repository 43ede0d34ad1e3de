package com.baidu.ugc.ar.custom;

import com.baidu.ugc.ar.duar.DuFaceItem;
import com.baidu.ugc.editvideo.record.entity.TemplateInfo;

/**
 * A sticker that applies a template effect (mTemplateInfo) instead of an AR case.
 */
public class CustomEffectItem extends DuFaceItem {
    public TemplateInfo mTemplateInfo;
}
