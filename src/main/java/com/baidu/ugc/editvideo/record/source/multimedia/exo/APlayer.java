package com.baidu.ugc.editvideo.record.source.multimedia.exo;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Base of the players; T is the concrete player, which {@link #returnThis()} hands back.
 */
public abstract class APlayer<T extends APlayer<T>> {

    protected final Context mContext;

    public APlayer(@NonNull Context context) {
        mContext = context;
    }

    protected abstract T returnThis();
}
