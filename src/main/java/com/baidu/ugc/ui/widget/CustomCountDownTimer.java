package com.baidu.ugc.ui.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

/**
 * Counts down on a Handler. onTick gets the time left once per interval and onFinish runs once
 * when the end point is reached. A total of zero or less finishes at once inside start().
 */
public abstract class CustomCountDownTimer {

    /**
     * 总时间
     */
    private final long mMillisInFuture;
    /**
     * 倒计时结束的时间点
     */
    private long mStopTimeInFuture;
    /**
     * 时间间隔
     */
    private final long mCountdownInterval;
    /**
     * 是否cancel
     */
    private boolean mCancelled = false;

    private static final int MSG = 1;

    /**
     *
     * @param millisInFuture 倒计时的时间 ms
     * @param countDownInterval 时间间隔 ms
     */
    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public final synchronized CustomCountDownTimer start() {
        // Clearing the flag lets a cancelled timer be started again.
        mCancelled = false;
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // The end point comes from elapsedRealtime, so wall-clock changes don't move it. Each tick
        // recomputes the time left from it instead of counting intervals.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CustomCountDownTimer.this) {
                // This catches a message already being dispatched when cancel() removed the queued
                // ones.
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                Log.d("MyCountDownTimer","millisLeft = "+millisLeft);

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // never wait past the end point, so onFinish fires on time
                    delay = Math.min(delay, mStopTimeInFuture - SystemClock.elapsedRealtime());

                    // Example: interval 1000 and onTick took 2500 gives delay -1500, then -500,
                    // then 500. The next tick stays on the interval grid.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

}
