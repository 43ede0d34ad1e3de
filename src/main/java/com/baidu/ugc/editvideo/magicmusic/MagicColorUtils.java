/*
 * Maps an effect type to the ARGB color used for its mark on the effect timeline. A few types use
 * fixed Color constants. Most resolve a color resource through the application's Resources on each
 * call, and any type not listed falls back to white.
 */
package com.baidu.ugc.editvideo.magicmusic;

import android.graphics.Color;

import com.baidu.ugc.MyApplication;
import com.baidu.ugc.R;

public class MagicColorUtils {

    /**
     * effectMode must be non-null, because a switch on a null enum throws NullPointerException.
     */
    public static int getMagicColor(EffectType effectMode) {
        switch (effectMode) {
            case NO_MATCH:
                // Zero as an ARGB color is fully transparent, so a bar in this color leaves the
                // strip unchanged.
                return 0;
            case HORIZONTAL_TRANSLATION:
                return Color.DKGRAY;
            case VERTICAL_TRANSLATION:
                return Color.BLUE;
            case ROTATE:
                return Color.GREEN;
            case SCALE_BIG:
                // Resource colors are looked up through MyApplication.get() on every call and are
                // not cached here.
                return MyApplication.get().getResources().getColor(R.color.color_73e6ba);
            case NINE_FRAME:
                return MyApplication.get().getResources().getColor(R.color.color_ff1e66);
            case SOUL_OUT:
                return MyApplication.get().getResources().getColor(R.color.color_ff6619);
            case WHITE_BLACK:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case NO:
                return MyApplication.get().getResources().getColor(R.color.color_ff1e66);
            case TIME_REVERSE:
                return MyApplication.get().getResources().getColor(R.color.color_b726ff);
            case TIME_REPEAT:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);

            // Several transition types share one color resource, so their bars cannot be told
            // apart by color alone.
            case TRANSITION_TRAN_LEFT:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_TRAN_RIGHT:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_TRAN_REPEAT:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_ALPHA_ONE:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_ALPHA_TWO:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_ALPHA_REPEAT:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_BOTH_SCREEN:
                return MyApplication.get().getResources().getColor(R.color.color_ff1e66);
            case TRANSITION_ONE:
                return MyApplication.get().getResources().getColor(R.color.color_73e6ba);
            case TRANSITION_TWO:
                return MyApplication.get().getResources().getColor(R.color.color_00bfe6);
            case TRANSITION_SHADOW:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            case TRANSITION_BIG_SMALL_SCREEN:
                return MyApplication.get().getResources().getColor(R.color.color_2c87d8);
            // Any type not covered above gets white.
            default:
                return Color.WHITE;
        }
    }
}
