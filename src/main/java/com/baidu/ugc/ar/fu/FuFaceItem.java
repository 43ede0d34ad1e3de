package com.baidu.ugc.ar.fu;

import com.baidu.minivideo.ar.effect.StickerEffect;
import com.baidu.ugc.ar.ArSettings;
import com.baidu.ugc.ar.duar.DuFilterItem;

import org.json.JSONObject;

import java.io.File;

/**
 * An AR sticker of the sticker panel: a resource package (file) downloaded into the sticker
 * folder, a preview (bgurl) and a tip shown when it is applied.
 */
public class FuFaceItem extends DuFilterItem {
    public String tip;

    @Override
    public File getFolder() {
        return new File(ArSettings.AR_FOLDER, "stickers");
    }

    /** The effect handed to the recorder for this sticker. */
    public StickerEffect getSticker() {
        StickerEffect effect = new StickerEffect(getFilePath());
        effect.item = this;
        return effect;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            tip = json.optString("tip");
        }
    }
}
