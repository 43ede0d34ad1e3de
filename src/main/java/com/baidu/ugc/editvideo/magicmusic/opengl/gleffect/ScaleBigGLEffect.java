/*
 * Zooms into the centre of the input texture: the fragment shader scales each texture coordinate
 * by 1 - percentage and adds percentage / 2, so a larger percentage samples a smaller central
 * region. The class adds only the shader source and the per-thread instance handling of
 * getInstance and reset, and it inherits the rest from BaseScaleGLEffect.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;

import com.baidu.ugc.MyApplication;

public class ScaleBigGLEffect extends BaseScaleGLEffect {
    /**
     * One instance per thread, created lazily in getInstance; volatile for the double-checked
     * creation of the holder.
     */
    private static volatile ThreadLocal<ScaleBigGLEffect> threadInstance;

    public static ScaleBigGLEffect getInstance() {
        if (threadInstance == null) {
            synchronized (ScaleBigGLEffect.class) {
                if (threadInstance == null) {
                    threadInstance = new ThreadLocal<ScaleBigGLEffect>();
                }
            }
        }
        if (threadInstance.get() == null) {
            threadInstance.set(new ScaleBigGLEffect(MyApplication.getContext()));
        }
        return threadInstance.get();
    }

    /**
     * Clears only the calling thread's instance; other threads keep theirs.
     */
    public static void reset() {
        if (threadInstance != null) {
            if (threadInstance.get() != null) {
                threadInstance.set(null);
            }
        }
    }

    /**
     * With percentage 0, coordinates are unchanged. With 0.5, the range 0..1 maps to 0.25..0.75,
     * doubling the image around its centre. With 1, every pixel samples (0.5, 0.5), giving one
     * flat colour.
     */
    public ScaleBigGLEffect(Context context) {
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
                        "    vec2 vector;\n" +
                        "    float offset = percentage/2.0;\n" +
                        "    vector[0]=textureCoordinate.x*(1.0-percentage)+offset;\n" +
                        "    vector[1]=textureCoordinate.y*(1.0-percentage)+offset;\n" +
                        "    gl_FragColor = texture2D( s_texture, vector);\n" +
                        "}");
    }
}
