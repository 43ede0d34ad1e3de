/*
 * A horizontal scroll view that passes touch events to an optional GestureDetector and reports
 * each scroll offset change to an optional ScrollViewListener, while keeping normal scrolling.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	private GestureDetector mGestureDetector;
	private ScrollViewListener mScrollViewListener;

	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every touch event, but its result is ignored; scrolling still comes
		// from the superclass.
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		
		return super.onTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the detector consumes a down event, returning false leaves the gesture with the
		// child views instead of the scroll view taking it over.
		if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (mGestureDetector != null) && (mGestureDetector.onTouchEvent(ev))) {
			return false;
		}
		
		return super.onInterceptTouchEvent(ev);
	}
	public MyHorizontalScrollView(Context context) {
		super(context);
	}
	
	public MyHorizontalScrollView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public interface ScrollViewListener {
		void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener){
		this.mScrollViewListener = scrollViewListener;
	}

	/**
	 * Forwards the new and old offsets after the superclass has updated its scroll state.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}

	}
}
