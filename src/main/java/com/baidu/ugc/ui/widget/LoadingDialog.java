/*
 * A transparent-themed dialog whose content is a 16 dp Lottie spinner centred in a FrameLayout
 * built in code. Showing the dialog plays the animation and dismissing it cancels playback, so the
 * spinner runs only while the dialog is on screen.
 */
package com.baidu.ugc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class LoadingDialog extends Dialog {

    private LottieAnimationView mLoadingProgressBar;
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        FrameLayout frameLayout = new FrameLayout(context);
        mLoadingProgressBar = new LottieAnimationView(context);
        // Width and height are both the 16 dp value passed through UIUtils.dip2px, and
        // CENTER_INSIDE fits the animation into that square without cropping.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                UIUtils.dip2px(context, 16), UIUtils.dip2px(context,16));
        layoutParams.gravity = Gravity.CENTER;
        mLoadingProgressBar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mLoadingProgressBar.setDuplicateParentStateEnabled(true);
        frameLayout.addView(mLoadingProgressBar,layoutParams);
        setContentView(frameLayout);
        // Loads the JSON asset by name; playback begins only when show() is called.
        mLoadingProgressBar.setAnimation("ugc_red_loading.json");
    }

    @Override
    public void show() {
        super.show();
        mLoadingProgressBar.playAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mLoadingProgressBar.cancelAnimation();
    }

}
