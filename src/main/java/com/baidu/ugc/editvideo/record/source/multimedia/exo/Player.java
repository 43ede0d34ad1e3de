package com.baidu.ugc.editvideo.record.source.multimedia.exo;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Player is a general name for player with type {@link APlayer}.
 * <p>
 * Know more information with {@link APlayer}.
 */
public final class Player extends APlayer<Player> {

    public Player(@NonNull Context context) {
        super(context);
    }

    /**
     * Fills the self type of APlayer<Player>, so chained calls return Player without a cast.
     */
    @Override
    protected Player returnThis() {
        return this;
    }
}
