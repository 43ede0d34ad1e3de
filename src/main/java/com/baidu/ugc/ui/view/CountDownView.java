/*
 * A 3‑2‑1 countdown overlay shown before recording, driven by a CustomCountDownTimer of 3000 ms
 * with 1000 ms ticks. startCountDown shows the number and starts the timer; on its first call it
 * also shows a tip text. When the timer finishes, the listener is called and then dropped, and the
 * overlay is hidden. onPause and detaching from the window hide the overlay and drop the listener.
 * While a countdown runs, the view consumes all touches.
 */
package com.baidu.ugc.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.ui.widget.CustomCountDownTimer;
import com.baidu.ugc.ui.widget.VerticalTextView;

/**
 * 倒数view,视频录制加载的倒数组件,3.2.1.开始
 */

public class CountDownView extends RelativeLayout {

    private CustomCountDownTimer mCountDownTimer;
    private CountDownListener listener;
    /**
     * -1 means no tick has run yet in the current countdown, so the next tick shows 3.
     */
    public int timeNow = -1;
    private TextView mCountDownTextView;
    private VerticalTextView mTips;
    /**
     * True until the first startCountDown, onPause-free detach or reset, so the tip shows at most
     * once.
     */
    private boolean isFirst;
    private LinearLayout mCountDownTextLayout;
    /**
     * True while a countdown runs. dispatchTouchEvent returns it.
     */
    private boolean starting;

    public CountDownView(Context context) {
        super(context);
        init();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.count_down_layout, this);
        mCountDownTextLayout = findViewById(R.id.first_kok_tip_layout);
        mCountDownTextView = findViewById(R.id.record_count_down_view);
        mCountDownTextView.setTextColor(getContext().getResources().getColor(R.color.color_ffffff));
        mCountDownTextView.setTextSize(100f);
        mTips = findViewById(R.id.first_kok_tip);
        mTips.setTextColor(getContext().getResources().getColor(R.color.color_ffffff));
        mTips.setTextSize(22f);
        isFirst = true;
        // Total time 3000 ms, tick interval 1000 ms.
        mCountDownTimer = new CustomCountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // The first tick sets the value to 3 and each later tick subtracts one, giving 3,
                // 2, 1.
                if (timeNow == -1) {
                    timeNow = 3;
                } else {
                    timeNow--;
                }

                mCountDownTextView.setText(timeNow + "");
            }

            @Override
            public void onFinish() {
                // The listener is called before it is set to null, so each started countdown
                // notifies it at most once.
                if (listener != null)
                    listener.onFinish();
                mCountDownTextView.setVisibility(GONE);
                mCountDownTextLayout.setVisibility(GONE);
                timeNow = -1;
                listener = null;
                starting = false;
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Cancelling the timer keeps onFinish from running later. The listener is dropped without
     * being called, and the whole view is hidden as well.
     */
    public void onPause() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTextView.setVisibility(GONE);
        mCountDownTextLayout.setVisibility(GONE);
        setVisibility(GONE);
        timeNow = -1;
        listener = null;
        starting = false;
    }

    /**
     * Setting isFirst to false means a view that is reattached never shows the tip again.
     */
    private void reset() {
        mCountDownTextView.setVisibility(GONE);
        mCountDownTextLayout.setVisibility(GONE);
        listener = null;
        starting = false;
        isFirst = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While counting, every event is consumed and none reach child views. Otherwise false is
        // returned, so the event is left for views behind this one.
        return starting;
    }

    public void startCountDown(String presentation, CountDownListener listener) {
        starting = true;
        this.listener = listener;
        mCountDownTextView.setVisibility(VISIBLE);
        mCountDownTextView.bringToFront();
        if (mCountDownTimer != null) {
            // Resetting to -1 makes the first tick of this run show 3, even if an earlier run was
            // cut short.
            timeNow = -1;
            mCountDownTimer.start();
        }
        if (isFirst) {
            if (!TextUtils.isEmpty(presentation)) {
                mTips.setWordText(presentation, true);
            } else {
                // Default tip used when presentation is null or empty.
                mTips.setWordText("请演唱红色部分", true);
            }
            mCountDownTextLayout.setVisibility(VISIBLE);
            // The tip's height is set from its getWordWidth() value, then a relayout is requested
            // so the new height takes effect.
            ViewGroup.LayoutParams layoutParams = mTips.getLayoutParams();
            if (layoutParams != null)
                layoutParams.height = (int) mTips.getWordWidth();

            mTips.requestLayout();
        }
        // Cleared on every call, so only the first call ever shows the tip.
        isFirst = false;
    }

    public interface CountDownListener {
        void onFinish();
    }
}
