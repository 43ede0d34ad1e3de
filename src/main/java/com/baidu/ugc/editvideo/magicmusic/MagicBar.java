/*
 * Draws a horizontal timeline strip that marks where video effects occur, placing each effect's
 * start and end times along the view width in proportion to the video length. A caller supplies
 * the effect data, the base type and the video length through the three setters, and onDraw then
 * picks one drawing routine by the base type. onDraw does nothing until effect data is set. Magic
 * and transition effects become solid colored bars, and a reverse time effect becomes one bar.
 * Particle effects are tiled with a small per-type texture that is loaded lazily and cached. When
 * the time effect is a reverse, positions of magic, transition and particle effects are mirrored
 * across the strip.
 */
package com.baidu.ugc.editvideo.magicmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.editvideo.particle.ParticleEffect;
import com.baidu.ugc.editvideo.editvideo.particle.PositionContainer;
import com.baidu.ugc.editvideo.magicmusic.effect.BaseEffect;
import com.baidu.ugc.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagicBar extends View {

    /**
     * Edge length in pixels of the square texture each particle type is scaled to; init sets it to
     * 48.
     */
    private int mOneImgWidth = 0;
    /**
     * Cache of scaled textures keyed by effect type, filled on first use by getBitmapByEffectType
     * and kept for the life of the view.
     */
    private Map<EffectType, Bitmap> mBitmapMap = new HashMap<>();
    /**
     * Drawable resource ids for the particle types; getBitmapByEffectType can only build textures
     * for the types put here.
     */
    private Map<EffectType, Integer> mResMap = new HashMap<>();

    private Paint mEffectPaint;
    private VideoEffectData mEffectData;
    /**
     * Selects the routine in onDraw: 1 is magic, 2 is time, 3 is particle and 4 is transition; any
     * other value, including the default 0, draws nothing.
     */
    private int mBaseType;
    /**
     * Video duration in the same unit as effect start and end times. It divides every
     * time-to-pixel mapping, so a value of zero or below makes each draw routine return early.
     */
    private int mVideoLength;

    public MagicBar(Context context) {
        super(context);
        init();
    }

    public MagicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors, so every instance has its paint and resource table ready
     * before the first draw.
     */
    private void init() {
        mEffectPaint = new Paint();
        mEffectPaint.setStyle(Paint.Style.FILL);
        mResMap.put(EffectType.PARTICLE_HEART, R.drawable.tex_line_1_love);
        mResMap.put(EffectType.PARTICLE_SNOW, R.drawable.tex_line_2_snow);
        mResMap.put(EffectType.PARTICLE_SAKULA, R.drawable.tex_line_3_sakula);
        mResMap.put(EffectType.PARTICLE_BANANA, R.drawable.tex_line_4_banana);
        mResMap.put(EffectType.PARTICLE_SNOWFLAKE, R.drawable.tex_line_5_snows);
        mResMap.put(EffectType.PARTICLE_BOMB, R.drawable.tex_line_6_bomb);
        mResMap.put(EffectType.PARTICLE_FLAME, R.drawable.tex_line_7_little_flame);
        mResMap.put(EffectType.PARTICLE_MAGICSTICK, R.drawable.tex_line_8_oblivion);
        mResMap.put(EffectType.PARTICLE_PINKSTAR, R.drawable.tex_line_9_jasonchoi_swirl02);
        mResMap.put(EffectType.PARTICLE_FLASH, R.drawable.tex_line_10_jasonchoi_flash);
        mOneImgWidth = 48;
    }

    /**
     * Decodes the type's drawable, scales and center-crops it to a mOneImgWidth square, and caches
     * the result. OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full-size decode, so only
     * the scaled copy stays in memory. The type must have an entry in mResMap, because a missing
     * entry gives a null Integer that cannot unbox to a resource id.
     */
    private Bitmap getBitmapByEffectType(EffectType effectType) {
        if (mBitmapMap.get(effectType) == null) {
            Bitmap oneBitmap = BitmapFactory.decodeResource(getResources(), mResMap.get(effectType));
            Bitmap twoBitmap = ThumbnailUtils.extractThumbnail(oneBitmap, mOneImgWidth, mOneImgWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            mBitmapMap.put(effectType, twoBitmap);
        }
        return mBitmapMap.get(effectType);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEffectData == null) {
            return;
        }

        // Measured size is used, so an effect spanning the whole video fills the strip edge to
        // edge.
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        switch (mBaseType) {
            case 1:
                drawMagicEffect(canvas, viewWidth, viewHeight);
                break;
            case 2:
                drawTimeEffect(canvas, viewWidth, viewHeight);
                break;
            case 3:
                drawParticleEffect(canvas, viewWidth, viewHeight);
                break;
            case 4:
                drawTransitionEffect(canvas, viewWidth, viewHeight);
                break;
            default:
                break;
        }
        // Requests another frame after each draw, so new values from the setters show without them
        // invalidating. This runs only once effect data is set, because the null check above
        // returns first.
        invalidate();
    }

    /**
     * 画Particle特效时间段
     */
    private void drawParticleEffect(Canvas canvas, int viewWidth, int viewHeight) {
        // Copies the list so the loop runs over a snapshot of the effects taken at draw time.
        List<ParticleEffect> effectList = new ArrayList<>(mEffectData.getParticleEffect());
        if (ListUtils.isEmpty(effectList)) {
            return;
        }
        if (mVideoLength <= 0) {
            return;
        }

        for (ParticleEffect particleEffect : effectList) {
            if (particleEffect == null) {
                continue;
            }
            // One texture per effect, reused for every touch span in mTouchList.
            Bitmap bitmap = getBitmapByEffectType(particleEffect.mType);
            for (PositionContainer container : particleEffect.mTouchList) {
                mEffectPaint.setColor(MagicColorUtils.getMagicColor(EffectType.NINE_FRAME));
                if (mEffectData.getTimeEffect() != null && mEffectData.getTimeEffect().effectType == EffectType.TIME_REVERSE) {
                    // Mirrored mapping: with length 10000, width 500 and a span from 2000 to 4000,
                    // the span lands at x 300 to 400 instead of 100 to 200.
                    float drawLeft = (mVideoLength - container.endTime) * viewWidth * 1F / mVideoLength;
                    float drawRight = (mVideoLength - container.startTime) * viewWidth * 1F / mVideoLength;
                    int topHeight = 0;
                    // Centers the texture vertically when the view is taller than it; otherwise
                    // the texture is drawn from the top.
                    if (viewHeight > bitmap.getHeight()) {
                        topHeight = (viewHeight - bitmap.getHeight()) / 2;
                    }

                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int left = (int) drawLeft;
                    int right = (int) drawRight;
                    Rect desRect = new Rect(left, topHeight, right, topHeight + bitmap.getHeight());
                    // Tiles whole textures from the right edge leftwards. With a 48-pixel texture
                    // and a span of 300 to 400, tiles go to 352–400 and 304–352, and then the loop
                    // stops because 304 minus 300 is under 48.
                    while ((int) (right - drawLeft) >= bitmap.getWidth()) {
                        rect.right = bitmap.getWidth();
                        desRect.left = right - bitmap.getWidth();
                        desRect.right = right;
                        canvas.drawBitmap(bitmap, rect, desRect, mEffectPaint);
                        right -= bitmap.getWidth();
                    }
                    // The leftover strip takes the rightmost columns of the texture. In the
                    // example above, columns 44 to 48 fill x 300 to 304, so the cut edge meets the
                    // neighboring whole tile.
                    int remain = right - left;
                    if (remain > 0) {
                        rect.left = bitmap.getWidth() - remain;
                        rect.right = bitmap.getWidth();
                        desRect.left = left;
                        desRect.right = right;
                        canvas.drawBitmap(bitmap, rect, desRect, mEffectPaint);
                    }

                } else {
                    // Forward mapping: length 10000, width 500 and a span of 2000 to 3400 give x
                    // 100 to 170.
                    float drawLeft = container.startTime * viewWidth * 1F / mVideoLength;
                    float drawRight = container.endTime * viewWidth * 1F / mVideoLength;
                    int topHeight = 0;
                    if (viewHeight > bitmap.getHeight()) {
                        topHeight = (viewHeight - bitmap.getHeight()) / 2;
                    }
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int left = (int) drawLeft;
                    int right = (int) drawRight;
                    // Forward tiles are 24 pixels wide and 24 high, each taking source columns 0
                    // to 24 over the texture's full height; the top offset is still computed from
                    // the texture height.
                    Rect desRect = new Rect(left, topHeight, right, topHeight + 24);
                    float jg = drawRight - left;
                    // Walks left to right in 24-pixel steps. For x 100 to 170 it draws tiles at
                    // 100–124 and 124–148, leaving jg at 22, and source columns 0 to 22 then fill
                    // 148–170.
                    while ((int) jg >= 24) {
                        rect.right = 24;
                        desRect.left = left;
                        left += 24;
                        desRect.right = left;
                        canvas.drawBitmap(bitmap, rect, desRect, mEffectPaint);
                        jg = drawRight - left;
                    }
                    if (jg > 0) {
                        rect.right = (int) jg;
                        desRect.left = left;
                        desRect.right = right;
                        canvas.drawBitmap(bitmap, rect, desRect, mEffectPaint);
                    }
                }
            }
        }
    }

    /**
     * 画转场特效时间段的View
     */
    private void drawTransitionEffect(Canvas canvas, int viewWidth, int viewHeight) {
        // Same snapshot and guards as the particle routine; each transition becomes a full-height
        // bar in its type's color.
        List<BaseEffect> effectList = new ArrayList<>(mEffectData.getTransitionEffectList());
        if (ListUtils.isEmpty(effectList)) {
            return;
        }
        if (mVideoLength <= 0) {
            return;
        }

        for (BaseEffect baseEffect : effectList) {
            if (baseEffect == null) {
                continue;
            }
            mEffectPaint.setColor(MagicColorUtils.getMagicColor(baseEffect.effectType));

            float drawLeft;
            float drawRight;
            // A reverse time effect mirrors the span: start 2000 and end 4000 of a 10000-long
            // video on a 500-pixel strip become x 300 to 400.
            if (mEffectData.getTimeEffect() != null && mEffectData.getTimeEffect().effectType == EffectType.TIME_REVERSE) {
                drawLeft = (mVideoLength - baseEffect.endTime) * viewWidth * 1F / mVideoLength;
                drawRight = (mVideoLength - baseEffect.startTime) * viewWidth * 1F / mVideoLength;
            } else {
                drawLeft = baseEffect.startTime * viewWidth * 1F / mVideoLength;
                drawRight = baseEffect.endTime * viewWidth * 1F / mVideoLength;
            }

            // 通过 Canvas 绘制矩形，参数分别为左、上、右、下
            canvas.drawRect(drawLeft, 0, drawRight, viewHeight, mEffectPaint);
        }
    }

    /**
     * 画魔法特效时间段的View
     */
    private void drawMagicEffect(Canvas canvas, int viewWidth, int viewHeight) {
        List<BaseEffect> effectList = new ArrayList<>(mEffectData.getMagicEffectList());
        if (ListUtils.isEmpty(effectList)) {
            return;
        }
        if (mVideoLength <= 0) {
            return;
        }

        for (BaseEffect baseEffect : effectList) {
            if (baseEffect == null) {
                continue;
            }
            // The color comes from MagicColorUtils for each effect's type; NO_MATCH gives 0, so
            // its bar is invisible.
            mEffectPaint.setColor(MagicColorUtils.getMagicColor(baseEffect.effectType));

            float drawLeft;
            float drawRight;
            // Same mirroring as for transitions, so magic bars and transition bars line up on one
            // timeline.
            if (mEffectData.getTimeEffect() != null && mEffectData.getTimeEffect().effectType == EffectType.TIME_REVERSE) {
                drawLeft = (mVideoLength - baseEffect.endTime) * viewWidth * 1F / mVideoLength;
                drawRight = (mVideoLength - baseEffect.startTime) * viewWidth * 1F / mVideoLength;
            } else {
                drawLeft = baseEffect.startTime * viewWidth * 1F / mVideoLength;
                drawRight = baseEffect.endTime * viewWidth * 1F / mVideoLength;
            }

            // 通过 Canvas 绘制矩形，参数分别为左、上、右、下
            canvas.drawRect(drawLeft, 0, drawRight, viewHeight, mEffectPaint);
        }
    }

    /**
     * 画时间特效Effect View
     */
    private void drawTimeEffect(Canvas canvas, int viewWidth, int viewHeight) {
        // Only a reverse time effect is drawn, as one bar at its unmirrored span; other time
        // effect types leave the strip empty.
        BaseEffect baseEffect = mEffectData.getTimeEffect();
        if (baseEffect == null) {
            return;
        }
        if (mVideoLength <= 0) {
            return;
        }
        if (baseEffect.effectType == EffectType.TIME_REVERSE) {
            mEffectPaint.setColor(MagicColorUtils.getMagicColor(baseEffect.effectType));
            float drawLeft = baseEffect.startTime * viewWidth * 1F / mVideoLength;
            float drawRight = baseEffect.endTime * viewWidth * 1F / mVideoLength;
            // 通过 Canvas 绘制矩形，参数分别为左、上、右、下
            canvas.drawRect(drawLeft, 0, drawRight, viewHeight, mEffectPaint);
        }
    }

    /**
     * No setter invalidates the view. A new value shows on the next onDraw, which the invalidate
     * loop supplies once data is set and a draw has happened.
     */
    public void setEffectData(VideoEffectData viewEffectData) {
        mEffectData = viewEffectData;
    }

    public void setEffectBaseType(int viewType) {
        mBaseType = viewType;
    }

    /**
     * Must use the same unit as the effect times; zero or below suppresses all drawing.
     */
    public void setVideoLength(int length) {
        mVideoLength = length;
    }

}
