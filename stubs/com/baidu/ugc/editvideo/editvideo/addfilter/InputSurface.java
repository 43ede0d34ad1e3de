// Stand-in for the video engine's EGL input surface (com.baidu.ugc.editvideo.editvideo.addfilter.InputSurface),
// which wraps an encoder's input Surface in an EGL window surface. EGL can't run here, so it only
// holds the Surface: making it current, stamping and swapping do nothing, release releases it.
package com.baidu.ugc.editvideo.editvideo.addfilter;

import android.view.Surface;

public class InputSurface {
    private Surface mSurface;

    public InputSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException();
        }
        mSurface = surface;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
    }

    public boolean swapBuffers() {
        return true;
    }

    public void release() {
        mSurface.release();
        mSurface = null;
    }
}
