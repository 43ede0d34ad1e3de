/*
 * Builds a modal dialog with a title, two message lines and two buttons, filled in by chainable
 * setters that also make each view visible. Both constructors run initView. It inflates the
 * layout, blocks dismissal by outside touch, sets the window width to the screen width minus 84
 * dp, and caches the five text views. onResize applies the same width rule to dimensions the
 * caller passes in, so the side margins survive screen-size changes.
 */
package com.baidu.ugc.ui.module;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.baidu.ugc.R;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.utils.UIUtils;

public class CommonDialog extends Dialog implements OnScreenResizeInterface {

    /**
     * Used by initView and onResize to read display metrics and to convert dp to pixels.
     */
    private Activity mContext;

    private TextView mTitle;
    private TextView mMessageOne;
    private TextView mMessageTwo;
    private TextView mCancelBtn;
    private TextView mOkBtn;

    public CommonDialog(@NonNull Activity context) {
        super(context, R.style.ugc_capture_checked_dialog);
        mContext = context;
        initView();
    }

    public CommonDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    /**
     * Each setter returns this, so calls chain, e.g. new
     * CommonDialog(a).setMainTitle(t).setPositiveButton(ok, l).show().
     */
    public CommonDialog setMainTitle(@StringRes int resId) {
        mTitle.setText(resId);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessageOne(@StringRes int resId) {
        mMessageOne.setText(resId);
        mMessageOne.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessageOne(String msg) {
        mMessageOne.setText(msg);
        mMessageOne.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessageTwo(@StringRes int resId) {
        mMessageTwo.setText(resId);
        mMessageTwo.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The listener goes straight onto the button view and nothing here dismisses the dialog, so
     * the listener must call dismiss itself when that is wanted.
     */
    public CommonDialog setNegativeButton(@StringRes int resId, View.OnClickListener clickListener) {
        mCancelBtn.setText(resId);
        mCancelBtn.setOnClickListener(clickListener);
        mCancelBtn.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setPositiveButton(@StringRes int resId, View.OnClickListener clickListener) {
        mOkBtn.setText(resId);
        mOkBtn.setOnClickListener(clickListener);
        mOkBtn.setVisibility(View.VISIBLE);
        return this;
    }

    private void initView() {
        // Must come before the findViewById calls below, because the views exist only once the
        // layout is inflated.
        setContentView(R.layout.ugc_capture_common_dialog);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: if dip2px converts at density 3.0, 84 dp is 252 px, so a 1080 px wide screen
        // gives an 828 px wide window.
        lp.width = (int) d.widthPixels - UIUtils.dip2px(mContext, 84); // 宽度
        dialogWindow.setAttributes(lp);

        mTitle = findViewById(R.id.ugc_capture_common_dialog_title);
        mMessageOne = findViewById(R.id.ugc_capture_common_dialog_message_one);
        mMessageTwo = findViewById(R.id.ugc_capture_common_dialog_message_two);
        mCancelBtn = findViewById(R.id.ugc_capture_common_dialog_cancelbtn);
        mOkBtn = findViewById(R.id.ugc_capture_common_dialog_okbtn);
    }

    @Override
    public void onResize(int width, int height) {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Uses the width handed in rather than fresh display metrics, so the caller decides what
        // counts as the screen width.
        lp.width = (int) width - UIUtils.dip2px(mContext, 84); // 宽度
        dialogWindow.setAttributes(lp);
    }
}
