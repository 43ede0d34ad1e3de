package com.baidu.ugc.localfile.listener;

/**
 * Told whether the storage permission a local file page needs was granted.
 */
public interface OnRequestPermissionsListener {
    void onRequestedResult(boolean granted);
}
