package com.baidu.ugc.record.basevp;

import androidx.annotation.NonNull;

/**
 * A record presenter: bound to its view, then follows the screen's life cycle.
 */
public interface IPresenter<V> {

    void initialize(@NonNull V view);

    void pause();

    void resume();

    void destroy();
}
