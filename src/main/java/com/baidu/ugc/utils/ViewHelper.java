/*
 * Sets a view's vertical offset by calling View.setTranslationY directly.
 */
package com.baidu.ugc.utils;

import android.view.View;

public class ViewHelper {

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
