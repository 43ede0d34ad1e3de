/*
 * Glide bitmap transformation that center-crops the source to the requested size, then redraws it
 * with rounded corners and squares off any corner whose flag is cleared. transform crops first and
 * passes the cropped bitmap to roundCrop. roundCrop paints it through a shader onto a pooled or
 * newly allocated ARGB_8888 bitmap. The radius and the four corner flags are shared state read by
 * roundCrop and by the cache-key, equals and hashCode methods, so calling setRoundPositon changes
 * both the drawn output and the keys.
 */
package com.baidu.huipai.gartelin.widget.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆角处理
 */

public class GlideRoundCornerTransform extends BitmapTransformation{

    /**
     * Fixed prefix written to the disk cache key and mixed into hashCode; ID_BYTES is its byte
     * encoding in Glide's CHARSET.
     */
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.GlideRoundCornerTransform.1";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private static final int VERSION = 1;
    /**
     * Corner radius in pixels, set once by the constructor; for example 4 dp at density 2.0 gives
     * 8.0 px.
     */
    private float radius = 0f;

    /**
     * Each flag, when false, makes roundCrop fill that corner back in as a square; all start true,
     * so by default every corner is rounded.
     */
    private boolean isLeftTop = true;
    private boolean isRightTop = true;
    private boolean isLeftBottom = true;
    private boolean isRightBottom = true;

    /**
     * 默认圆角为4
     * @param context
     */
    public GlideRoundCornerTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundCornerTransform(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system-wide display density rather than the passed
        // context's resources.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    public void setRoundPositon(boolean isLeftTop, boolean isRightTop, boolean isLeftBottom, boolean isRightBottom){

        this.isLeftTop = isLeftTop;
        this.isRightTop = isRightTop;
        this.isLeftBottom = isLeftBottom;
        this.isRightBottom = isRightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // Scales and crops to exactly outWidth by outHeight, so the rounding below applies to the
        // final size.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);

        return roundCrop(pool, bitmap);

    }

    /**
     * 处理圆角
     * 不需要圆角的位置用矩形覆盖
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source){

        if (source == null) return null;
        // The result has the same size as the cropped source; a pooled bitmap is reused when one
        // is available, otherwise a new one is allocated.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {

            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        // The CLAMP shader paints source pixels at their own positions, so every shape drawn with
        // this paint shows the matching part of the image.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // A square of side radius drawn with the same shader covers the rounded corner with image
        // pixels, e.g. radius 8 px fills (0,0) to (8,8) at top left; canvas width and height equal
        // the source's because the canvas wraps result.
        if (!isLeftTop)
            canvas.drawRect(0, 0, radius, radius, paint);
        if (!isRightTop)
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        if (!isLeftBottom)
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        if (!isRightBottom)
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);

        return result;
    }

    /**
     * Class name plus the radius rounded to the nearest pixel; the corner flags are not part of
     * it.
     */
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Writes the fixed id bytes followed by the radius and corner flags.
        messageDigest.update(ID_BYTES);
        messageDigest.update((radius + "," + isLeftTop + "," + isRightTop + "," + isLeftBottom + "," + isRightBottom).getBytes(CHARSET));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Two instances compare equal when their radius and corner flags match.
        if (!(o instanceof GlideRoundCornerTransform)) return false;
        GlideRoundCornerTransform other = (GlideRoundCornerTransform) o;
        return Float.compare(radius, other.radius) == 0 && isLeftTop == other.isLeftTop
                && isRightTop == other.isRightTop && isLeftBottom == other.isLeftBottom
                && isRightBottom == other.isRightBottom;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, in the same order, so equal instances get
        // equal hashes.
        int h = 31 * ID.hashCode() + Float.floatToIntBits(radius);
        h = 31 * h + (isLeftTop ? 1 : 0);
        h = 31 * h + (isRightTop ? 1 : 0);
        h = 31 * h + (isLeftBottom ? 1 : 0);
        return 31 * h + (isRightBottom ? 1 : 0);
    }
}
