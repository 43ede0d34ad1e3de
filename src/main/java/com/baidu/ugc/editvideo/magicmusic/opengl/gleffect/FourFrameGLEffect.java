/*
 * Shows the input texture as a repeating two-by-two grid: the fragment shader doubles each texture
 * coordinate and keeps only its fractional part, so each quarter of the output samples the whole
 * source. getInstance hands each thread its own instance, and reset drops only the calling
 * thread's instance so that its next getInstance builds a new one.
 */
package com.baidu.ugc.editvideo.magicmusic.opengl.gleffect;

import android.content.Context;

import com.baidu.ugc.MyApplication;

public class FourFrameGLEffect extends BaseGLEffect {
	/**
	 * Volatile so that a thread skipping the lock in getInstance still sees a fully built
	 * ThreadLocal; it stays null until the first getInstance call.
	 */
	private static volatile ThreadLocal<FourFrameGLEffect> threadInstance;

	public static FourFrameGLEffect getInstance() {
		if (threadInstance == null) {
			synchronized (FourFrameGLEffect.class) {
				if (threadInstance == null) {
					threadInstance = new ThreadLocal<FourFrameGLEffect>();
				}
			}
		}
		if (threadInstance.get() == null) {
			threadInstance.set(new FourFrameGLEffect(MyApplication.getContext()));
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
	 * The percentage terms cancel, leaving a factor of 2.0 up to float rounding: x 0.75 becomes
	 * 1.5, and fract samples 0.5.
	 */
	public FourFrameGLEffect(Context context) {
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
						"varying vec2 textureCoordinate;\n"                        +
						"uniform sampler2D s_texture;\n"                           +
						"uniform float percentage;\n"                              +
						"void main()\n"                                            +
						"{\n"                                                      +
						"    gl_FragColor = texture2D(s_texture, vec2(fract(textureCoordinate.x * (2.0 - percentage + percentage)),\n" +
						"        fract(textureCoordinate.y * (2.0 - percentage + percentage))));\n"+
						"}");
	}
}
