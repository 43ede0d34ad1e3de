/*
 * Arranges the source into two columns and three rows, while input pixels that are pure black at
 * the unshifted coordinate are passed through untouched. getInstance keeps one instance per
 * thread, and reset clears the calling thread's instance.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;

import com.baidu.ugc.MyApplication;

public class SixFrameGLEffect extends BaseGLEffect {
	private static volatile ThreadLocal<SixFrameGLEffect> threadInstance;

	/**
	 * Creates the holder under the class lock once, then the calling thread's instance on first
	 * use; later calls return that same instance.
	 */
	public static SixFrameGLEffect getInstance() {
		if (threadInstance == null) {
			synchronized (SixFrameGLEffect.class) {
				if (threadInstance == null) {
					threadInstance = new ThreadLocal<SixFrameGLEffect>();
				}
			}
		}
		if (threadInstance.get() == null) {
			threadInstance.set(new SixFrameGLEffect(MyApplication.getContext()));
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
	 * With x 3 and y 2, ww is 2, ee is 3 and scaleTr is (0.5 - 0.3333) / 2 = 0.0833. Columns come
	 * from fract(x * 2), so x 0.75 samples 0.5. Each third of the height maps into about
	 * 0.25..0.9167 of the source: y 0.1 gives 0.2 + 0.25 = 0.45, y 0.5 gives 1.0 - 0.4167 =
	 * 0.5833, and y 0.8 gives 0.6 - 0.0833 = 0.5167. The black test compares r, g and b exactly
	 * and ignores alpha.
	 */
	public SixFrameGLEffect(Context context) {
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
						"        float x = 3.0;\n" +
						"        float y = 2.0;\n" +
						"        float ww = min(x, y);\n" +
						"        float ee = max(x, y);\n" +
						"        float xx = fract(textureCoordinate.x * ww);\n" +
						"        float yy = fract(textureCoordinate.y * ww);\n" +
						"        float scaleTr = ((1.0 / ww - 1.0 / ee) / 2.0);\n" +
						"\n" +
						"        if (textureCoordinate.y < 1.0 / ee) {\n" +
						"            yy = yy + ee * scaleTr;\n" +
						"        } else if (textureCoordinate.y < 2.0 / ee) {\n" +
						"            yy = (textureCoordinate.y / (1.0 / ww)) + scaleTr - 1.0 / ee - ((1.0 / ee) / 2.0);\n" +
						"        } else {\n" +
						"            yy = yy - scaleTr;\n" +
						"        }\n" +
						"\n" +
						"        vec2 newCoord = vec2(xx, yy);\n" +
						"        gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
						"    }\n" +
						"}");
	}
}
