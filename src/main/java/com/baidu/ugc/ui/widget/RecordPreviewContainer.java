/*
 * Builds the capture preview from two children, a full-size AspectGLSurfaceView and a 70 dp
 * FocusCircleView above it, and handles every touch itself. Each gesture starts on ACTION_DOWN by
 * clearing the zoom state. Two-finger moves then send pinch deltas to the state listener, and
 * ACTION_UP either ends the zoom or counts as a tap. mShowFocus is a one-shot switch:
 * setShowFocus(false) holds back the focus of the next tap only, because each tap sets it back to
 * true.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.ugc.camera.AspectGLSurfaceView;
import com.baidu.ugc.utils.UIUtils;

/**
 * The capture screen's preview: holds the camera surface and turns touches into focus (a tap, shown
 * with the focus circle while focus is on), zoom (two fingers) and closeView (every tap, with its y,
 * so the screen can close an open panel).
 */
public class RecordPreviewContainer extends FrameLayout {
    private AspectGLSurfaceView mSurfaceView;
    private FocusCircleView mFocusView;
    private boolean mShowFocus = true;
    private OnPreviewStateChangedListener mOnPreviewStateChangedListener;
    private OnViewClickListener mOnViewClickListener;
    /**
     * Finger spread in px at the previous two-finger move. It is -1 until the first such move of a
     * gesture, so that move only records a starting value.
     */
    private int mLastDistance = -1;
    /**
     * Set once a move in this gesture has had two fingers down; it makes ACTION_UP finish the zoom
     * instead of counting as a tap.
     */
    private boolean mZooming;

    public RecordPreviewContainer(Context context) {
        this(context, null);
    }

    public RecordPreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new AspectGLSurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFocusView = new FocusCircleView(context);
        // A 70 dp square anchored at the top left, so showFocus can place it with translations
        // alone.
        int size = UIUtils.dip2px(context, 70);
        addView(mFocusView, new LayoutParams(size, size, Gravity.LEFT | Gravity.TOP));
        mFocusView.setVisibility(INVISIBLE);
    }

    public AspectGLSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /** While false a tap does not focus (a panel is open and the tap closes it). */
    public void setShowFocus(boolean showFocus) {
        mShowFocus = showFocus;
    }

    public void setOnPreviewStateChangedListener(OnPreviewStateChangedListener listener) {
        mOnPreviewStateChangedListener = listener;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mZooming = false;
                // Reset for each gesture so a pinch never measures against the spread of an
                // earlier one.
                mLastDistance = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    mZooming = true;
                    // Spread between the first two pointers, truncated to whole pixels; e.g. 300
                    // px apart in x and 400 px in y gives 500.
                    int distance = (int) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    if (mLastDistance >= 0 && mOnPreviewStateChangedListener != null) {
                        // Positive while the fingers move apart: spreads of 500 then 520 send +20.
                        mOnPreviewStateChangedListener.onZoom(event, distance - mLastDistance);
                    }
                    mLastDistance = distance;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mZooming) {
                    if (mOnPreviewStateChangedListener != null) {
                        mOnPreviewStateChangedListener.onZoomFinish();
                    }
                    // A pinch never counts as a tap, and mShowFocus keeps its value for the next
                    // gesture.
                    break;
                }
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onViewClick(event);
                }
                // Focus and closeView both go through this listener; without it a tap reaches only
                // the click listener.
                if (mOnPreviewStateChangedListener != null) {
                    if (mShowFocus) {
                        showFocus((int) event.getX(), (int) event.getY());
                        mOnPreviewStateChangedListener.onFocus(event, (int) event.getX(), (int) event.getY(),
                                getWidth(), getHeight());
                    }
                    // Sent for each tap, whether or not it focused, with the tap's y in view
                    // pixels.
                    mOnPreviewStateChangedListener.closeView((int) event.getY());
                }
                // Re-arms focus after each tap, so setShowFocus(false) lasts for one tap.
                mShowFocus = true;
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }

    private void showFocus(int x, int y) {
        mFocusView.setVisibility(VISIBLE);
        // Centres the circle on the tap: with 70 dp at density 3 (210 px), a tap at x 500 gives
        // translationX 395.
        mFocusView.setTranslationX(x - mFocusView.getLayoutParams().width / 2f);
        mFocusView.setTranslationY(y - mFocusView.getLayoutParams().height / 2f);
        mFocusView.beginFocus();
    }

    public interface OnPreviewStateChangedListener {
        void onFocus(MotionEvent motionEvent, int focusX, int focusY, int previewWidth, int previewHeight);

        void onZoom(MotionEvent motionEvent, int distance);

        void closeView(int height);

        void onZoomFinish();
    }

    public interface OnViewClickListener {
        boolean isTouchRecordVideo(MotionEvent event);

        void onViewClick(MotionEvent motionEvent);

        void onViewDragToLeft(MotionEvent motionEvent);

        void onViewDragToRight(MotionEvent motionEvent);

        void onViewDoubleClick(MotionEvent motionEvent, float zoom, float target);
    }
}
