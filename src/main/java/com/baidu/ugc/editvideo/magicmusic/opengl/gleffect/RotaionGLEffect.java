/*
 * Rotates the input texture by an angle in degrees that is given to each draw call, and pulls
 * samples toward the centre by a factor that depends on that angle. The five-argument draw stores
 * the angle in a field and hands off to the base draw. initUniformLocations finds the degree
 * uniform in the linked program, and uploadUniforms sends the stored angle to it. getInstance
 * keeps one instance per thread, and reset discards the calling thread's instance.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.ugc.MyApplication;

import java.nio.FloatBuffer;

public class RotaionGLEffect extends BaseGLEffect {
    /**
     * Handle of the degree uniform, set only by initUniformLocations, so that lookup has to happen
     * before uploadUniforms can reach the shader.
     */
    private int degreeLocation;
    private static volatile ThreadLocal<RotaionGLEffect> threadInstance;
    /**
     * Angle in degrees from the latest five-argument draw. It is 0 until then, which gives no
     * rotation but still the 0.75 zoom traced at the constructor.
     */
    private float degree;

    /**
     * Creates the shared holder once under the class lock, then this thread's instance on its
     * first call.
     */
    public static RotaionGLEffect getInstance() {
        if (threadInstance == null) {
            synchronized (RotaionGLEffect.class) {
                if (threadInstance == null) {
                    threadInstance = new ThreadLocal<RotaionGLEffect>();
                }
            }
        }
        if (threadInstance.get() == null) {
            threadInstance.set(new RotaionGLEffect(MyApplication.getContext()));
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
     * The shader works around the centre (0.5, 0.5), stretching x by hw before rotating and
     * dividing it out afterwards. scaleX and scaleY are the same expression, so divider equals
     * min(hw, 1) / scaleX. At 0 degrees, divider is 1 / 1.3333 = 0.75 and scaleOffset is 0.125, so
     * the corner (1, 1) samples (0.875, 0.875). At 90 degrees, scaleX is 1, divider is 1 and no
     * zoom is applied.
     */
    public RotaionGLEffect(Context context) {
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
                        "uniform float degree;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    const float PI = 3.1415926;\n" +
                        "    float theta = degree * PI / 180.0;\n" +
                        "    float cosDegree = cos(theta);\n" +
                        "    float sinDegree = sin(theta);\n" +
                        "    float hw = 1.3333;\n" +
                        "\n" +
                        "    float scaleX =  hw * abs(cosDegree) + abs(sinDegree);\n" +
                        "    float scaleY =  abs(sinDegree) + hw * abs(cosDegree);\n" +
                        "    float divider = min(hw / scaleX, 1.0/scaleY);\n" +
                        "\n" +
                        "    float scaleOffset = (1.0 - divider)/2.0;\n" +
                        "\n" +
                        "    float coordinateX = textureCoordinate.x - 0.5;\n" +
                        "    float coordinateY = textureCoordinate.y - 0.5;\n" +
                        "\n" +
                        "    float originCoordinateX = coordinateX * hw * cosDegree + coordinateY * sinDegree;\n" +
                        "    float originCoordinateY = coordinateY * cosDegree - coordinateX*hw * sinDegree;\n" +
                        "\n" +
                        "    float originX = (originCoordinateX / hw + 0.5) ;\n" +
                        "    float originY = (originCoordinateY + 0.5);\n" +
                        "\n" +
                        "    // to scale\n" +
                        "    originX = originX * divider + scaleOffset;\n" +
                        "    originY = originY * divider + scaleOffset;\n" +
                        "\n" +
                        "\n" +
                        "    vec2 vector;\n" +
                        "    vector[0] = originX;\n" +
                        "    vector[1] = originY;\n" +
                        "\n" +
                        "    gl_FragColor = texture2D( s_texture, vector);\n" +
                        "}");
    }

    @Override
    protected void initUniformLocations() {
        super.initUniformLocations();
        degreeLocation = GLES20.glGetUniformLocation(mProgram, "degree");
    }

    /**
     * Stores the angle rather than uploading it here, leaving uploadUniforms to send it; the
     * result is whatever the base draw returns.
     */
    public int draw(int textureId, FloatBuffer vertices, FloatBuffer textures, float[] textureTransform, float degree) {
        this.degree = degree;
        return super.draw(textureId, vertices, textures, textureTransform);
    }

    @Override
    protected void uploadUniforms() {
        GLES20.glUniform1f(degreeLocation, degree);
    }
}
