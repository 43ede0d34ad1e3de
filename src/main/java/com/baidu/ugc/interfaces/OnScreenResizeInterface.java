package com.baidu.ugc.interfaces;

/**
 * Told the new window size when the screen configuration changes.
 */
public interface OnScreenResizeInterface {

    void onResize(int width, int height);
}
