/*
 * Shifts the input texture along its x coordinate by the distance uniform and wraps samples that
 * would fall below 0 back in from the far side, while y stays the same. The class adds only the
 * shader and the per-thread instances from getInstance and reset, and it inherits the rest from
 * BaseTranslationGLEffect.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;

import com.baidu.ugc.MyApplication;

public class TranslationVerticalGLEffect extends BaseTranslationGLEffect {
    private static volatile ThreadLocal<TranslationVerticalGLEffect> threadInstance;

    /**
     * Checks the holder without the lock first and again under it, so only one ThreadLocal is
     * installed. It then creates this thread's instance with the application context if the thread
     * has none.
     */
    public static TranslationVerticalGLEffect getInstance() {
        if (threadInstance == null) {
            synchronized (TranslationVerticalGLEffect.class) {
                if (threadInstance == null) {
                    threadInstance = new ThreadLocal<TranslationVerticalGLEffect>();
                }
            }
        }
        if (threadInstance.get() == null) {
            threadInstance.set(new TranslationVerticalGLEffect(MyApplication.getContext()));
        }
        return threadInstance.get();
    }

    /**
     * Does nothing if getInstance has never run; otherwise only this thread's instance is dropped.
     */
    public static void reset() {
        if (threadInstance != null) {
            if (threadInstance.get() != null) {
                threadInstance.set(null);
            }
        }
    }

    /**
     * The output at x shows the source at x - distance, modulo 1. With distance 0.3, x 0.2 samples
     * 0.2 + 0.7 = 0.9 and x 0.7 samples 0.4; a distance of 0 leaves the image unchanged.
     */
    public TranslationVerticalGLEffect(Context context) {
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
                        "uniform float distance;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec2 vector;\n" +
                        "    if(textureCoordinate.x<distance)\n" +
                        "    {\n" +
                        "        vector[0]=textureCoordinate.x+(1.0-distance);\n" +
                        "    }\n" +
                        "    else\n" +
                        "    {\n" +
                        "        vector[0]=textureCoordinate.x-distance;\n" +
                        "    }\n" +
                        "    vector[1]=textureCoordinate.y;\n" +
                        "    gl_FragColor = texture2D( s_texture, vector );\n" +
                        "}");
    }
}
