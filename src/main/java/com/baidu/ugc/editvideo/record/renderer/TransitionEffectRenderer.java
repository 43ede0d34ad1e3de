/*
 * Composites the main video frame with frames from a second player stream to draw timed transition
 * effects on the GL thread. The second stream arrives through a SurfaceTexture that
 * onSurfaceCreate builds and hands to playerDataSource. Each frame, that stream is copied into an
 * offscreen snapshot texture, and drawTransition then mixes the snapshot with the incoming texture
 * according to the effect type. Effects are recorded against playback position: onStartMagicEffect
 * appends an effect with a zero-length span, onDrawFrame stretches its end while it stays current,
 * and onStopMagicEffect fixes its end and duration. Once no effect is current, onDrawFrame looks
 * up a recorded effect covering the position and replays it, and GL objects are released on pause
 * and destroy and rebuilt on the next surface creation.
 */
package com.baidu.ugc.editvideo.record.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.ugc.core.R;
import com.baidu.ugc.editvideo.editvideo.data.EffectData;
import com.baidu.ugc.editvideo.faceunity.gles.FullFrameRect;
import com.baidu.ugc.editvideo.faceunity.gles.Texture2dProgram;
import com.baidu.ugc.editvideo.listener.OnMagicEffectListener;
import com.baidu.ugc.editvideo.magicmusic.EffectType;
import com.baidu.ugc.editvideo.magicmusic.EffectUtil;
import com.baidu.ugc.editvideo.magicmusic.effect.BaseEffect;
import com.baidu.ugc.editvideo.player.IPlayer;
import com.baidu.ugc.editvideo.record.entity.GLViewPortLocation;
import com.baidu.ugc.editvideo.record.source.IDataSourceView;
import com.baidu.ugc.editvideo.record.source.IMediaDataSource;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.ResourceReader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TransitionEffectRenderer implements OnMagicEffectListener, IMediaRenderer,
        IDataSourceView.IPlayerDataSourceView {

    private IPlayer.OnPlayerInfoListener infoListener;
    private OnMagicEffectListener effectListener;
    /**
     * Supplies playback position and end state; onDrawFrame, onStartMagicEffect and
     * onStopMagicEffect all time effects by it.
     */
    private IMediaDataSource.IPlayerDataSource dataSource;
    private GLViewPortLocation viewPort;
    private FullFrameRect outputRect;
    private FullFrameRect inputRect;
    private FullFrameRect blurRect;
    private FullFrameRect slideRect;
    private SurfaceTexture surfaceTexture;

    /**
     * Effect being recorded now, or null. It is volatile because start and stop calls may come
     * from a thread other than the drawing one, and the draw path checks it again under the object
     * lock.
     */
    private volatile BaseEffect currentEffect;
    /**
     * Recorded effects with their time spans, held in a copy-on-write list so the draw loop can
     * append clones while other code reads it.
     */
    private List<BaseEffect> transitionEffects;

    /**
     * Scratch 4x4 matrix. Each frame it is filled from the SurfaceTexture and used to sample the
     * input texture in renderSnapshot, then reset to identity for drawing the snapshot texture.
     */
    private float[] transformMatrix;

    private int inputTexture;
    /**
     * Offscreen color texture holding this frame's copy of the second stream. Zero means not
     * allocated, which triggers lazy allocation at the current view size.
     */
    private int snapshotTexture;
    private int snapshotFramebuffer;
    /**
     * One-element array because glGenFramebuffers and glDeleteFramebuffers take arrays.
     */
    private int[] snapshotFramebufferIds = new int[1];
    /**
     * Offscreen target for the slide result of TRANSITION_TRAN_REPEAT before it is blurred; it
     * follows the same zero-means-unallocated rule as snapshotTexture.
     */
    private int repeatTexture;
    private int repeatFramebuffer;
    private int[] repeatFramebufferIds = new int[1];

    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;

    /**
     * Start of the effect being recorded, 100 ms before the press and never negative;
     * onStopMagicEffect resets it to 0.
     */
    private long startPositionMs;

    //小屏的高度
    private int smallScreenSize;

    /**
     * Sets the stream that receives lifecycle calls and the SurfaceTexture. Drawing and effect
     * recording do nothing while it is null.
     */
    public void setDataSource2(IMediaDataSource.IPlayerDataSource dataSource) {
        this.playerDataSource = dataSource;
    }

    private IMediaDataSource.IPlayerDataSource playerDataSource;

    /**
     * The source passed here supplies playback position, and the dimension resource sets the
     * small-window height for TRANSITION_BIG_SMALL_SCREEN.
     */
    public TransitionEffectRenderer(IMediaDataSource.IPlayerDataSource dataSource) {
        smallScreenSize = ResourceReader.getDimensionPixelOffset(R.dimen.ds360);
        this.dataSource = dataSource;
        transitionEffects = new CopyOnWriteArrayList<>();
        transformMatrix = new float[16];
    }

    public void setEffectListener(OnMagicEffectListener effectListener) {
        this.effectListener = effectListener;
    }

    public List<BaseEffect> getTransitionEffectList() {
        return transitionEffects;
    }

    /**
     * Replaces the list wholesale; onDrawFrame and onStartMagicEffect append to whatever list is
     * set here.
     */
    public void setTransitionEffectList(
            List<BaseEffect> transitionEffectList) {
        this.transitionEffects = transitionEffectList;
    }

    @Override
    public void onResume() {
        if (this.playerDataSource != null) {
            playerDataSource.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.playerDataSource != null) {
            playerDataSource.onPause();
        }
        // Frees this renderer's GL objects; onSurfaceCreate recreates them, so it has to run again
        // before the next draw.
        releaseGlResources();
    }

    @Override
    public void onDestroy() {
        if (this.playerDataSource != null) {
            playerDataSource.onDestroy();
        }
        releaseGlResources();
    }

    @Override
    public void setEnable(boolean enable) {

    }

    @Override
    public void setTextureMode(int mode) {

    }

    @Override
    public void setScaleAndTranslate(float scale, float posX, float posY, float rotation) {
    }

    /**
     * Releases the objects this renderer created here; inputRect and outputRect come from the
     * caller and are not touched.
     */
    private void releaseGlResources() {
        if (slideRect != null) {
            slideRect.release(false);
            slideRect = null;
        }
        if (blurRect != null) {
            blurRect.release(false);
            blurRect = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (inputTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
            inputTexture = 0;
        }
        deleteOffscreenBuffers();
    }

    /**
     * A nonzero texture id marks each offscreen texture and framebuffer pair as allocated.
     * Resetting it to zero makes the next draw reallocate at the current view size.
     */
    private void deleteOffscreenBuffers() {
        if (snapshotTexture != 0) {
            GLES20.glDeleteFramebuffers(1, snapshotFramebufferIds, 0);
            GLES20.glDeleteTextures(1, new int[]{snapshotTexture}, 0);
            snapshotTexture = 0;
        }
        if (repeatTexture != 0) {
            GLES20.glDeleteFramebuffers(1, repeatFramebufferIds, 0);
            GLES20.glDeleteTextures(1, new int[]{repeatTexture}, 0);
            repeatTexture = 0;
        }
    }

    @Override
    public void onSurfaceCreate(FullFrameRect inputRect, FullFrameRect outputRect) {
        this.inputRect = inputRect;
        this.outputRect = outputRect;

        this.slideRect = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_SLIDE));
        this.blurRect = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_X_BLUR));

        // The SurfaceTexture wraps a new texture from inputRect and is handed to the second
        // player. Without inputRect no second stream is set up.
        if (inputRect != null) {
            this.inputTexture = inputRect.createTextureObject();
            this.surfaceTexture = new SurfaceTexture(this.inputTexture);
            playerDataSource.onSurfaceTextureCreate(this.surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Offscreen textures are sized to the view, so a size change discards them for lazy
        // reallocation.
        deleteOffscreenBuffers();
    }

    @Override
    public void onDrawFrame(int textureId, float[] matrix) {
        if (dataSource == null || playerDataSource == null) {
            return;
        }
        try {
            // Latches the newest frame of the second stream and its transform before any effect
            // reads them.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            int currentPosition = (int) dataSource.getCurrentPosition();
            BaseEffect effect = currentEffect;
            // No effect is being recorded, so a stored effect whose span covers the position is
            // replayed, if one exists.
            if (effect == null) {
                //没有转场效果，直接绘制当前帧数据
                BaseEffect tmpBaseEffect = EffectUtil
                        .getEffectInList(currentPosition, transitionEffects);
                if (tmpBaseEffect == null) {
                    outputRect.drawFrame(textureId, matrix);
                } else {
                    drawTransition(textureId, matrix, currentPosition, tmpBaseEffect);
                }
            } else {
                //当前存在转场效果
                synchronized (this) {
                    // Takes the same lock as onStopMagicEffect, so these span updates and the
                    // stop's final endTime and duration cannot interleave.
                    if (currentEffect != effect) {
                        // Stopped meanwhile; draw it as it stands.
                    } else if (currentPosition >= effect.endTime) {
                        //当前生效的转场效果，当前系统时间>结束时间
                        effect.endTime = currentPosition;
                    } else if (currentPosition < effect.startTime) {
                        //当前生效的转场效果，当前系统时间<开始时间，需要新添加一个特效作为已完成的转场效果
                        BaseEffect baseEffect = (BaseEffect) effect
                                .clone();
                        // Seeking back before the recorded start leaves the old span as it is. A
                        // clone starting at the new position becomes the one being recorded: start
                        // 5000 and position 3000 give a new effect spanning 3000..3000 that grows
                        // from there.
                        baseEffect.startTime = currentPosition;
                        baseEffect.endTime = currentPosition;
                        transitionEffects.add(baseEffect);
                        currentEffect = baseEffect;
                        effect = baseEffect;
                    }
                }
                // Draws the effect after any span update or swap to the clone.
                drawTransition(textureId, matrix, currentPosition, effect);
            }
        } catch (Exception e) {
            BdLog.e(e);
        }
    }

    @Override
    public void onGLLocation(GLViewPortLocation location) {
        this.viewPort = location;
    }

    private void drawTransition(int textureId, float[] texMatrix, int currentPosition,
            BaseEffect baseEffect) {
        // Without a known video size neither the snapshot scale nor the small window can be
        // computed, so nothing is drawn.
        if (videoHeight == 0 && videoWidth == 0) {
            return;
        }
        // Has to run first: it fills snapshotTexture and leaves transformMatrix as identity, which
        // the branches below use when drawing the snapshot.
        renderSnapshot();
        float ratio;
        GLES20.glViewport(viewPort.x, viewPort.y, viewPort.width, viewPort.height);
        switch (baseEffect.effectType) {
            case TRANSITION_ALPHA_ONE:
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                // Elapsed fraction of the effect, capped at 1: start 1000, duration 500 and
                // position 1250 give 0.5. The snapshot is laid down first and the main frame is
                // blended over it with that alpha.
                ratio = (currentPosition - baseEffect.startTime) / (1.0f * baseEffect.duration);
                ratio = ratio > 1.0f ? 1.0f : ratio;
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                outputRect.drawFrame(snapshotTexture, transformMatrix);
                outputRect.setAlpha(ratio);
                outputRect.drawFrame(textureId, texMatrix);
                GLES20.glDisable(GLES20.GL_BLEND);
                outputRect.setAlpha(1.0f);
                break;
            case TRANSITION_ALPHA_TWO:
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // Uses the same fraction as above with the layers swapped: the main frame is below
                // and the snapshot is blended over it with the growing alpha.
                ratio = (currentPosition - baseEffect.startTime) / (1.0f * baseEffect.duration);
                ratio = ratio > 1.0f ? 1.0f : ratio;
                outputRect.drawFrame(textureId, texMatrix);
                outputRect.setAlpha(ratio);
                outputRect.drawFrame(snapshotTexture, transformMatrix);
                GLES20.glDisable(GLES20.GL_BLEND);
                outputRect.setAlpha(1.0f);
                break;
            case TRANSITION_ALPHA_REPEAT: {
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                //按周期往返变化的透明度
                ratio = ((currentPosition - baseEffect.startTime) % baseEffect.duration)
                        / (1.0f * baseEffect.duration);
                // The fraction within the current period is combined with the whole-period count
                // mod 2, which flips direction: progress climbs from 0 to 1 on even periods and
                // falls from 1 to 0 on odd ones. Elapsed 500 with duration 400 gives period 1,
                // fraction 0.25 and progress 0.75.
                float progress = Math.abs(
                        ((currentPosition - baseEffect.startTime) / baseEffect.duration) % 2
                                - ratio);
                outputRect.drawFrame(textureId, texMatrix);
                outputRect.setAlpha(progress);
                outputRect.drawFrame(snapshotTexture, transformMatrix);
                GLES20.glDisable(GLES20.GL_BLEND);
                outputRect.setAlpha(1.0f);
                break;
            }
            case TRANSITION_TRAN_LEFT:
            {
                //百分比为1-(已播放时长/duration)
                ratio = 1.0f - (currentPosition - baseEffect.startTime) / (1.0f * baseEffect.duration);
                // ratio runs from 1 down to 0. For the first 30% of the effect only the main frame
                // shows; after that the slide distance is (ratio/0.7)^4, clamped to 0..1. Halfway,
                // ratio 0.5 gives 0.714^4, about 0.26.
                float progress = ratio / 0.7f;
                if (ratio > 0.7) {
                    //默认绘制当前图片即可
                    outputRect.drawFrame(textureId, texMatrix);
                } else {
                    // A negative ratio past the end maps to distance 0.
                    progress = progress > 0.0f ? (float) Math.pow(progress, 4) : 0.0f;
                    progress = progress > 1.0f ? 1.0f : progress;
                    slideRect.setDistance(progress);
                    slideRect.drawFrame(textureId, texMatrix, snapshotTexture, transformMatrix);
                }
            }
            break;
            case TRANSITION_TRAN_REPEAT: {
                //按周期往返变化的推入距离，结果先绘制到离屏纹理再做模糊
                ratio = (currentPosition - baseEffect.startTime) % baseEffect.duration
                        / (1.0f * baseEffect.duration);
                // Same back-and-forth progress as TRANSITION_ALPHA_REPEAT.
                float progress = Math.abs(
                        ((currentPosition - baseEffect.startTime) / baseEffect.duration) % 2
                                - ratio);
                // Lazily allocates an empty RGBA texture of view size plus a framebuffer for it.
                if (this.repeatTexture == 0) {
                    this.repeatTexture = outputRect.createTexture2DObject();
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth,
                            viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    GLES20.glGenFramebuffers(1, repeatFramebufferIds, 0);
                    this.repeatFramebuffer = repeatFramebufferIds[0];
                }
                // Attaching on each frame keeps the framebuffer pointing at the current texture.
                // The slide is then drawn into it over a transparent clear.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.repeatFramebuffer);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, this.repeatTexture, 0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                slideRect.setDistance(progress);
                slideRect.drawFrame(textureId, texMatrix, snapshotTexture, transformMatrix);
                // The offscreen result is drawn with an identity matrix for the blur pass into the
                // default framebuffer.
                Matrix.setIdentityM(transformMatrix, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                blurRect.setDistance(progress);
                blurRect.drawFrame(repeatTexture, transformMatrix);
            }
            break;
            case TRANSITION_TRAN_RIGHT:
            {
                //百分比为(已播放时长/duration)
                ratio = (currentPosition - baseEffect.startTime) / (1.0f * baseEffect.duration);
                float progress = ratio / 0.7f;
                // Mirror of TRANSITION_TRAN_LEFT: the first 30% shows only the snapshot, then the
                // distance is (ratio/0.7)^4 clamped at 1, so from 70% on the slide is complete. At
                // ratio 0.5 the distance is about 0.26.
                if (ratio < 0.3) {
                    outputRect.drawFrame(snapshotTexture, transformMatrix);
                } else {
                    progress = progress > 0.0f ? (float) Math.pow(progress, 4) : 0.0f;
                    progress = progress > 1.0f ? 1.0f : progress;
                    slideRect.setDistance(progress);
                    slideRect.drawFrame(textureId, texMatrix, snapshotTexture, transformMatrix);
                }
            }
            break;
            case TRANSITION_ONE:
                outputRect.drawFrame(textureId, texMatrix);
                break;
            case TRANSITION_TWO:
                outputRect.drawFrame(snapshotTexture, transformMatrix);
                break;
            case TRANSITION_BOTH_SCREEN: {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                // Works out to half the view height. A 720x1280 view gives height 640, so both
                // halves are 360x640 starting at y 320, with the main frame on the left and the
                // snapshot on the right. These viewports replace the one set from onGLLocation.
                int height = (int) (viewHeight * 1.0f / viewWidth * viewWidth / 2);
                GLES20.glViewport(0, (viewHeight - height) / 2, viewWidth / 2, height);
                outputRect.drawFrame(textureId, texMatrix);
                GLES20.glViewport(viewWidth / 2, (viewHeight - height) / 2, viewWidth / 2, height);
                outputRect.drawFrame(snapshotTexture, transformMatrix);
            }
            break;
            case TRANSITION_BIG_SMALL_SCREEN: {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                //先画全屏大画面
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                outputRect.drawFrame(textureId, texMatrix);
                //小屏的高固定，按视频宽高比计算宽度
                int height = smallScreenSize;
                // Width keeps the video's aspect at the fixed height: a 720x1280 video with a 360
                // px height gives a 202 px wide window. GL's origin is bottom-left, so y =
                // viewHeight - height puts the window in the top-left corner.
                float tmp = smallScreenSize * 1.0f / videoHeight;
                int width = (int) (videoWidth * tmp);
                GLES20.glViewport(0, viewHeight - height, width, height);
                outputRect.drawFrame(snapshotTexture, transformMatrix);
            }
            break;
            case TRANSITION_SHADOW:
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // Fixed 70/30 mix of main frame and snapshot over white, with no dependence on
                // time.
                outputRect.setAlpha(0.7f);
                outputRect.drawFrame(textureId, texMatrix);
                outputRect.setAlpha(0.3f);
                outputRect.drawFrame(snapshotTexture, transformMatrix);
                GLES20.glDisable(GLES20.GL_BLEND);
                outputRect.setAlpha(1.0f);
                break;
            default:
                // Effect types without a case here show only the main frame.
                outputRect.drawFrame(textureId, texMatrix);
                break;
        }
    }

    /**
     * Copies the current frame of the second stream into snapshotTexture, scaled against the
     * view's aspect.
     */
    private void renderSnapshot() {
        if (videoHeight == 0 && videoWidth == 0) {
            return;
        }
        if (this.snapshotTexture == 0) {
            this.snapshotTexture = outputRect.createTexture2DObject();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth, viewHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glGenFramebuffers(1, snapshotFramebufferIds, 0);
            this.snapshotFramebuffer = snapshotFramebufferIds[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.snapshotFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, this.snapshotTexture, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        float scaleX = 1.0f, scaleY = 1.0f;
        // Scale factors compare video aspect with view aspect. Landscape video, and portrait video
        // narrower than 9:16, scale horizontally; other portrait video scales vertically. A
        // 1280x720 video in a 720x1280 view gives scaleX = 720*720 / (1280*1280), about 0.32.
        if (videoWidth > videoHeight) {
            scaleX = videoHeight * viewWidth * 1.0f / (videoWidth * viewHeight);
        } else {
            float value = videoWidth * 1.0f / videoHeight;
            if (value < 9.0f / 16.0f) {
                //横向黑边
                scaleX = (videoHeight * viewWidth) * 1.0f / (videoWidth * viewHeight);
            } else {
                scaleY = videoWidth * viewHeight * 1.0f / (videoHeight * viewWidth);
            }
        }
        // Alpha and scale are set on inputRect for this draw and the scale is restored afterwards,
        // so later draws through the same rect see scale 1. transformMatrix becomes identity once
        // the SurfaceTexture transform has been applied.
        inputRect.setAlpha(1.0f);
        inputRect.setScale(scaleX, scaleY);
        inputRect.drawFrame(inputTexture, transformMatrix);
        Matrix.setIdentityM(transformMatrix, 0);
        inputRect.setScale(1.0f, 1.0f);
        // Returns to the default framebuffer for the on-screen composition.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onStartMagicEffect(BaseEffect startEffect, EffectData effectData) {
        if (startEffect == null || dataSource == null || playerDataSource == null) {
            return;
        }
        // Effects are not started once playback has ended.
        if (dataSource.isEnd()) {
            return;
        }
        // The span starts 100 ms before the current position, clamped at 0: position 2500 gives
        // 2400 and position 60 gives 0. It begins with zero length, and onDrawFrame extends
        // endTime as playback advances.
        long currentPositionMs = dataSource.getCurrentPosition() - 100;
        startPositionMs = currentPositionMs < 0 ? 0 : currentPositionMs;
        currentEffect = startEffect;
        currentEffect.startTime = (int) startPositionMs;
        currentEffect.endTime = currentEffect.startTime;
        transitionEffects.add(currentEffect);
        if (effectListener != null) {
            // Forwards the start after recording, so the listener sees the effect with its start
            // time set.
            effectListener.onStartMagicEffect(startEffect, effectData);
        }
    }

    @Override
    public void onStopMagicEffect(EffectType effectType, EffectData effectData) {
        synchronized (this) {
            if (currentEffect == null || dataSource == null || playerDataSource == null) {
                return;
            }
            // Extends the end to the current position in case no frame has been drawn since the
            // last extension.
            if (currentEffect.endTime < dataSource.getCurrentPosition()) {
                currentEffect.endTime = (int) dataSource.getCurrentPosition();
            }
            if (currentEffect.duration > (currentEffect.endTime - currentEffect.startTime)) {
                //以防万一，超过结束时间按结束时间来
                currentEffect.duration = currentEffect.endTime - currentEffect.startTime;
            }
            // Clearing currentEffect ends recording; later frames replay the effect through the
            // list lookup in onDrawFrame.
            startPositionMs = 0;
            currentEffect = null;
        }
        // The listener is called outside the lock, after the span has been finalized.
        if (effectListener != null) {
            effectListener.onStopMagicEffect(effectType, effectData);
        }
    }

    @Override
    public void onClickEffect(EffectType effectType, EffectData effectData) {
        if (effectListener != null) {
            effectListener.onClickEffect(effectType, effectData);
        }
    }

    @Override
    public void onPrepared(IPlayer mp) {
        //静音播放
        mp.setVolume(0, 0);
    }

    @Override
    public void onCompletion(IPlayer mp) {

    }

    @Override
    public void onError(IPlayer mp, int what, int extra, Exception e) {

    }

    @Override
    public void onPlayStateListener(IPlayer mp, int playState) {

    }

    /**
     * The video size drives snapshot scaling and the small window; until it is reported,
     * drawTransition draws nothing.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /**
     * Player info events are forwarded unchanged to the listener set by setOnInfoListener.
     */
    @Override
    public void onInfo(IPlayer player, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(player, what, extra);
        }
    }

    public void setOnInfoListener(IPlayer.OnPlayerInfoListener infoListener) {
        this.infoListener = infoListener;
    }
}
