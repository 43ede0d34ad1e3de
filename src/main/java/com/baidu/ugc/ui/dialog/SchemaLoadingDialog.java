/*
 * Shows a full-screen, untitled loading dialog with a looping Lottie animation, a title and a
 * cancel text whose click goes to the caller's listener. Callers pick the animation asset by name,
 * resize its view, set or hide the title and hide the cancel text. Dismissing cancels the
 * animation before closing.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;
import com.baidu.ugc.utils.BdLog;

public class SchemaLoadingDialog extends Dialog {

    private TextView mCancel;
    private TextView mTitleTV;
    private LottieAnimationView mAnimation;

    public SchemaLoadingDialog(@NonNull final Context context, final View.OnClickListener clickListener) {
        super(context, R.style.GuideDialog);
        // 隐藏掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature and flags are set before init calls setContentView, since
        // requestWindowFeature must precede adding content.
        init(clickListener);
    }

    private void init(final View.OnClickListener clickListener) {
        setContentView(R.layout.loading_dialog);
        mCancel = (TextView) findViewById(R.id.cancel_loading);
        mTitleTV = (TextView) findViewById(R.id.title_tv);
        mAnimation = findViewById(R.id.ugc_loading_progress_anim);
        mAnimation.useHardwareAcceleration(true);
        // Looping is enabled up front, but nothing plays until setAnimation loads an asset and
        // starts it.
        mAnimation.loop(true);
        // The cancel text does not dismiss the dialog itself; the caller's listener decides what
        // happens.
        mCancel.setOnClickListener(clickListener);
    }

    public void setmTitleTV(int resId) {
        // Takes a string resource id.
        mTitleTV.setText(resId);
    }

    /**
     * 切换标题
     */
    public void changeTitleTV(int visible){
        // Expects a View visibility constant such as View.VISIBLE or View.GONE, as does
        // changeCancelView.
        mTitleTV.setVisibility(visible);
    }

    /**
     * 切换取消文案
     */
    public void changeCancelView(int visible){
        mCancel.setVisibility(visible);
    }

    // 控制加载动画
    public void setAnimation(String name){
        // The name is handed to Lottie as an asset name, and playback starts immediately, looping
        // as set in init.
        mAnimation.setAnimation(name);
        mAnimation.playAnimation();
    }

    /**
     * 设置动画view大小
     */
    public void setAnimationViewSize(int width, int height){
        ViewGroup.LayoutParams layoutParams = mAnimation.getLayoutParams();
        // Width and height are in pixels. Nothing changes if the view has no layout params yet.
        if(layoutParams != null){
            layoutParams.width = width;
            layoutParams.height = height;
            mAnimation.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        try {
            // If cancelAnimation throws, super.dismiss is skipped too. Any exception is logged
            // instead of propagating to the caller.
            mAnimation.cancelAnimation();
            super.dismiss();
        } catch (Exception e){
            BdLog.e(e);
        }
    }
}
