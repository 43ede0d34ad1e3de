/*
 * Builds ARGB color ints with a caller-chosen alpha by keeping the red, green and blue bytes of a
 * parsed or given color and discarding its own alpha.
 */
package com.gartelin.vlog.lyrics.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * 解析颜色值
     *
     * @param color 16进制颜色代码
     * @param alpha 透明度 0-255
     */
    public static int parserColor(String color, int alpha) {
        int colorInt = Color.parseColor(color);
        // Example: "#80FF0000" with alpha 255 keeps 0xFF, 0x00, 0x00 and gives 0xFFFF0000;
        // Color.parseColor throws on an unknown string.
        return Color.argb(alpha, (0x00FF0000 & colorInt) >> 16, (0x0000FF00 & colorInt) >> 8, (0x000000FF & colorInt));
    }

    public static int parserColor(int colorInt, int alpha) {
        return Color.argb(alpha, (0x00FF0000 & colorInt) >> 16, (0x0000FF00 & colorInt) >> 8, (0x000000FF & colorInt));
    }

    public static int parserColor(int colorInt) {
        return Color.argb(255, (0x00FF0000 & colorInt) >> 16, (0x0000FF00 & colorInt) >> 8, (0x000000FF & colorInt));
    }

    public static int parserColor(String color) {
        return Color.parseColor(color);
    }
}
