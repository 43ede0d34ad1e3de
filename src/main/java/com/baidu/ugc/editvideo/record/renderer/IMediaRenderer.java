package com.baidu.ugc.editvideo.record.renderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One drawing step of the record/preview GL chain.
 */
public interface IMediaRenderer {

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(int srcTexture, float[] texMatrix);

    void setEnable(boolean isEnable);

    void onResume();

    void onPause();

    void onDestroy();
}
