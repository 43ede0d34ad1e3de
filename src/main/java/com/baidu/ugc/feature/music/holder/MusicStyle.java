package com.baidu.ugc.feature.music.holder;

/**
 * The row kinds of the music list; value() is the adapter's view type.
 */
public enum MusicStyle {
    DESCRIBE(0),
    COMMON(1),
    MORE(2);

    private final int mValue;

    MusicStyle(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
