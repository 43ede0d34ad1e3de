/*
 * Shows a panel, inflated into this LinearLayout, with horizontal and vertical camera orientation
 * buttons. A click reports "h" or "v" to an OnCameraRotationSwitchClickListener set via
 * setmListener, and setViewRotation re-lays out the title and swaps the button icons for the given
 * orientation.
 */
package com.baidu.ugc.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class CameraRotationSwitchDialog extends LinearLayout implements
    View.OnClickListener  {

    private TextView dialogTitle;
    private TextView horizontalBtn, verticalBtn ;
    private Context mContext;
    private View mRootView;

    /**
     * Null until setmListener is called; clicks before that are ignored.
     */
    private OnCameraRotationSwitchClickListener mListener;

    public CameraRotationSwitchDialog(Context context) {
        super(context);
        init(context);
    }

    public CameraRotationSwitchDialog(Context context,
        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraRotationSwitchDialog(Context context,
        @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        mRootView = LayoutInflater.from(context)
            .inflate(R.layout.layout_camera_rotation_switch,
                this, true);
        initView();
    }

    public void setmListener(OnCameraRotationSwitchClickListener mListener) {
        this.mListener = mListener;
    }

    private void initView() {
        dialogTitle = mRootView.findViewById(R.id.camera_rotation_dialog_title);
        horizontalBtn = mRootView.findViewById(R.id.horizontal_btn);
        horizontalBtn.setOnClickListener(this);
        verticalBtn = mRootView.findViewById(R.id.vertical_btn);
        verticalBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // The "h" and "v" strings are the same values the setViewRotation methods test for.
        if (resId == R.id.horizontal_btn) {
            if(mListener != null){
                mListener.onCameraRotationSwitch("h");
            }
        } else if (resId == R.id.vertical_btn) {
            if(mListener != null){
                mListener.onCameraRotationSwitch("v");
            }
        }
    }

    /**
     * 横竖屏切换
     */
    public interface OnCameraRotationSwitchClickListener {
        /**
         * Receives "h" for horizontal or "v" for vertical.
         */
        void onCameraRotationSwitch(String screen);
    }

    //视图所需进行二次适配
    public void setViewRotation(String orientation) {
        // The cast requires the title's parent in the layout to be a FrameLayout; any other parent
        // throws ClassCastException.
        FrameLayout.LayoutParams dialogTitleParams = (FrameLayout.LayoutParams) dialogTitle.getLayoutParams();
        if ("h".equalsIgnoreCase(orientation)) {
            dialogTitle.setText(R.string.ugc_capture_widget_camera_rotation);
            dialogTitle.setRotation(90);
            // Horizontal mode drops the title's top margin to 0. The vertical branch sets it again
            // from dip2px, so switching back and forth restores it.
            dialogTitleParams.topMargin=0;
            dialogTitle.setLayoutParams(dialogTitleParams);
            horizontalBtn.setRotation(90);
            // The drawable goes in the top slot, above the text. The selected icon marks the
            // horizontal button and the unselected icon marks the vertical one.
            horizontalBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_camera_rotation_horizontal_selected, 0,0);
            verticalBtn.setRotation(90);
            verticalBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_camera_rotation_vertical_unselected, 0,0);
        } else {
            dialogTitle.setText(R.string.ugc_capture_widget_camera_rotation_v);
            // Converts 39 dp to pixels for the screen density, so the margin looks the same on any
            // device.
            dialogTitleParams.topMargin = UIUtils.dip2px(getContext(), 39f);
            dialogTitle.setLayoutParams(dialogTitleParams);
            dialogTitle.setRotation(0);
            horizontalBtn.setRotation(0);
            horizontalBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_camera_rotation_horizontal_unselected, 0,0);
            verticalBtn.setRotation(0);
            verticalBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_camera_rotation_vertical_selected, 0,0);
        }
    }
}
