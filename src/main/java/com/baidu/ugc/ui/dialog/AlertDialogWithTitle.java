/*
 * A builder-style alert dialog with optional title, message and up to two buttons. builder() must
 * be called first: it inflates the layout, hides every optional part, creates the Dialog and sizes
 * its window. The setters then fill texts and listeners and record which parts were used. show()
 * reads those flags in setLayout to make parts visible and pick button backgrounds before
 * displaying. Every button click dismisses the dialog after running its listener.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class AlertDialogWithTitle {

    private Context context;
    private Dialog dialog;
    private LinearLayout mLayoutBg;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    private View btnDivider;

    private Display display;

    /**
     * Set by the setters and read only at show time; until then the views stay GONE as builder
     * left them.
     */
    private boolean showMsg = false;
    private boolean showTitle = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public  AlertDialogWithTitle(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before any setter, since the views and dialog used by them are created here.
     */
    public AlertDialogWithTitle builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_with_title, null);
        mLayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        // 获取自定义Dialog布局中的控件
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setVisibility(View.GONE);
        txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        txtMsg.setVisibility(View.GONE);

        btnNeg = (Button) view.findViewById(R.id.btn_neg);
        btnNeg.setVisibility(View.GONE);
        btnPos = (Button) view.findViewById(R.id.btn_pos);
        btnPos.setVisibility(View.GONE);
        btnDivider = view.findViewById(R.id.btn_divider);
        btnDivider.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        //设置点击外周不取消dialog
        dialog.setCanceledOnTouchOutside(false);

        // 调整dialog背景大小
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window width is screen width minus 84dp; e.g. if dip2px gives 252 on a 1080px-wide
        // screen, the dialog is 828px wide.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(context, 84);
        // 设置背景变暗程度
        lp.dimAmount = 0.5f;
        // 设置背景变暗
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public AlertDialogWithTitle setTitle(String title) {
        showTitle = true;
        // An empty title falls back to a fixed default text; null is passed straight to setText.
        if ("".equals(title)) {
            txtTitle.setText("标题");
        } else {
            txtTitle.setText(title);
        }
        return this;
    }

    public AlertDialogWithTitle setMsg(String msg) {
        showMsg = true;
        if ("".equals(msg)) {
            txtMsg.setText("内容");
        } else {
            txtMsg.setText(msg);
        }
        return this;
    }

    /**
     * This governs back-key cancelling only; touches outside were already disabled in builder.
     */
    public AlertDialogWithTitle setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialogWithTitle setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btnPos.setText("确定");
        } else {
            btnPos.setText(text);
        }
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed, so it still sees the dialog
                // open.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogWithTitle setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btnNeg.setText("取消");
        } else {
            btnNeg.setText(text);
        }
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the positive button, a null listener is allowed here and the click only
                // dismisses.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Convenience overload whose button only dismisses the dialog.
     */
    public AlertDialogWithTitle setNegativeButton(String text) {
        showNegBtn = true;
        if ("".equals(text)) {
            btnNeg.setText("取消");
        } else {
            btnNeg.setText(text);
        }
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 设置布局
     */
    private void setLayout() {
        if (showTitle) {
            txtTitle.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            txtMsg.setVisibility(View.VISIBLE);
        }

        // With no button configured, a default positive button is shown with fixed text and a
        // dismiss-only click handler.
        if (!showPosBtn && !showNegBtn) {
            btnPos.setText("确定");
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setBackgroundResource(R.drawable.alertdialog_single_selector);
            btnPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // With both buttons, the divider appears and they get left and right backgrounds; a single
        // button gets the single-style background.
        if (showPosBtn && showNegBtn) {
            btnDivider.setVisibility(View.VISIBLE);
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btnNeg.setVisibility(View.VISIBLE);
            btnNeg.setBackgroundResource(R.drawable.alertdialog_left_selector);
        }

        if (showPosBtn && !showNegBtn) {
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!showPosBtn && showNegBtn) {
            btnNeg.setVisibility(View.VISIBLE);
            btnNeg.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * setLayout only ever makes views visible, so calling show again after more setters adds parts
     * but hides none.
     */
    public void show() {
        setLayout();
        dialog.show();
    }
}
