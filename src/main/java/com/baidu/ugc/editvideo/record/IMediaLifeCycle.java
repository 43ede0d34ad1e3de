package com.baidu.ugc.editvideo.record;

/**
 * A part that follows its screen's life cycle.
 */
public interface IMediaLifeCycle {

    void onResume();

    void onPause();

    void onDestroy();
}
