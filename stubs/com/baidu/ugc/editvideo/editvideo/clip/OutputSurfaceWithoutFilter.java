// Stand-in for the video engine's decoder output surface without filters
// (com.baidu.ugc.editvideo.editvideo.clip.OutputSurfaceWithoutFilter), which renders each decoded
// frame from a SurfaceTexture into the current EGL surface. GL can't run here: the decoder gets a
// Surface over a SurfaceTexture, and waiting for and drawing a frame do nothing.
package com.baidu.ugc.editvideo.editvideo.clip;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class OutputSurfaceWithoutFilter {
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public OutputSurfaceWithoutFilter() {
        mSurfaceTexture = new SurfaceTexture(0);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void awaitNewImage() {
    }

    public void drawImage(int timeMs) {
    }

    public void release() {
        mSurface.release();
        mSurfaceTexture.release();
        mSurface = null;
        mSurfaceTexture = null;
    }
}
