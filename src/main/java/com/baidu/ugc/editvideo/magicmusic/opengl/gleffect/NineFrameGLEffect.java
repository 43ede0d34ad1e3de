/*
 * Tiles the input texture three by three: each texture coordinate is multiplied by 3.0 and wrapped
 * with fract, so each of the nine cells shows the full source. A lazily created ThreadLocal holds
 * one instance per thread; getInstance creates the instance on demand, and reset clears it for the
 * calling thread only.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;

import com.baidu.ugc.MyApplication;

public class NineFrameGLEffect extends BaseGLEffect {
    private static volatile ThreadLocal<NineFrameGLEffect> threadInstance;

    /**
     * The outer null check skips locking once the holder exists. The inner check under the class
     * lock stops two racing first callers from each installing a holder. The instance needs no
     * lock because only the current thread's slot is touched.
     */
    public static NineFrameGLEffect getInstance() {
        if (threadInstance == null) {
            synchronized (NineFrameGLEffect.class) {
                if (threadInstance == null) {
                    threadInstance = new ThreadLocal<NineFrameGLEffect>();
                }
            }
        }
        if (threadInstance.get() == null) {
            threadInstance.set(new NineFrameGLEffect(MyApplication.getContext()));
        }
        return threadInstance.get();
    }

    /**
     * Does nothing when no thread has called getInstance yet.
     */
    public static void reset() {
        if (threadInstance != null) {
            if (threadInstance.get() != null) {
                threadInstance.set(null);
            }
        }
    }

    /**
     * The percentage terms cancel, leaving a factor of 3.0: x 0.4 becomes 1.2 and samples 0.2, and
     * x 0.9 becomes 2.7 and samples 0.7.
     */
    public NineFrameGLEffect(Context context) {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "\n" +
                        "\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 textureTransform;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "\ttextureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                        "\tgl_Position = uMVPMatrix * position;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D s_texture;\n" +
                        "uniform float percentage;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_FragColor = texture2D(s_texture, vec2(fract(textureCoordinate.x * (3.0 - percentage + percentage)),\n" +
                        "        fract(textureCoordinate.y * (3.0 - percentage + percentage))));\n" +
                        "}");
    }
}
