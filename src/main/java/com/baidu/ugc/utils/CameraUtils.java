/*
 * Static helpers for the android.hardware.Camera API, with no shared state. getDisplayOrientation
 * combines the sensor's mounting angle with the current screen rotation.
 * setCameraDisplayOrientation and prepareMatrix both use it, so the preview and the focus mapping
 * agree. clamp and rectFToRect are plain integer helpers.
 */
package com.baidu.ugc.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Camera1 helpers: display orientation, zoom and the screen -> focus-area mapping.
 */
public class CameraUtils {

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Returns 0 both when params are null and when zoom is unsupported.
     */
    public static int getMaxZoom(Camera.Parameters params) {
        if (params == null || !params.isZoomSupported()) {
            return 0;
        }
        return params.getMaxZoom();
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        // Math.round on each side, so 10.5 becomes 11 and -10.5 becomes -10.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * The matrix maps the camera's focus-area space (-1000..1000) to view coordinates of a view
     * of the screen's size, with the display orientation and the front camera's mirroring.
     */
    public static void prepareMatrix(Context context, int cameraId, Matrix matrix) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean mirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Order matters: mirror first, then rotate, then scale the 2000-unit range to the screen,
        // then move the origin from the centre to the top left. E.g. with no rotation on a 1080 px
        // wide screen, x 1000 scales to 540 and ends at 1080.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(getDisplayOrientation(context, cameraId));
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
    }

    public static void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(context, cameraId));
    }

    private static int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Screen rotation in degrees; ROTATION_0 and any other value stay 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the preview is mirrored, so the combined angle is turned back; e.g.
            // sensor 270 at rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: e.g. sensor 90 gives 90 at rotation 0 and 0 at rotation 90.
        return (info.orientation - degrees + 360) % 360;
    }
}
