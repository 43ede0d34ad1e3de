/*
 * Shows a dialog with a title, a message and three buttons, assembled through the nested Builder.
 * The constructor displays it at once, so build() both creates and shows it. With an unfinished
 * Activity context, the inflated view becomes the content of an AlertDialog sized to the window
 * width. Otherwise the view is added directly to the WindowManager as a full-screen overlay
 * window, which the back key closes. hide() tears down whichever path was taken, and onResize
 * changes only the AlertDialog path.
 */
package com.baidu.ugc.editvideo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.utils.UIUtils;

public class SaveAndExitDialog implements OnScreenResizeInterface {

    private Context mContext;
    /**
     * Set to null by hide() on the overlay path, after which isShowing() reports false.
     */
    private View mDialogView;
    /**
     * Non-null only on the overlay path, until hide() clears it.
     */
    private WindowManager dialogWindowManager;
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView btnTop;
    private TextView btnMiddle;
    private TextView btnBottom;
    /**
     * Non-null only when an unfinished Activity was supplied.
     */
    private AlertDialog mDialog;

    /**
     * Private, so instances come only from Builder.build(). A null or empty text leaves the
     * layout's default text in place.
     */
    private SaveAndExitDialog(Context context, String title, String msg, String topText, String middleText, String bottomText) {
        mContext = context;
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.save_and_exit_dialog, null);
        tvTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        tvMsg = (TextView) mDialogView.findViewById(R.id.tv_message);
        btnTop = (TextView) mDialogView.findViewById(R.id.btn_top);
        btnMiddle = (TextView) mDialogView.findViewById(R.id.btn_middle);
        btnBottom = (TextView) mDialogView.findViewById(R.id.btn_bottom);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }

        if (!TextUtils.isEmpty(topText)) {
            btnTop.setText(topText);
        }

        if (!TextUtils.isEmpty(middleText)) {
            btnMiddle.setText(middleText);
        }

        if (!TextUtils.isEmpty(bottomText)) {
            btnBottom.setText(bottomText);
        }

        // A finishing Activity cannot host the AlertDialog, so it falls through to the overlay
        // path like a non-Activity context.
        if (mContext instanceof Activity && !((Activity)mContext).isFinishing()) {
            mDialog = new AlertDialog.Builder(mContext).create();
            mDialog.show();
            // The window is set up after show(), replacing the AlertDialog's content with the
            // inflated view. The width comes from UIUtils.getWindowWidth.
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogWindow.setContentView(mDialogView);
                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                params.width = UIUtils.getWindowWidth(mContext);
                mDialog.getWindow().setAttributes(params);
            }
        } else {
            // On this path the view is added straight to the window manager as a full-screen
            // window with no Activity behind it.
            dialogWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.format = PixelFormat.RGBA_8888;

            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows.
            // Earlier releases use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            dialogWindowManager.addView(mDialogView, params);

            // The view must be focusable to receive key events, which the back-key handling below
            // relies on.
            mDialogView.setFocusableInTouchMode(true);
            mDialogView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Back removes the overlay through hide(). Returning false leaves the event
                    // unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hide();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 点击事件
     */
    private void setOnTopButtonClick(View.OnClickListener onTopClickListener) {
        // A null listener leaves the button without a handler. No button dismisses the dialog on
        // its own, so a listener must call hide() itself.
        if (onTopClickListener != null) {
            btnTop.setOnClickListener(onTopClickListener);
        }
    }

    private void setOnMiddleButtonClick(View.OnClickListener onMiddleClickListener) {
        if (onMiddleClickListener != null) {
            btnMiddle.setOnClickListener(onMiddleClickListener);
        }
    }

    private void setOnBottomButtonClick(View.OnClickListener onBottomListener) {
        if (onBottomListener != null) {
            btnBottom.setOnClickListener(onBottomListener);
        }
    }

    /**
     * context 为activity的时候 没用
     */
    public boolean isShowing() {
        // Reads only the view's visibility. After hide() on the overlay path the view reference is
        // null, so the result is false.
        boolean isShowing = false;
        if (mDialogView != null) {
            isShowing = (mDialogView.getVisibility() == View.VISIBLE);
        }

        return isShowing;
    }

    /**
     * 隐藏
     */
    public void hide() {
        // Each path is cleaned up independently, so calling hide() covers either way the dialog
        // was shown.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Clearing both references turns a second hide() into a no-op on the overlay path instead
        // of a second removeView.
        if (dialogWindowManager != null) {
            if (mDialogView != null) {
                dialogWindowManager.removeView(mDialogView);
                mDialogView = null;
            }
            dialogWindowManager = null;
        }
    }

    @Override
    public void onResize(int screenWidth, int screenHeight) {
        // Only the width follows screenWidth. On the overlay path mDialog is null, and the catch
        // absorbs the resulting exception, so nothing changes there.
        try {
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = screenWidth;
            dialogWindow.setAttributes(lp);
        }catch (Exception exception){

        }
    }

    /**
     * Collects texts and listeners for a single dialog. Anything left unset stays null, which
     * keeps the layout's default text and attaches no click listener.
     */
    public static class Builder {
        private Context mContext;
        private String title;
        private String msg;
        private String topText;
        private String middleText;
        private String bottomText;
        private View.OnClickListener topListener;
        private View.OnClickListener middleListener;
        private View.OnClickListener bottomListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setTopText(String topText) {
            this.topText = topText;
            return this;
        }

        public Builder setMiddleText(String middleText) {
            this.middleText = middleText;
            return this;
        }

        public Builder setBottomText(String bottomText) {
            this.bottomText = bottomText;
            return this;
        }

        public Builder setOnTopButtonClickListener(View.OnClickListener topListener) {
            this.topListener = topListener;
            return this;
        }

        public Builder setOnMiddleButtonClickListener(View.OnClickListener middleListener) {
            this.middleListener = middleListener;
            return this;
        }

        public Builder setOnBottomButtonClickListener(View.OnClickListener bottomListener) {
            this.bottomListener = bottomListener;
            return this;
        }

        public SaveAndExitDialog build() {
            // The dialog is already on screen when the constructor returns; the listeners are
            // attached right after.
            SaveAndExitDialog dialog = new SaveAndExitDialog(mContext, title, msg, topText, middleText, bottomText);
            dialog.setOnTopButtonClick(topListener);
            dialog.setOnMiddleButtonClick(middleListener);
            dialog.setOnBottomButtonClick(bottomListener);
            return dialog;
        }
    }
}
