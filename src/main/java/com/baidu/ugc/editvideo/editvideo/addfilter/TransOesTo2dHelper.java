/*
 * Copies an external OES texture into an ordinary 2D RGBA texture by drawing it into an offscreen
 * framebuffer, so later stages can sample it with a TEXTURE_2D program. Both draw programs, the
 * target texture and the framebuffer are created lazily on the first trans call and reused after
 * that. release deletes them, so the next trans rebuilds them. Every call needs a current GL
 * context on the calling thread.
 */
package com.baidu.ugc.editvideo.editvideo.addfilter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.ugc.editvideo.faceunity.gles.FullFrameRect;
import com.baidu.ugc.editvideo.faceunity.gles.Texture2dProgram;
import com.baidu.ugc.utils.BdLog;

public class TransOesTo2dHelper {
    private FullFrameRect oesFrameRect;
    private int textureId;
    private int[] framebufferIds = new int[1];
    private int framebufferId;
    private FullFrameRect frameRect2d;

    /**
     * 返回转换后的纹理id
     */
    public int trans(int oesTextureId, float[] texMatrix, int width, int height) {
        try {
            if (oesFrameRect == null) {
                oesFrameRect = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            }
            if (frameRect2d == null) {
                frameRect2d = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
            }
            // The target texture is sized once, with the width and height of the first call; later
            // calls only change the viewport, not the storage.
            if (textureId == 0) {
                textureId = frameRect2d.createTexture2DObject();
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                // Unbinding leaves no 2D texture bound when the helper returns.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                GLES20.glGenFramebuffers(1, framebufferIds, 0);
                framebufferId = framebufferIds[0];
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            // The texture is attached on every call, so the framebuffer always targets the current
            // textureId, including after a release and rebuild.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureId, 0);
            GLES20.glClearColor(0, 0, 0, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);
            oesFrameRect.setScale(1, 1);
            oesFrameRect.setAlpha(1);
            oesFrameRect.drawFrame(oesTextureId, texMatrix);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The caller's array is overwritten with identity, because the OES transform is now
            // baked into the 2D texture and must not be applied again.
            Matrix.setIdentityM(texMatrix, 0);
        } catch (Exception e) {
            // release zeroes textureId, so a failed call returns 0 rather than a half-built
            // texture.
            release();
            BdLog.e(e);
        }
        return textureId;
    }

    public void release() {
        if (oesFrameRect != null) {
            oesFrameRect.release(false);
            oesFrameRect = null;
        }
        if (frameRect2d != null) {
            frameRect2d.release(false);
            frameRect2d = null;
        }
        // The framebuffer is made together with the texture, so it is deleted only when a texture
        // exists.
        if (textureId != 0) {
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
