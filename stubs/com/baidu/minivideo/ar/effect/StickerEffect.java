// Stands in for the DuMix AR SDK's sticker effect (com.baidu.minivideo.ar.effect.StickerEffect,
// com.baidu.minivideo.a.a.b in the obfuscated SDK): the AR case path handed to the recorder, and the
// item it was made from. No AR engine ships with this build; the recorder only keeps it.
package com.baidu.minivideo.ar.effect;

public class StickerEffect {
    public Object item;
    private final String mPath;

    public StickerEffect(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
