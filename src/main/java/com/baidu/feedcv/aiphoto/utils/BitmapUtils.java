/*
 * Produces bitmaps for the models: a MediaStore thumbnail or a 1/4-sampled file decode, each
 * rotated or flipped to match the photo's EXIF orientation, plus resizing to exact dimensions.
 * applyExifOrientation is shared by both loaders and recycles its input whenever it builds a new
 * bitmap.
 */
package com.baidu.feedcv.aiphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Description: 显示调用BitmapFactory.decodeFile加载抽样bitmap（对bitmap抽样再加载，避免OOM）。
 */

public final class BitmapUtils {

    /**
     * Asks MediaStore for a MINI_KIND thumbnail by id, then orients it; if either step yields null
     * it decodes the file at uri at 1/4 size with the same options object, so inSampleSize is set
     * only on that path.
     */
    public static Bitmap loadThumbnail(Context context, long id, String uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(context
                .getContentResolver(), id,
                MediaStore.Images.Thumbnails.MINI_KIND, options);
        bitmap = applyExifOrientation(bitmap, uri);
        if (null == bitmap) {
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(uri, options);
            bitmap = applyExifOrientation(bitmap, uri);
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        // x and y are scaled independently so the result is exactly width by height; e.g. 512x384
        // to 256x256 uses factors 0.5 and about 0.667, stretching the image.
        matrix.postScale((float) width / w, (float) height / h);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    /**
     * 读取文件时，旋转照片的方向
     *
     * @param modifiedThumbBitmap 要处理的bitmap
     * @param path 照片的路径
     * @return 新bitmap对象
     */
    private static Bitmap applyExifOrientation(Bitmap modifiedThumbBitmap, String path) {
        if (modifiedThumbBitmap == null) {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable file or missing tag gives 0, which falls to default and returns the bitmap
        // unchanged.
        int orientation = exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return modifiedThumbBitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // -90 gives the same result as rotating 270 degrees.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            default:
                return modifiedThumbBitmap;
        }
        try {
            Bitmap bmRotated = Bitmap.createBitmap(modifiedThumbBitmap, 0, 0, modifiedThumbBitmap.getWidth(), modifiedThumbBitmap.getHeight(), matrix, true);
            // The input is recycled only after the new bitmap exists, so callers must use the
            // returned object; on OutOfMemoryError the input is left as is and null is returned.
            modifiedThumbBitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each dimension is decoded at a quarter, e.g. 4000x3000 becomes 1000x750.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return applyExifOrientation(bitmap, path);
    }

}
