/*
 * Gives a RelativeLayout rounded corners, with the radius read from the rrl_roundRadiusSize
 * attribute. A radius of zero or less sends both draw and dispatchDraw straight to RelativeLayout.
 * From API 28 both methods clip the canvas to a rounded-rect path built from the measured size.
 * Below 28 they draw into a full-canvas offscreen layer, then paint the area outside the rounded
 * rect with a DST_OUT paint, which erases the corners. The shared mPath is rebuilt on every
 * rounded pass, so a new size takes effect on the next frame.
 */
package com.baidu.ugc.publish.videocover.cover;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;

/**
 * 添加圆角的RelativeLayout
 */
public class RoundRelativeLayout extends RelativeLayout {
    /**
     * Used only below API 28. Its DST_OUT mode clears the layer's pixels outside the rounded rect,
     * which cuts off the corners.
     */
    private Paint mPaint;
    /**
     * Built again from getMeasuredWidth and getMeasuredHeight on each rounded draw, so it carries
     * no state from one frame to the next.
     */
    private Path mPath;
    /**
     * Corner radius in pixels. It stays 0 when attrs is null or the attribute is missing, and 0
     * turns rounding off in both draw methods.
     */
    private float mRoundRadius;

    public RoundRelativeLayout(@NonNull Context context) {
        this(context,null);
    }

    public RoundRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RoundRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only inflation from XML passes attrs, because the one-argument constructor passes null;
        // a view built in code keeps radius 0.
        if(attrs != null){
            // 获取自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundRelativeLayout);
            mRoundRadius = typedArray.getDimension(R.styleable
                    .RoundRelativeLayout_rrl_roundRadiusSize,0);
            // A TypedArray must be recycled once its values are read.
            typedArray.recycle();
        }
        // Runs even when attrs is null, so mPaint and mPath exist before any draw call.
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps destination pixels only where the source is transparent, so any opaque
        // colour removes what lies under the filled area.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        if(mRoundRadius > 0){
            // From API 28 the canvas is clipped with the path. Below that, content goes into an
            // offscreen layer and is masked by the DST_OUT paint.
            if(android.os.Build.VERSION.SDK_INT >= 28){
                draw28(canvas);
            }else {
                draw27(canvas);
            }
        }else {
            super.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls dispatchDraw, so with a positive radius the children are rounded here as
        // well as in draw.
        if(mRoundRadius > 0){
            if(android.os.Build.VERSION.SDK_INT >= 28){
                clicpPath(canvas);
            }else {
                drawPath(canvas);
            }
        }else {
            super.dispatchDraw(canvas);
        }
    }

    private void drawPath(Canvas canvas){
        // The layer covers the whole canvas. The DST_OUT mask applies to it when restore composites
        // it back.
        final int saveLayout = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Children must be drawn into the layer before the mask path, or DST_OUT would have nothing
        // to clear.
        super.dispatchDraw(canvas);
        if(mPath == null){
            mPath = new Path();
        }
        mPath.reset();
        mPath.addRoundRect(new RectF(0,0,getMeasuredWidth(),getMeasuredHeight()),mRoundRadius,mRoundRadius, Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the rounded rect, so only the four corner areas
        // are erased. For a 200x100 view with radius 16, just the pixels outside each 16px corner
        // arc are cleared.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath,mPaint);
        // Popping the saveLayer composites the masked layer back onto the original canvas.
        canvas.restore();
    }

    private void clicpPath(Canvas canvas){
        final int saveLayout = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        mPath = new Path();
        // 添加路径
        mPath.addRoundRect(new RectF(0,0,getMeasuredWidth(),getMeasuredHeight()),mRoundRadius,mRoundRadius
                , Path.Direction.CW);

        // The clip has to be set before super.dispatchDraw, so that every child is drawn inside
        // the rounded rect.
        canvas.clipPath(mPath);

        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void draw28(Canvas canvas){
        // 保存之前的状态
        final int saveLayout = canvas.save();
        if (mPath == null) {
            mPath = new Path();
        }
        mPath.reset();
        // 添加路径
        mPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), mRoundRadius,
                mRoundRadius, Path.Direction.CW);
        // 切割画布
        canvas.clipPath(mPath);
        super.draw(canvas);
        // 恢复之前的状态
        canvas.restore();
    }

    private void draw27(Canvas canvas){
        final int saveLayout = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Background and children are drawn into the layer first, so that the later DST_OUT fill
        // has pixels to erase.
        super.draw(canvas);
        mPath = new Path();
        // 添加路径
        mPath.addRoundRect(new RectF(0,0,getMeasuredWidth(),getMeasuredHeight()),mRoundRadius,mRoundRadius
                , Path.Direction.CW);
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath,mPaint);
        canvas.restore();
    }
}
