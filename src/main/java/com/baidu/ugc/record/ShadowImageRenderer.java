/*
 * Overlays a faint "shadow" image on the rendered frame, taken either from a bitmap the caller
 * supplies or from pixels read back out of the current viewport. A volatile status field drives
 * it: handle requests a capture of the next frame, setShadowBitmap requests upload of a given
 * bitmap, and onDrawFrame does the pending upload into a GL texture, marks the image ready and
 * then blends it at 30% alpha on every frame while enabled. onSurfaceCreate, onSurfaceChanged and
 * onGLLocation must run first to supply the shared 2D drawer, surface size and viewport. cancel
 * clears the image, and a captured frame may also be written to disk as a JPEG in the background.
 */
package com.baidu.ugc.record;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import com.baidu.ugc.editvideo.faceunity.gles.FullFrameRect;
import com.baidu.ugc.editvideo.faceunity.gles.GlUtil;
import com.baidu.ugc.editvideo.record.entity.GLViewPortLocation;
import com.baidu.ugc.editvideo.record.renderer.IMediaRenderer;
import com.baidu.ugc.utils.BdFileHelper;
import com.baidu.ugc.utils.StringUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ShadowImageRenderer implements IMediaRenderer {

    private GLViewPortLocation mGLViewPortLocation;
    private int mShadowTextureId;

    public void setShadowBitmap(Bitmap shadowBitmap) {
        mShadowBitmap = shadowBitmap;
        if (mShadowBitmap != null) {
            mShadowStatus = SHADOW_STATUS_REQUEST_FROM_LAST_FILE;
        }
    }

    /**
     * 图片相关操作
     */
    private Bitmap mShadowBitmap = null;

    public static int SHADOW_STATUS_NONE = 0;
    public static int SHADOW_STATUS_REQUEST_FROM_LAST_FRAME = 1;
    public static int SHADOW_STATUS_REQUEST_FROM_LAST_FILE = 2;
    public static int SHADOW_STATUS_READY_TO_SHOW = 3;

    /**
     * Declared volatile so a status written outside the draw path is seen by the next onDrawFrame;
     * it only moves to READY_TO_SHOW inside onDrawFrame.
     */
    private volatile int mShadowStatus = SHADOW_STATUS_NONE;

    private boolean isEnable = false;

    private FullFrameRect mFullScreen2D;

    private int mSurfaceViewWidth;
    private int mSurfaceViewHeight;
    private String mSaveShadowImagePath;


    /**
     * 读取视口区域的像素，生成bitmap
     */
    private static Bitmap saveOffscreenBitmapXY(int keepOffsetX, int keepOffsetY, int saveWidth,
            int saveHeight) {
        // Reads from the currently bound framebuffer at the viewport's origin; GL returns rows
        // bottom-first and they are copied into the bitmap in that order.
        IntBuffer buff = IntBuffer.allocate(saveWidth * saveHeight * 4);
        GLES20.glReadPixels(keepOffsetX, keepOffsetY, saveWidth, saveHeight, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE, buff);
        int[] glPixelsArray = buff.array();
        Bitmap bmp = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(IntBuffer.wrap(glPixelsArray));
        return bmp;
    }

    @Override
    public void onSurfaceCreate(FullFrameRect fullScreen3D, FullFrameRect fullScreen2D) {
        mFullScreen2D = fullScreen2D;
    }

    @Override
    public void setTextureMode(int textureMode) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceViewWidth = width;
        mSurfaceViewHeight = height;
        // glTexImage2D acts on whatever texture is bound to GL_TEXTURE_2D at this point, reserving
        // an empty width×height RGBA image; the target is then unbound.
        mShadowTextureId = mFullScreen2D.createTexture2DObject();
        //1.创建空的texture
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * 以半透明方式叠加绘制影子图像
     */
    @Override
    public void onDrawFrame(int srcTexture, float[] texMatrix) {
        if (!isEnable) {
            return;
        }

        // A capture reads the frame already drawn into the viewport, so mGLViewPortLocation must
        // be set beforehand. An id of 0 means no texture has been created yet, so one is made
        // lazily.
        if (mShadowStatus == SHADOW_STATUS_REQUEST_FROM_LAST_FRAME) {
            if (mShadowTextureId == 0) {
                mShadowTextureId = mFullScreen2D.createTexture2DObject();
            }
            mShadowBitmap = saveOffscreenBitmapXY(mGLViewPortLocation.x, mGLViewPortLocation.y,
                    mGLViewPortLocation.width, mGLViewPortLocation.height);
            //2.绑定影子图像的texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mShadowTextureId);
            //3.bitmap绑定至该纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mShadowBitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mShadowStatus = SHADOW_STATUS_READY_TO_SHOW;

            // The path is cleared after one save, so each handle call writes at most one file.
            if (!StringUtils.isNull(mSaveShadowImagePath)) {
                save(mSaveShadowImagePath, mShadowBitmap);
                mSaveShadowImagePath = null;
            }

        } else if (mShadowStatus == SHADOW_STATUS_REQUEST_FROM_LAST_FILE
                && mShadowBitmap != null) {
            if (mShadowTextureId == 0) {
                mShadowTextureId = mFullScreen2D.createTexture2DObject();
            }
            //2.绑定影子图像的texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mShadowTextureId);
            //3.bitmap绑定至该纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mShadowBitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mShadowStatus = SHADOW_STATUS_READY_TO_SHOW;
        }

        // Runs on every frame once ready; with GL_ONE and GL_ONE_MINUS_SRC_ALPHA the 0.3 alpha
        // keeps about 70% of the frame underneath.
        if (mShadowStatus == SHADOW_STATUS_READY_TO_SHOW && mShadowBitmap != null) {
            GLES20.glViewport(mGLViewPortLocation.x, mGLViewPortLocation.y,
                    mGLViewPortLocation.width, mGLViewPortLocation.height);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            mFullScreen2D.setAlpha(0.3f);
            mFullScreen2D.drawFrame(mShadowTextureId, GlUtil.IDENTITY_MATRIX);
            // Alpha is restored because the FullFrameRect is shared through onSurfaceCreate, and
            // later draws with it expect full opacity.
            mFullScreen2D.setAlpha(1f);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Override
    public void setScaleAndTranslate(float scale, float translatedX, float translatedY,
            float rotation) {

    }

    @Override
    public void onGLLocation(GLViewPortLocation mGLViewPortLocation) {
        this.mGLViewPortLocation = mGLViewPortLocation;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * 截取下一帧作为影子图像，并保存至文件
     *
     * @param filename
     */
    public void handle(String filename) {
        // The path is written before the volatile status, so a draw that sees the request also
        // sees the path.
        mSaveShadowImagePath = filename;
        //调用的时候才进行处理
        mShadowStatus = SHADOW_STATUS_REQUEST_FROM_LAST_FRAME;
    }

    public void cancel() {
        // Clearing the bitmap stops drawing even if the status were still READY_TO_SHOW, since the
        // draw step needs a non-null bitmap.
        mShadowStatus = SHADOW_STATUS_NONE;
        mShadowBitmap = null;
    }

    /**
     * 保存bitmap至本地(注意：这里是异步保存)
     *
     * @param filename
     * @param bitmap
     */
    private static void save(final String filename, final Bitmap bitmap) {
        // An empty path, a missing bitmap or a recycled bitmap makes the save a no-op.
        if (StringUtils.isNull(filename) || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                // The values arrive as untyped varargs from execute, so their count and types are
                // checked again before the bitmap is written as a JPEG at quality 100.
                if (params == null || params.length != 2) {
                    return null;
                }
                if (!(params[0] instanceof String) || !(params[1] instanceof Bitmap)) {
                    return null;
                }
                BdFileHelper
                        .saveToFile((Bitmap) params[1], Bitmap.CompressFormat.JPEG, 100,
                                (String) params[0], false);
                return null;
            }
        }.execute(filename, bitmap);
    }
}
