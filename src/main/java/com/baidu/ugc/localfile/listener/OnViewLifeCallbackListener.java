package com.baidu.ugc.localfile.listener;

/**
 * Lifecycle of the host screen, passed on to a local file page.
 */
public interface OnViewLifeCallbackListener {
    void onResume();

    void onPause();

    void onDestroy();
}
