/*
 * Shows a debug dialog at the bottom of the screen with five seek bars for white, blur, red, eye
 * and face levels. Each bar's value is copied into a number label and forwarded to an
 * OnBeautifulFaceListener. setData stores fractional starting values, and onStart scales them by
 * each bar's maximum. While a bar is dragged, the other rows of the content panel and its
 * background are hidden, and they are restored when the drag ends.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class BeautifulFaceDialogDebug extends Dialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * Fractions stored by setData and read in onStart, where each is multiplied by its seek bar's
     * maximum.
     */
    private float mBeautyWhite ;
    private float mBeautyBlure ;
    private float mBeautyRed;
    private float mBigEye;
    private float mThinFace;
    private SeekBar mBeautifulSeekbarWhiteLevel;
    private TextView mBeautifulNumWhiteLevel;
    private SeekBar mBeautifulSeekbarBlureLevel;
    private TextView mBeautifulNumBlureLevel;
    private SeekBar mBeautifulSeekbarRedLevel;
    private TextView mBeautifulNumRedLevel;
    private SeekBar mBeautifulSeekbarEyeLevel;
    private TextView mBeautifulNumEyeLevel;
    private SeekBar mBeautifulSeekbarFaceLevel;
    private TextView mBeautifulNumFaceLevel;

    /**
     * Optional; a null listener still lets the number labels update.
     */
    private OnBeautifulFaceListener mListener;


    private ViewGroup mArFaceContentView;
    /**
     * Holds the panel background from the start of a drag until onStopTrackingTouch puts it back.
     */
    private Drawable mArFaceContentBk;

    private Activity mContext;

    public BeautifulFaceDialogDebug(Activity context) {
        super(context, R.style.ugc_capture_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_capture_face_layout_debug);
        // Anchors the window to the bottom edge, sizes it to the full screen width with
        // wrap-content height, and lets a touch outside dismiss it.
        this.setCanceledOnTouchOutside(true);
        Window win = getWindow();
        win.setWindowAnimations(R.style.ugc_capture_dialog_animation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = UIUtils.getScreenWidth(mContext);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // Must run after setContentView, because findViewById searches the content set there.
        initView();
    }

    private void initView() {
        mArFaceContentView = findViewById(R.id.ar_face_content);
        mBeautifulSeekbarWhiteLevel = findViewById(R.id.beautiful_seekbar_whitelevel);
        mBeautifulNumWhiteLevel = findViewById(R.id.beautiful_num_whitelevel);
        mBeautifulSeekbarWhiteLevel.setOnSeekBarChangeListener(this);

        mBeautifulSeekbarBlureLevel = findViewById(R.id.beautiful_seekbar_blurelevel);
        mBeautifulNumBlureLevel = findViewById(R.id.beautiful_num_blurelevel);
        mBeautifulSeekbarBlureLevel.setOnSeekBarChangeListener(this);

        mBeautifulSeekbarRedLevel = findViewById(R.id.beautiful_seekbar_redlevel);
        mBeautifulNumRedLevel = findViewById(R.id.beautiful_num_redlevel);
        mBeautifulSeekbarRedLevel.setOnSeekBarChangeListener(this);

        mBeautifulSeekbarEyeLevel = findViewById(R.id.beautiful_seekbar_eyelevel);
        mBeautifulNumEyeLevel = findViewById(R.id.beautiful_num_eyelevel);
        mBeautifulSeekbarEyeLevel.setOnSeekBarChangeListener(this);

        mBeautifulSeekbarFaceLevel = findViewById(R.id.beautiful_seekbar_facelevel);
        mBeautifulNumFaceLevel = findViewById(R.id.beautiful_num_facelevel);
        mBeautifulSeekbarFaceLevel.setOnSeekBarChangeListener(this);

    }

    public void setBeautifulListener(OnBeautifulFaceListener listener){
        mListener = listener;
    }

    /**
     * Matches the bar by reference. The label is updated before the listener is checked, so it
     * always shows the current value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar == mBeautifulSeekbarWhiteLevel){
            mBeautifulNumWhiteLevel.setText(String.valueOf(progress));
            if(mListener != null ){
                mListener.onWhiteLevel(progress);
            }
        }else if(seekBar == mBeautifulSeekbarBlureLevel){
            mBeautifulNumBlureLevel.setText(String.valueOf(progress));
                if(mListener != null ){
                    mListener.onBlureLevel(progress);
                }
        }else if(seekBar == mBeautifulSeekbarRedLevel){
            mBeautifulNumRedLevel.setText(String.valueOf(progress));
            if(mListener != null ){
                mListener.onRedLevel(progress);
            }
        }else if(seekBar == mBeautifulSeekbarEyeLevel){
            mBeautifulNumEyeLevel.setText(String.valueOf(progress));
            if(mListener != null ){
                mListener.onEyeLevel(progress);
            }
        }else if(seekBar == mBeautifulSeekbarFaceLevel){
            mBeautifulNumFaceLevel.setText(String.valueOf(progress));
            if(mListener != null ){
                mListener.onFaceLevel(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The dragged bar's parent is the row that stays visible; it can match only if it is a
        // direct child of mArFaceContentView.
        View view = (View) seekBar.getParent();

        int childCount = mArFaceContentView.getChildCount();
        mArFaceContentBk = mArFaceContentView.getBackground();
        mArFaceContentView.setBackground(null);
        for(int i = 0 ; i < childCount ;i++){
            View childView = mArFaceContentView.getChildAt(i);

            if(childView != view){
                // Alpha 0 hides the rows while they keep their layout space, so nothing shifts
                // during the drag.
                childView.setAlpha(0);
            }
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int childCount = mArFaceContentView.getChildCount();
        // Restores the background saved at drag start and makes every child opaque again.
        mArFaceContentView.setBackground(mArFaceContentBk);
        for(int i = 0 ; i < childCount ;i++){
            View childView = mArFaceContentView.getChildAt(i);
            childView.setAlpha(1);
        }
    }

    public interface OnBeautifulFaceListener{
        void onEyeLevel(int level);
        void onBeautiful(int level);
        void onWhiteLevel(int level);
        void onBlureLevel(int level);
        void onRedLevel(int level);
        void onFaceLevel(int level);
        void onThinFace(int level);
    }


    /**
     * Call before the dialog is shown; the values take effect in the next onStart.
     */
    public void setData(float mBeautifyWhiteLevel, float mBeautifyBlurLevel, float mBeautifyRedLevel, float mBigEyeLevel, float mThinFaceLevel) {
        mBeautyWhite = mBeautifyWhiteLevel;
        mBeautyBlure = mBeautifyBlurLevel;
        mBeautyRed = mBeautifyRedLevel;
        mBigEye = mBigEyeLevel;
        mThinFace = mThinFaceLevel;
    }


    @Override
    protected void onStart() {
        // The cast truncates, so 0.333 with a maximum of 100 gives 33. setProgress calls
        // onProgressChanged when the value changes, so the listener and labels also receive these
        // starting values.
        mBeautifulSeekbarWhiteLevel.setProgress((int)(mBeautyWhite * mBeautifulSeekbarWhiteLevel.getMax()));
        mBeautifulSeekbarBlureLevel.setProgress((int)(mBeautyBlure * mBeautifulSeekbarBlureLevel.getMax()));
        mBeautifulSeekbarRedLevel.setProgress((int)(mBeautyRed * mBeautifulSeekbarRedLevel.getMax()));
        mBeautifulSeekbarEyeLevel.setProgress((int)(mBigEye * mBeautifulSeekbarEyeLevel.getMax()));
        mBeautifulSeekbarFaceLevel.setProgress((int)(mThinFace * mBeautifulSeekbarFaceLevel.getMax()));
        super.onStart();
    }

    public void setBeautifulSeekBarProgress(int progress){
    }

    public void setThinFaceSeekBarProgress(int progress){
    }
}
