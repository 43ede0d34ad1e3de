/*
 * Shows a bottom-anchored, full-width sheet with confirm and cancel views. A tap on either view
 * forwards to the registered FilterSwitchEventListener and then dismisses the sheet.
 */
package com.baidu.ugc.editvideo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.ugc.R;

public class SwitchFilterDialog extends Dialog implements View.OnClickListener {

    private View mSureSwitchFilter, mCancelSwitchFilter;
    private FilterSwitchEventListener mListener;

    public SwitchFilterDialog(Context context) {
        super(context, R.style.ugc_capture_bottom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_capture_switch_filter_layout);
        // Touching outside closes the sheet without calling either listener method.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.ugc_capture_dialog_animation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        initView();
    }


    private void initView() {
        // The views exist only after setContentView, so this must run after onCreate has set the
        // layout.
        mSureSwitchFilter = findViewById(R.id.sure_switch_tv);
        mCancelSwitchFilter = findViewById(R.id.cancel_switch_tv);
        mSureSwitchFilter.setOnClickListener(this);
        mCancelSwitchFilter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the id match and the dismiss() run on every click, even when no listener is
        // registered.
        int id = v.getId();
        if (id == R.id.sure_switch_tv) {
            if (mListener != null) {
                mListener.onSureChange();
            }
        } else if (id == R.id.cancel_switch_tv) {
            if (mListener != null) {
                mListener.onCancelChange();
            }
        }
        dismiss();
    }

    /**
     * The listener is read at click time, so it can be set before or after show(), and null is
     * allowed.
     */
    public void setFilterSwitchEventListener(FilterSwitchEventListener listener) {
        mListener = listener;
    }

    /**
     * onSureChange follows the confirm tap and onCancelChange the cancel tap; an outside touch
     * triggers neither.
     */
    public interface FilterSwitchEventListener {
        void onSureChange();
        void onCancelChange();
    }
}
