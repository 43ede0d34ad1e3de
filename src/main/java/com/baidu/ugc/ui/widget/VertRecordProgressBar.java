package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical progress bar of the follow and chorus shoots: one segment per recorded clip, filled
 * from the top, with a mark at the minimum duration. Durations are seconds; setProgress takes the
 * current clip's time in ms. When the total reaches the maximum the listener gets onFinish.
 */
public class VertRecordProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Finished clips, in ms. */
    private final List<Long> mSegments = new ArrayList<>();
    private long mCurrent;
    private boolean mRunning;
    private int mMinDuration;
    private int mMaxDuration;
    private boolean mIsAbandonMin;
    private boolean mShowDeleteLastTip;
    private boolean mFinished;
    private OnProgressListener mOnProgressListener;

    public VertRecordProgressBar(Context context) {
        this(context, null);
    }

    public VertRecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        invalidate();
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    /** Recorded seconds, all clips and the running one. */
    public float getProgress() {
        long total = mCurrent;
        for (long segment : mSegments) {
            total += segment;
        }
        return total / 1000f;
    }

    /** Starts a new clip. */
    public void start() {
        mRunning = true;
        mCurrent = 0;
    }

    /** Ends the running clip. */
    public void stop() {
        if (mRunning) {
            mSegments.add(mCurrent);
            mCurrent = 0;
            mRunning = false;
        }
        invalidate();
    }

    /** time: the running clip's length in ms. */
    public void setProgress(long time) {
        if (!mRunning) {
            return;
        }
        mCurrent = time;
        invalidate();
        float progress = getProgress();
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgress(progress);
            if (!mFinished && mMaxDuration > 0 && progress >= mMaxDuration) {
                mFinished = true;
                mOnProgressListener.onFinish();
            }
        }
    }

    /** Fills the bar to the maximum. */
    public void setMaxProgress() {
        mSegments.clear();
        mSegments.add(mMaxDuration * 1000L);
        mCurrent = 0;
        invalidate();
    }

    public void deleteLast() {
        if (!mSegments.isEmpty()) {
            mSegments.remove(mSegments.size() - 1);
        }
        mFinished = false;
        mShowDeleteLastTip = false;
        invalidate();
    }

    public void deleteAll() {
        mSegments.clear();
        mCurrent = 0;
        mRunning = false;
        mFinished = false;
        invalidate();
    }

    /** true hides the minimum-duration mark. */
    public void setIsAbandonMin(boolean isAbandonMin) {
        mIsAbandonMin = isAbandonMin;
    }

    /** Shows the last clip marked for deletion. */
    public void setShowDeleteLastTip(boolean show) {
        mShowDeleteLastTip = show;
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mMaxDuration <= 0) {
            return;
        }
        mPaint.setColor(0x33FFFFFF);
        canvas.drawRect(0, 0, width, height, mPaint);
        float perMs = height / (mMaxDuration * 1000f);
        float top = 0;
        for (int i = 0; i < mSegments.size(); i++) {
            float bottom = top + mSegments.get(i) * perMs;
            boolean last = i == mSegments.size() - 1;
            mPaint.setColor(last && mShowDeleteLastTip ? Color.RED : 0xFFFF4141);
            canvas.drawRect(0, top, width, bottom - (last ? 0 : 2), mPaint);
            top = bottom;
        }
        if (mRunning) {
            mPaint.setColor(0xFFFF4141);
            canvas.drawRect(0, top, width, top + mCurrent * perMs, mPaint);
        }
        if (!mIsAbandonMin && mMinDuration > 0) {
            mPaint.setColor(Color.WHITE);
            float y = mMinDuration * 1000f * perMs;
            canvas.drawRect(0, y, width, y + 2, mPaint);
        }
    }

    public interface OnProgressListener {
        /** time: recorded seconds. */
        void onProgress(float time);

        void onFinish();
    }
}
