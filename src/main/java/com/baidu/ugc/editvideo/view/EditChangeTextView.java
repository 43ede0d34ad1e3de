/*
 * Panel for choosing between original-text and bilingual subtitles. Tapping either option calls
 * the matching listener method. Every click handled here, including one on the panel background,
 * then hides the panel. showOriginalText marks the current choice by showing the cover view over
 * one option and hiding the other.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;

public class EditChangeTextView extends FrameLayout implements View.OnClickListener {

    private View mChangeLanguageRootView;
    private TextView mOriginalTextTV;
    private TextView mBilingualTV;
    private View mCancel;
    private View mOriginalTextCover;
    private View mBilingualCover;
    private View mRootView;
    private OnEditChangeTextViewViewClickListener mOnEditChangeTextViewViewClickListener;

    public interface OnEditChangeTextViewViewClickListener {
        void onOriginalSubtitle();

        void onBilingualSubtitle();
    }

    public EditChangeTextView(@NonNull Context context) {
        this(context, null);
    }

    public EditChangeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initListener, because initListener sets click handlers on the views
     * that initView looks up; initData does nothing.
     */
    public EditChangeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initData();
        initListener();
    }

    public void setOnEditChangeTextViewViewClickListener(OnEditChangeTextViewViewClickListener listener) {
        mOnEditChangeTextViewViewClickListener = listener;
    }

    private void initView() {
        // inflate with this as the root attaches the layout and returns this view itself, so
        // mRootView is the panel and its click handler catches taps on the background.
        mRootView = inflate(getContext(), R.layout.layout_edit_change_text, this);
        mChangeLanguageRootView = mRootView.findViewById(R.id.change_language_root);
        mOriginalTextTV = (TextView) mRootView.findViewById(R.id.original_text_tv);
        mBilingualTV = (TextView) mRootView.findViewById(R.id.bilingual_tv);
        mCancel = mRootView.findViewById(R.id.tv_cancel);
        mOriginalTextCover = mRootView.findViewById(R.id.original_text_cover);
        mBilingualCover = mRootView.findViewById(R.id.bilingual_cover);
    }

    private void initListener() {
        mOriginalTextTV.setOnClickListener(this);
        mBilingualTV.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // A background tap reaches onClick, matches no option and just hides the panel without
        // calling the listener.
        mRootView.setOnClickListener(this);
    }

    private void initData() {
    }

    /**
     * 显示原文还是双语字幕
     * @param showOriginalText true原文、false双语
     */
    public void showOriginalText(boolean showOriginalText) {
        // Exactly one cover is visible after each call; true marks the original text, false the
        // bilingual option.
        if (showOriginalText) {
            mOriginalTextCover.setVisibility(View.VISIBLE);
            mBilingualCover.setVisibility(View.GONE);
        } else {
            mBilingualCover.setVisibility(View.VISIBLE);
            mOriginalTextCover.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.original_text_tv) {
            if (mOnEditChangeTextViewViewClickListener != null) {
                mOnEditChangeTextViewViewClickListener.onOriginalSubtitle();
            }

        } else if (id == R.id.bilingual_tv) {
            if (mOnEditChangeTextViewViewClickListener != null) {
                mOnEditChangeTextViewViewClickListener.onBilingualSubtitle();
            }

        } else if (id == R.id.cancel_iv) {
            setVisibility(GONE);
        } else if (id == R.id.select_iv) {
            setVisibility(GONE);
        }
        // Runs after every branch, so the panel hides after a subtitle choice as well as after
        // taps on tv_cancel or the background, which match no branch above.
        this.setVisibility(GONE);
    }

}
