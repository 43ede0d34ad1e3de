/*
 * Static helpers for Android UI code: converting dp and sp to pixels through the context's
 * DisplayMetrics, reading screen, window and status-bar sizes, formatting second or millisecond
 * counts as clock-style or Chinese-unit strings, mapping timeline durations to pixel widths and
 * back, and building a rounded-rectangle frame drawable. Every method is stateless. The only
 * shared values are the corner-type and timeline-scale constants. time2Width and width2Time both
 * go through dip2px, so they use the same pixel scale in opposite directions.
 */
package com.baidu.ugc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UIUtils {

    /**
     * Corner selectors for createRoundCornerShapeDrawable; any other value is treated like
     * ROUND_ALL_TYPE.
     */
    public static final int ROUND_ALL_TYPE = 0;
    public static final int ROUND_TOP_TYPE = 1;
    public static final int ROUND_BOTTOM_TYPE = 2;

    /**
     * Multiplies by the display density and truncates toward zero, so 10 dp at density 2.75 gives
     * 27.5 and returns 27, not 28.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale);
    }

    /**
     * A fresh DisplayMetrics is filled from the default display on every call, so nothing is
     * cached between calls.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getWindowWidth(Context c) {
        return ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();

    }

    public static int getWindowHeight(Context c) {
        return ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; when getIdentifier returns 0
     * because no such resource exists, the method returns 55 pixels instead of a resource value.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 55;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static float getDensity(Context pContext) {

        DisplayMetrics aDisplayMetrics = pContext.getResources().getDisplayMetrics();
        float aDensity = aDisplayMetrics.density;

        return aDensity;
    }


    /**
     * Unlike dip2px this keeps the float and adds 0.5, so a caller that casts the result to int
     * gets rounding to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0.
     */
    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Uses scaledDensity, which includes the user's font-size setting, and applies no rounding.
     */
    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    /**
     * Negative input is clamped to 0. Minutes are taken modulo 60, so whole hours are dropped:
     * 3725 s gives second 5, minute (3720 / 60) % 60 = 62 % 60 = 2, and the result "02:05".
     * Seconds under 10 get their leading zero from the ":0" branch.
     */
    public static String toFormatTime(int time) {
        if (time < 0) {
            time = 0;
        }
        int second = 0;
        int minute = 0;
        second = time % 60;
        minute = (time - second) > 0 ? ((time - second) / 60) % 60 : 0;
        if (second < 10) {
            return (minute < 10 ? "0" : "") + minute + ":0" + second;
        } else {
            return (minute < 10 ? "0" : "") + minute + ":" + second;
        }
    }

    /**
     * 把秒转化为分秒
     *
     * @param time
     *            秒
     * @return
     */
    public static String formatTime(int time) {
        // Zero or negative input yields "00:00". Minutes are not wrapped at 60, so 3725 s gives
        // "62:05".
        if (time <= 0) {
            return String.format("%02d:%02d", 0, 0);
        }
        int minutes = time / 60;
        int seconds = time % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Builds a Chinese minutes/seconds label and returns an empty string for zero or negative
     * input. Whole minutes print only the minute unit (120 gives "2分钟"), and under a minute prints
     * only seconds (45 gives "45秒"). Anything else prints both (90 gives "1分30秒").
     */
    public static String formatTimeMinutes(int time) {
        if (time <= 0) {
            return "";
        }
        StringBuilder strBuilder = new StringBuilder();
        int minite = time / 60;
        int second = time % 60;
        if (second == 0) {
            strBuilder.append(minite+"分钟");
        } else {
            if (minite == 0) {
                strBuilder.append(second+"秒");
            } else {
                strBuilder.append(minite+"分"+second+"秒");
            }
        }
        return strBuilder.toString();
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations return false.
     */
    public static boolean isLandScreen(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Timeline scale: UNIT_TIME time units map to UNIT_TIME_WIDTH dp of width.
     */
    protected static final float UNIT_TIME = 1000f;
    protected static final int UNIT_TIME_WIDTH = 48;

    /**
     * Divides by UNIT_TIME in float, scales by the 48 dp unit converted to pixels, then truncates.
     * At density 2 the unit is 96 px, so timeStamp 2500 gives 2.5 * 96 = 240.
     */
    public static  int time2Width(Context context,long timeStamp) {
        return (int)(timeStamp/UIUtils.UNIT_TIME * dip2px(context,UIUtils.UNIT_TIME_WIDTH));
    }

    /**
     * Inverse of time2Width with the same dip2px unit: 240 px at density 2 gives 240 * 1000 / 96 =
     * 2500.
     */
    public static long width2Time(Context context,int width) {
        return (long) (width * UIUtils.UNIT_TIME / dip2px(context, UIUtils.UNIT_TIME_WIDTH));
    }


    /**
     * 毫秒转为时分秒
     * @param ms
     * @return
     */
    public static String convertMilliSecondsToDuration(final long ms) {
        // Integer division drops the sub-second part, and an hour field appears only when the
        // total reaches 3600 s. For 3,725,000 ms: seconds 3725, hours 1, remainder 125, minutes 2,
        // seconds 5, output "1:02:05". For 65,000 ms the output is "01:05".
        long seconds = ms / 1000;
        long hours = 0;
        long minutes = 0;
        String h = "";
        String m = "";
        String s = "";
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds %= 3600;
            if (hours > 0) {
                h = "" + hours;
            }
        }
        minutes = seconds / 60;
        if (minutes >= 10)
            m = "" + minutes;
        else if (minutes == 0) {
            m = "00";
        } else {
            m = "0" + minutes;
        }

        seconds %= 60;
        if (seconds >= 10)
            s = "" + seconds;
        else if (seconds == 0) {
            s = "00";
        } else {
            s = "0" + seconds;
        }

        StringBuilder strBuilder = new StringBuilder();

        if (hours > 0) {
            strBuilder.append(h).append(":").append(m).append(":").append(s);
        } else {
            strBuilder.append(m).append(":").append(s);
        }
        return strBuilder.toString();
    }


    /**
     * Builds a hollow frame. The outer corners use cornerRadius + strokeWidth, and the inner
     * cutout is inset by strokeWidth on every side with cornerRadius corners. Only the ring
     * between them is painted. bgColor is a color resource id resolved through getColor, not a
     * color value.
     */
    public static ShapeDrawable createRoundCornerShapeDrawable(int type, float cornerRadius, float
            strokeWidth, int bgColor, Context context) {
        // RoundRectShape radii come as eight values, an x/y pair per corner in the order top-left,
        // top-right, bottom-right, bottom-left; entries left at 0 give square corners.
        float[] outRectDestR = new float[8];
        float[] inRectDestR = new float[8];
        switch (type) {
            case ROUND_ALL_TYPE:
                for (int i = 0; i < 8; i++) {
                    inRectDestR[i] = cornerRadius;
                    outRectDestR[i] = cornerRadius + strokeWidth;
                }
                break;
            case ROUND_TOP_TYPE:
                // Indices 0 to 3 are the top-left and top-right pairs, so only the top corners
                // round.
                for (int i = 0; i < 4; i++) {
                    inRectDestR[i] = cornerRadius;
                    outRectDestR[i] = cornerRadius + strokeWidth;
                }
                break;
            case ROUND_BOTTOM_TYPE:
                // Indices 4 to 7 are the bottom-right and bottom-left pairs, so only the bottom
                // corners round.
                for (int i = 4; i < 8; i++) {
                    inRectDestR[i] = cornerRadius;
                    outRectDestR[i] = cornerRadius + strokeWidth;
                }
                break;
            default:
                for (int i = 0; i < 8; i++) {
                    inRectDestR[i] = cornerRadius;
                    outRectDestR[i] = cornerRadius + strokeWidth;
                }
                break;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outRectDestR, new
                RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth), inRectDestR));
        shapeDrawable.getPaint().setColor(context.getResources().getColor(bgColor));

        return shapeDrawable;
    }

}
