/*
 * Converts the input texture to grey, weighting red, green and blue by 0.3, 0.59 and 0.11, except
 * that pixels whose red, green and blue are all exactly 0 are copied unchanged. getInstance keeps
 * one instance per thread, and reset drops the calling thread's instance. The class also looks up
 * texelWidth and texelHeight uniform handles and sends fixed values to them in uploadUniforms.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.ugc.MyApplication;

public class WhiteBlackGLEffect extends BaseGLEffect {
    private int texelWidthLocation;
    private float texelWidth;
    private int texelHeightLocation;
    private float texelHeight;
    /**
     * Per-thread instance holder; volatile because getInstance reads it outside the lock.
     */
    private static volatile ThreadLocal<WhiteBlackGLEffect> threadInstance;

    /**
     * The holder is created once under the class lock. Each thread then builds its own instance on
     * its first call and gets the same one back on later calls.
     */
    public static WhiteBlackGLEffect getInstance() {
        if (threadInstance == null) {
            synchronized (WhiteBlackGLEffect.class) {
                if (threadInstance == null) {
                    threadInstance = new ThreadLocal<WhiteBlackGLEffect>();
                }
            }
        }

        if (threadInstance.get() == null) {
            threadInstance.set(new WhiteBlackGLEffect(MyApplication.getContext()));
        }
        return threadInstance.get();
    }

    /**
     * Only the calling thread's slot is cleared.
     */
    public static void reset() {
        if (threadInstance != null) {
            if (threadInstance.get() != null) {
                threadInstance.set(null);
            }
        }
    }

    @Override
    protected void initUniformLocations() {
        super.initUniformLocations();
        texelWidthLocation = GLES20.glGetUniformLocation(mProgram, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(mProgram, "texelHeight");
    }

    public void setTexelWidth(float texelWidth) {
        this.texelWidth = texelWidth;
    }

    public void setTexelHeight(float texelHeight) {
        this.texelHeight = texelHeight;
    }

    @Override
    protected void uploadUniforms() {
        GLES20.glUniform1f(texelWidthLocation, 0.0009259259f);
        GLES20.glUniform1f(texelHeightLocation, 0.00052083336f);
    }


    /**
     * The weights sum to 1.0, so white stays at 1.0. For (1.0, 0.5, 0.0), the grey value is 0.3 +
     * 0.295 = 0.595. Output alpha is forced to 1.0, while black pixels keep their own alpha.
     */
    public WhiteBlackGLEffect(Context context) {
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
                "}", "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "vec4 rgb2gray(in vec3 rgb)\n" +
                "{\n" +
                "    float c = 0.3 * rgb.r + 0.59 * rgb.g + 0.11* rgb.b;\n" +
                "    return vec4(c, c, c, 1.0);\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 inputColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    if (inputColor.r == 0.0 && inputColor.g == 0.0 && inputColor.b == 0.0) {\n" +
                "        gl_FragColor = inputColor;\n" +
                "    }  else {\n" +
                "        vec4 outColor = rgb2gray(inputColor.rgb);\n" +
                "        gl_FragColor = outColor;\n" +
                "    }\n" +
                "}");

    }
}
