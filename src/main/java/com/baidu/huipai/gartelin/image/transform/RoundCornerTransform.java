/*
 * A Glide bitmap transformation that centre-crops an image to the target size and draws it with
 * rounded corners. The radius is given in dp and converted once to pixels using the system display
 * density. Equality, hash and disk-cache key all derive from the radius alone, so Glide reuses
 * cached results between instances that share a radius. Per-corner flags decide whether a corner
 * is patched back to square after the rounded draw.
 */
package com.baidu.huipai.gartelin.image.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundCornerTransform extends BitmapTransformation {
    private float radius = 0f;
    private boolean squareTopLeft = true;
    private boolean squareTopRight = true;
    private boolean squareBottomLeft = true;
    private boolean squareBottomRight = true;

    public RoundCornerTransform(Context context, int dp) {
        super();
        // Example: a density of 3.0 and a dp of 8 give a radius of 24 pixels; the device-wide
        // density is used, not one from the context.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the rounding applies to the final outWidth by outHeight bitmap, so
        // a later scale cannot distort the corners.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return drawRounded(pool, bitmap);
    }

    private static final String ID = "com.bumptech.glide.load.resource.bitmap.GlideRoundCornerTransform.1";
    /**
     * CHARSET is Glide's Key charset, UTF-8; the bytes are computed once and reused for every
     * cache key.
     */
    private static final byte[] idBytes = ID.getBytes(CHARSET);

    private Bitmap drawRounded(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A pooled bitmap of the same size is reused when one is available; ARGB_8888 keeps the
        // alpha needed for transparent corners.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap
                    .createBitmap(source.getWidth(), source.getHeight(),
                            Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();

        // The shader paints the source pixels through whatever shape is drawn, so drawRoundRect
        // copies the image clipped to the rounded outline.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // A false flag paints a radius-sized square at that corner with the same shader, filling
        // the rounded cutout back to a square corner.
        if (!squareTopLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!squareTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        if (!squareBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (!squareBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(),
                    paint);
        }
        return result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Instances with the same radius compare equal and share one hash and disk cache key.
        return o instanceof RoundCornerTransform
                && Float.compare(((RoundCornerTransform) o).radius, radius) == 0;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // Appends the radius as four big-endian float bytes after the ID, so radii of 24.0 and
        // 24.5 produce different disk keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
