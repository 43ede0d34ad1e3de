/*
 * Confirmation bar with a cancel button, a confirm button and a text label, inflated from one
 * layout, with every tap forwarded to a single OnConfirmListener. Cancel and confirm map to
 * onConfirm(false) and onConfirm(true), and the label maps to onClose. setText shows both buttons
 * next to a caption, while setCloseStyle hides them so only the label, which closes, remains. The
 * state field only stores a caller-chosen value such as VOLUME or CLIP.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;

public class ConfirmTabLayout extends RelativeLayout implements OnClickListener{
    /**
     * 调节音量
     */
    public static final int VOLUME = 1;
    /**
     * 裁剪
     */
    public static final int CLIP = 2;

    /**
     * Holds whichever mode the caller set, such as VOLUME or CLIP; this class stores it but never
     * branches on it.
     */
    private int mState;
    private View mConfirmNo;
    private View mConfirmYes;
    private TextView mConfirmText;
    private OnConfirmListener mListener;

    public ConfirmTabLayout(Context context) {
        super(context);
        initView();
    }

    public ConfirmTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConfirmTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors; it assumes the layout contains confirm_no, confirm_yes and
     * confirm_text, because all three get this view as their click handler.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_edit_music_volume, this);

        mConfirmNo = findViewById(R.id.confirm_no);
        mConfirmYes = findViewById(R.id.confirm_yes);
        mConfirmText = (TextView) findViewById(R.id.confirm_text);

        mConfirmNo.setOnClickListener(this);
        mConfirmYes.setOnClickListener(this);
        mConfirmText.setOnClickListener(this);
    }

    /**
     * Restores the two-button style after setCloseStyle, updating the caption at the same time.
     */
    public void setText(String text) {
        mConfirmText.setText(text);
        mConfirmYes.setVisibility(VISIBLE);
        mConfirmNo.setVisibility(VISIBLE);
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    /**
     * Leaves only the label, so the only callback left reachable by tapping is onClose.
     */
    public void setCloseStyle(String text) {
        mConfirmYes.setVisibility(GONE);
        mConfirmNo.setVisibility(GONE);
        mConfirmText.setText(text);
    }

    /**
     * Implemented by the caller; a single instance receives both the yes/no answer and the close
     * tap.
     */
    public interface OnConfirmListener {
        public void onConfirm(boolean isOk);

        public void onClose();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // With no listener set, taps are silently ignored.
        if (i == R.id.confirm_no) {
            if (mListener != null) {
                mListener.onConfirm(false);
            }

        } else if (i == R.id.confirm_yes) {
            if (mListener != null) {
                mListener.onConfirm(true);
            }

        } else if (i == R.id.confirm_text) {
            if (mListener != null) {
                mListener.onClose();
            }

        }
    }

}
