/*
 * Draws a selection frame for an item by loading a background image into a bitmap, cutting a
 * rounded rectangle inset 3dp out of it with a clearing paint, and painting the result at the
 * view's top-left corner. A one-shot pre-draw listener sets the item size to one fifth of the
 * screen width less 102dp and reloads the bitmap, so the constructor's bitmap uses the 58dp
 * fallback size.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

/**
 * 抠图选中状态
 */
public class MaskStrokeView extends View {
    private Bitmap mEraserBitmap;
    private Canvas mEraserCanvas;
    /**
     * In CLEAR mode whatever this paint draws makes those bitmap pixels transparent, so its white
     * colour never shows.
     */
    private Paint mEraser;
    private int itemWidth;
    private int itemHeight;

    public MaskStrokeView(Context context) {
        this(context, null);
    }

    public MaskStrokeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskStrokeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mEraserBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.ugc_capture_sticker_selected_bg));
            mEraserCanvas = new Canvas(mEraserBitmap);
            mEraser = new Paint();
            mEraser.setColor(0XFFFFFFFF);
            mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first makes this run once; returning false skips the current
                    // frame, and invalidate asks for a new one at the new size.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // With a 1080px screen at density 3, 102dp is 306px and (1080 - 306) / 5 gives
                    // 154 by integer division; height uses the same value, so the frame is square.
                    itemWidth = (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2px(getContext(),102)) / 5;
                    itemHeight = (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2px(getContext(),102)) / 5;
                    mEraserBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.ugc_capture_sticker_selected_bg));
                    mEraserCanvas = new Canvas(mEraserBitmap);
                    invalidate();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At density 3 and a 154px item this clears from 9 to 145 on both axes with 18px corners,
        // leaving a 9px border of the image.
        RectF rectF = new RectF(dip2px(getContext(), 3), dip2px(getContext(), 3), getDefaultWidth() - dip2px(getContext(), 3), getDefaultHeight() - dip2px(getContext(), 3));
        mEraserCanvas.drawRoundRect(rectF, dip2px(getContext(), 6), dip2px(getContext(), 6), mEraser);
        canvas.drawBitmap(mEraserBitmap, 0, 0, null);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Non-bitmap drawables are rasterised at the current default size, which is 58dp until the
        // pre-draw listener has set the item size.
        Bitmap bitmap = Bitmap.createBitmap((int) getDefaultWidth(), (int) getDefaultHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, (int) getDefaultWidth(), (int) getDefaultHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * dip转为PX
     */
    private float dip2px(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dipValue * metrics.density;
    }

    private float getDefaultWidth() {
        return itemWidth <= 0 ? dip2px(getContext(), 58) : itemWidth;
    }

    private float getDefaultHeight() {
        return itemHeight <= 0 ? dip2px(getContext(), 58) : itemHeight;
    }
}
