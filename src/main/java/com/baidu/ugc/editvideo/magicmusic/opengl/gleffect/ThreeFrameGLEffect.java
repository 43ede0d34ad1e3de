/*
 * Each of three bands along y repeats the middle third of the source's height, and x is left
 * unchanged. Input pixels that are pure black at the unshifted coordinate are passed through as
 * they are. getInstance keeps one instance per thread, and reset clears the calling thread's
 * instance.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;

import com.baidu.ugc.MyApplication;

/**
 * 三分屏
 */
public class ThreeFrameGLEffect extends BaseGLEffect {
	private static volatile ThreadLocal<ThreeFrameGLEffect> threadInstance;

	/**
	 * Double-checked creation of the shared holder, then lazy creation of this thread's instance
	 * with the application context.
	 */
	public static ThreeFrameGLEffect getInstance() {
		if (threadInstance == null) {
			synchronized (ThreeFrameGLEffect.class) {
				if (threadInstance == null) {
					threadInstance = new ThreadLocal<ThreeFrameGLEffect>();
				}
			}
		}
		if (threadInstance.get() == null) {
			threadInstance.set(new ThreeFrameGLEffect(MyApplication.getContext()));
		}
		return threadInstance.get();
	}

	/**
	 * Has no effect on other threads or when getInstance has never run.
	 */
	public static void reset() {
		if (threadInstance != null) {
			if (threadInstance.get() != null) {
				threadInstance.set(null);
			}
		}
	}

	/**
	 * With y 3, mod(3, 2) is 1, so zz is 1 and yy = y + 1/3 - floor(3y) / 3, which maps every band
	 * into 1/3..2/3. For example, y 0.1 samples 0.4333, and y 0.9 samples 0.9 + 0.3333 - 0.6667 =
	 * 0.5667.
	 */
	public ThreeFrameGLEffect(Context context) {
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
				"precision highp float;\n" +
						"varying highp vec2 textureCoordinate;\n" +
						"uniform sampler2D inputImageTexture;\n" +
						"\n" +
						"void main()\n" +
						"{\n" +
						"    vec4 inputColor = texture2D(inputImageTexture, textureCoordinate);\n" +
						"    if (inputColor.r == 0.0 && inputColor.g == 0.0 && inputColor.b == 0.0) {\n" +
						"        gl_FragColor = inputColor;\n" +
						"    } else {\n" +
						"        vec2 newCoord;\n" +
						"        float zz;\n" +
						"\n" +
						"        float x = 1.0;\n" +
						"        float y = 3.0;\n" +
						"\n" +
						"        if (mod(max(x, y), 2.0) == 0.0) {\n" +
						"            zz = 2.0;\n" +
						"        } else {\n" +
						"            zz = 1.0;\n" +
						"        }\n" +
						"\n" +
						"        float yy = textureCoordinate.y + 1.0 / (y * zz) - (floor(textureCoordinate.y / (1.0 / y)) * (1.0 / y));\n" +
						"        float xx = textureCoordinate.x;\n" +
						"        newCoord = vec2(xx, yy);\n" +
						"        gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
						"    }\n" +
						"}\n");
	}
}
