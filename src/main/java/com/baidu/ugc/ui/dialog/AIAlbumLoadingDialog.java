/*
 * A full-screen, title-less loading dialog that plays a looping Lottie animation inside a rounded
 * background view. The caller constructs it, then calls setAnimation to load and start an
 * animation. setAnimationViewSize can optionally resize it. dismiss stops the animation before
 * closing the window.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class AIAlbumLoadingDialog extends Dialog {


    private LinearLayout mLlRoot;
    private LottieAnimationView mAnimation;

    public AIAlbumLoadingDialog(Context context) {
        this(context, R.style.AlertDialogStyle);
    }

    /**
     * requestWindowFeature has to run before init calls setContentView, because Android rejects
     * window features requested after content is added.
     */
    public AIAlbumLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_template_list_loading);



        mLlRoot = findViewById(R.id.ll_root);
        mAnimation = findViewById(R.id.load_icon_lottie);
        mAnimation.useHardwareAcceleration(true);
        // Looping means playback started in setAnimation keeps repeating until dismiss cancels it.
        mAnimation.loop(true);

        mLlRoot.setBackground(UIUtils.createRoundCornerShapeDrawable(
                Color.TRANSPARENT,
                UIUtils.dip2px(context, 10),
                0,
                R.color.black_80,
                context));
    }

    /**
     * The string is passed to LottieAnimationView.setAnimation and playback starts at once, so a
     * second call swaps the animation and restarts it.
     */
    public void setAnimation(String  animation ){
        mAnimation.setAnimation(animation);
        mAnimation.playAnimation();
    }

    public void setAnimationViewSize(int width,int height){
        ViewGroup.LayoutParams layoutParams = mAnimation.getLayoutParams();
        // If the view has no layout params, the new size is silently not applied.
        if(layoutParams!=null){
            layoutParams.width=width;
            layoutParams.height=height;
            mAnimation.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void dismiss() {
        try {
            // The loop is cancelled first so the animation stops before the window closes.
            mAnimation.cancelAnimation();
            super.dismiss();
        } catch (Exception e) {
            //防止crash
            e.printStackTrace();
        }
    }
}
