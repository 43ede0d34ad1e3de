package com.baidu.ugc.ui.module;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * The capture screen's confirmation dialog: CommonDialog with one message line.
 */
public class CommonCheckedDialog extends CommonDialog {

    public CommonCheckedDialog(@NonNull Activity context) {
        super(context);
    }

    public CommonCheckedDialog setMessage(@StringRes int resId) {
        setMessageOne(resId);
        return this;
    }
}
