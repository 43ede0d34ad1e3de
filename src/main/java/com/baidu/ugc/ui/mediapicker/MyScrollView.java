/*
 * A ScrollView that reports on every draw whether the scroll position has reached a threshold. At
 * or past maxScrollY the fix-head listener gets onEnableNestedScrolling; below it,
 * onDisableNestedScrolling. Each scroll change stores the vertical delta in orientation and
 * forwards the positions to the scroll-distance listener. When layout changes, it searches its
 * first child, which must be a LinearLayout, for a child tagged "titlebar" and keeps it in view.
 */
package com.baidu.ugc.ui.mediapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    /**
     * Holds t - oldt from the latest scroll change: positive while scrolling down, negative while
     * scrolling up, 0 for a horizontal-only change.
     */
    public int orientation = -1;//滑动的方向
    /**
     * With the default 0, every scroll position, including the top, counts as reached, so nested
     * scrolling is always reported as enabled.
     */
    private int maxScrollY=0;//滑动的最大距离
    private float mStartPosY;
    private float mEndPosY;
    private int mTouchSlop;//最小滑动距离
    View view;



    public int getMaxScrollY() {
        return maxScrollY;
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = maxScrollY;
    }

    public MyScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }





    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed){
            // Any first-child type other than LinearLayout makes this cast throw.
            LinearLayout layout=(LinearLayout)getChildAt(0);
            if(layout==null){
                return;
            }
            for(int i=0; i<layout.getChildCount(); i++){
                // Tags are cast to String, and the search stops at the first child tagged
                // "titlebar".
                if(layout.getChildAt(i).getTag()!=null&&((String)layout.getChildAt(i).getTag()).equals("titlebar")){
                    view=layout.getChildAt(i);
                    break;
                }

            }
        }
    }




    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // This runs on every draw, not only when the threshold is crossed, so the listener is
        // called repeatedly with the same state.
        if(getScrollY()>=maxScrollY){
            enableNestedScrolling();
        }else {
            disableNestedScrolling();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        orientation = (t - oldt);
        if (onScrollDistanceListener != null) {
            onScrollDistanceListener.onScrollDistance(l, t, oldl, oldt);
        }

    }


    public interface OnFixHeadListener {
        void onDisableNestedScrolling();
        void onEnableNestedScrolling();
    }

    private OnFixHeadListener listener;

    private void enableNestedScrolling(){
        if(listener!=null){
            listener.onEnableNestedScrolling();
        }
    }
    private void disableNestedScrolling(){
        if(listener!=null){
            listener.onDisableNestedScrolling();
        }
    }
    public void setFixHeadListener(OnFixHeadListener listener){
        this.listener=listener;
    }




    private OnScrollDistanceListener onScrollDistanceListener;
    public interface OnScrollDistanceListener {
        void onScrollDistance(int scrollX, int scrollY, int oldX,int oldY);
    }

    public void setOnScrollDistanceListener(OnScrollDistanceListener onScrollDistanceListener) {
        this.onScrollDistanceListener = onScrollDistanceListener;
    }

}
