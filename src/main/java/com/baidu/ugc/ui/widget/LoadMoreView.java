/*
 * A load-more footer for lists: a looping Lottie animation shows loading, and a tap on the label
 * is reported to OnLoadMoreErrorListener. The MRelativeLayout constructor inflates the layout and
 * calls onFindView, which binds the views and starts the animation. Changing the visibility of the
 * whole view, or of the animation alone, starts or cancels playback, so a hidden footer does not
 * animate. reset returns the footer to its loading state.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ugc.R;

public class LoadMoreView extends MRelativeLayout<Void> {

    private LottieAnimationView mAnimView;

    private TextView mLabel;

    private OnLoadMoreErrorListener mOnLoadMoreErrorListener;

    /**
     * Read by the superclass constructor, so it must not depend on this class's fields.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.ugc_load_more_view;
    }

    public LoadMoreView(Context context) {
        super(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFindView() {
        mAnimView = (LottieAnimationView) findViewById(R.id.load_more_anim_view);
        mLabel = (TextView)findViewById(R.id.load_more_label);
        // The listener field is read at click time, so a listener set after construction is still
        // used; with none set, taps do nothing.
        mLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnLoadMoreErrorListener) {
                    mOnLoadMoreErrorListener.loadMoreError();
                }
            }
        });

        mAnimView.playAnimation();
    }

    @Override
    protected void onApplyData() {
    }

    @Override
    protected void onBindListener() {

    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            mAnimView.playAnimation();
        } else {
            mAnimView.cancelAnimation();
        }
        super.setVisibility(visibility);
    }

    public void setAnimViewVisibility(int visibility) {
        if (visibility == VISIBLE) {
            mAnimView.playAnimation();
        } else {
            mAnimView.cancelAnimation();
        }
        mAnimView.setVisibility(visibility);
    }

    /**
     * A null or empty label is ignored and leaves the label's text and visibility unchanged;
     * nothing here hides the label.
     */
    public void setLoadMoreLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            mLabel.setVisibility(VISIBLE);
            mLabel.setText(label);
        }
    }
    public void setLoadMoreLabel(int labelResourceId) {
        String label = getResources().getString(labelResourceId);
        if (!TextUtils.isEmpty(label)) {
            mLabel.setVisibility(VISIBLE);
            mLabel.setText(label);
        }
    }

    /**
     * The size is taken in sp. mLabel is null only if the layout has no view with that id.
     */
    public void setTextSize(int size) {
        if (null != mLabel) {
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setTextColor(int color) {
        if (null != mLabel) {
            mLabel.setTextColor(color);
        }
    }

    /**
     * Shows the animation and plays it again, then restores the default label text.
     */
    public void reset() {
        setAnimViewVisibility(VISIBLE);
        setLoadMoreLabel(R.string.ugc_load_more_label);
    }

    public void setLoadMoreErrorListener(OnLoadMoreErrorListener loadMoreErrorListener) {
        this.mOnLoadMoreErrorListener = loadMoreErrorListener;
    }

    public interface OnLoadMoreErrorListener {
        void loadMoreError();
    }
}
