package com.baidu.ugc.editvideo.listener;

/**
 * Receives the recording speed (1 = normal).
 */
public interface OnSpeedCallback {
    void setSpeed(float speed);
}
