/*
 * Callbacks fired before a draft's media check starts and with its result string.
 */
package com.baidu.ugc.editvideo.view;

public interface CheckVideoResourceListener {
    void onPreCheck();
    void onVideoChecked(String type);
}
