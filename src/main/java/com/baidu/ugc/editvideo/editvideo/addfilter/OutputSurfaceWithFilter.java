/*
 * Renders each decoded video frame onto the output surface in one of two modes chosen at
 * construction. In overlay mode the source frame is drawn full size and a bitmap texture is
 * blended into a small corner viewport. Otherwise the frame goes through a lazily created
 * FilterVideoProcessor and is then drawn either plainly or through the magic effect active at the
 * frame's time. setup must run on the GL thread before drawImage, because it builds the
 * FullFrameRect both paths draw with; release frees it along with the filter processor.
 */
package com.baidu.ugc.editvideo.editvideo.addfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;

import com.baidu.ugc.MediaProcessorSdk;
import com.baidu.ugc.editvideo.editvideo.particle.ParticleEffect;
import com.baidu.ugc.editvideo.faceunity.gles.FullFrameRect;
import com.baidu.ugc.editvideo.faceunity.gles.GlUtil;
import com.baidu.ugc.editvideo.faceunity.gles.Texture2dProgram;
import com.baidu.ugc.editvideo.filter.FilterValue;
import com.baidu.ugc.editvideo.magicmusic.EffectUtil;
import com.baidu.ugc.editvideo.magicmusic.effect.BaseEffect;
import com.baidu.ugc.editvideo.magicmusic.opengl.GLEffectUtil;

import java.util.List;

//输出对象， 负责filter和显示
class OutputSurfaceWithFilter  extends BaseOutputSurface {
    private FullFrameRect frameRect;
    private boolean overlayMode = false;//是否为水印贴图模式
    private Bitmap textureBitmap;
    private FilterValue filterValue;
    private int textureId;
    private Context context;
    private FilterVideoProcessor filterProcessor;
    private boolean arMode = false;
    private List<BaseEffect> magicEffects;
    private List<ParticleEffect> particleEffects;

    public OutputSurfaceWithFilter(Context applicationContext, FilterValue filter, boolean mode, int width, int height) {
        this.overlayMode = mode;
        this.context = applicationContext;
        // A null filter leaves filterValue null, so drawImage never calls setFilter and draws the
        // processor output as is.
        if (filter != null) {
            this.filterValue = filter;
        }
        init(width, height);
    }

    public OutputSurfaceWithFilter(Context applicationContext, FilterValue filter, boolean mode, int width, int height,
                                   boolean identifyFaceMode, Handler handler) {
        this.overlayMode = mode;
        this.context = applicationContext;
        if (filter != null) {
            this.filterValue = filter;
        }
        init(width, height, identifyFaceMode, handler);

    }


    public void setMagicEffectList(List<BaseEffect> magicEffects) {
        this.magicEffects = magicEffects;
    }

    public void setParticleEffectList(List<ParticleEffect> particleEffects) {
        this.particleEffects = particleEffects;
    }

    @Override
    public void setup() {
        super.setup();
        arMode = MediaProcessorSdk.getInstance().isAr();
        frameRect = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        if (overlayMode) {
            if (textureBitmap != null) {
                // texImage2D uploads into whichever texture is currently bound, so it must follow
                // createTexture2DObject; without a bitmap textureId stays 0.
                textureId = frameRect.createTexture2DObject();
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // The null checks let release run more than once, and frameRect is nulled so a second call
        // skips it.
        if (frameRect != null) {
            frameRect.release(false);
            frameRect = null;
        }
        if (filterProcessor != null) {
            filterProcessor.release();
        }
    }

    /**
     * 绘制一帧图片
     */
    @Override
    public void drawImage(int timeUs) {
        super.drawImage(timeUs);
        // 会将纹理 绘制到渲染缓冲中去
        if (overlayMode) {
            sourceFrameRect.drawFrame(sourceTextureId, transformMatrix);
            // The watermark is scaled against a 375-unit short side: for a 750x1334 surface,
            // minSize is 750, giving a 136x76 box offset 32 pixels from the edges.
            int minSize = surfaceWidth < surfaceHeight ? surfaceWidth : surfaceHeight;
            int width = 68 * minSize / 375;
            int height = 38 * minSize / 375;
            int xBias = 16 * minSize / 375;
            int yBias = 16 * minSize / 375;
            // GL viewports start at the bottom-left, so y = 1334 - 76 - 32 = 1226 in the example
            // puts the box near the top-left corner.
            GLES20.glViewport(xBias, surfaceHeight - height - yBias, width, height);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE for the source factor assumes the watermark's colours are already multiplied
            // by its alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            frameRect.drawFrame(textureId, GlUtil.IDENTITY_MATRIX, true);
            GLES20.glDisable(GLES20.GL_BLEND);
            // Restores the full-surface viewport so later draws are not confined to the watermark
            // box.
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        } else {
            // Built on the first frame rather than in setup, using the surface size known by then;
            // input mode 0 is passed as is.
            if (filterProcessor == null) {
                filterProcessor = new FilterVideoProcessor();
                filterProcessor.setPreviewSize(surfaceWidth, surfaceHeight);
                filterProcessor.setInputTextureMode(0);
            }
            // Only filter type 2 loads a filter file, and this runs on every frame, not just once.
            if (filterValue != null && filterValue.getFilterType() == 2) {
                filterProcessor.setFilter(filterValue.getFilterPath());
                filterProcessor.onResume();
            }
            int tex = filterProcessor.onProcessFrame(sourceTextureId, transformMatrix);

            //得到当前时间的特效， 如果有特效取时间戳计算进行点又特效绘制， 否则走滤镜绘制
            BaseEffect magicEffect = EffectUtil.getEffectInList(timeUs, magicEffects);
            // With no effect at this time the filtered texture is drawn straight to the surface.
            if (magicEffect == null) {
                frameRect.drawFrame(tex, transformMatrix);
            }
            else {
                //计算跟随时间， 特效效果是通过textureCoord 和cubView进行顶点变换的
                float magicFollowProgress;
                // Progress loops within each effect period: startTime 1000, duration 500 and
                // timeUs 1700 give (700 % 500) / 500 = 0.4; a zero duration avoids dividing by
                // zero.
                if (magicEffect.duration != 0) {
                    magicFollowProgress = ((timeUs - magicEffect.startTime) % magicEffect.duration) / ((float) magicEffect.duration * 1.0f);
                } else {
                    magicFollowProgress = 0;
                }

                GLEffectUtil.applGLEffect(tex, GLEffectUtil.DEFAULT_GL_CUBE_BUFFER, GLEffectUtil.DEFAULT_GL_TEXTURE_BUFFER, transformMatrix, magicEffect, magicFollowProgress);
            }

        }
    }
}
