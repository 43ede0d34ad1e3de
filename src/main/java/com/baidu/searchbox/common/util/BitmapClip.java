/*
 * Lists the ways a bitmap can be clipped: all four sides, a single edge, or one of two diagonals.
 */
package com.baidu.searchbox.common.util;

public class BitmapClip {

    public enum ClipType {
        /**
         * 上下左右均进行裁剪。
         */
        ALL,

        /**
         * 裁剪左边。
         */
        LEFT,

        /**
         * 裁剪上边。
         */
        TOP,

        /**
         * 裁剪右边。
         */
        RIGHT,

        /**
         * 裁剪下边。
         */
        BOTTOM,

        LEFT_DIAGONAL,

        RIGHT_DIAGONAL,
    }
}
