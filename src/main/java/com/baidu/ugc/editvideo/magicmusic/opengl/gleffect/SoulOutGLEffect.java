/*
 * Blends the input texture with a zoomed-in copy of itself, and a percentage given to each draw
 * controls both the copy's weight and its zoom. draw divides that percentage by 100 and stores it.
 * uploadUniforms sends the stored fraction to the uniform whose handle initUniformLocations looked
 * up. getInstance and reset keep and clear one instance per calling thread.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.ugc.MyApplication;

import java.nio.FloatBuffer;

public class SoulOutGLEffect extends BaseGLEffect {
    /**
     * Handle of the percentage uniform, filled by initUniformLocations before uploadUniforms uses
     * it.
     */
    private int percentageLocation;
    private static volatile ThreadLocal<SoulOutGLEffect> threadInstance;
    /**
     * Fraction stored by draw (40 becomes 0.4); it is 0 before the first draw.
     */
    private float percentage;

    public static SoulOutGLEffect getInstance() {
        if (threadInstance == null) {
            synchronized (SoulOutGLEffect.class) {
                if (threadInstance == null) {
                    threadInstance = new ThreadLocal<SoulOutGLEffect>();
                }
            }
        }
        if (threadInstance.get() == null) {
            threadInstance.set(new SoulOutGLEffect(MyApplication.getContext()));
        }
        return threadInstance.get();
    }

    public static void reset() {
        if (threadInstance != null) {
            if (threadInstance.get() != null) {
                threadInstance.set(null);
            }
        }
    }

    /**
     * alpha is 0.3 * (1 - percentage), and the copy samples coordinate * (1 - percentage) +
     * percentage / 2. At 0.5, alpha is 0.15 and the copy maps 0..1 to 0.25..0.75, so the output is
     * 85% original and 15% a twice-enlarged copy. At 0 the copy equals the original, and at 1
     * alpha is 0, so both ends show the plain input.
     */
    public SoulOutGLEffect(Context context) {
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
                        "    float alpha = 0.3 * (1.0 - percentage);\n" +
                        "    float divider = 1.0 - percentage;\n" +
                        "    float offset = percentage / 2.0;\n" +
                        "\n" +
                        "    vec2 scaleVector;\n" +
                        "    scaleVector[0]=textureCoordinate.x * divider +offset;\n" +
                        "    scaleVector[1]=textureCoordinate.y * divider +offset;\n" +
                        "\n" +
                        "    gl_FragColor = texture2D( s_texture, textureCoordinate)*(1.0 - alpha)+ texture2D( s_texture, scaleVector)*alpha;\n" +
                        "}");
    }

    @Override
    protected void initUniformLocations() {
        // Super runs first so that the base handles are set before this lookup, which needs
        // mProgram linked.
        super.initUniformLocations();
        percentageLocation = GLES20.glGetUniformLocation(mProgram, "percentage");
    }

    /**
     * Callers pass a 0..100 value, so 50 gives 0.5. The value is not clamped: 150 gives 1.5, which
     * makes alpha -0.15 in the shader.
     */
    public int draw(int textureId, FloatBuffer vertices, FloatBuffer textures, float[] textureTransform, float percentage) {
        this.percentage = ((float) percentage) / 100;
        return super.draw(textureId, vertices, textures, textureTransform);
    }

    @Override
    protected void uploadUniforms() {
        GLES20.glUniform1f(percentageLocation, percentage);
    }
}
