package com.baidu.ugc.ui.widget;

/**
 * A view that can change its look with the app's theme.
 */
public interface ITheme {

    void onApplyTheme(String theme);

    void onChangeTheme(String theme);
}
