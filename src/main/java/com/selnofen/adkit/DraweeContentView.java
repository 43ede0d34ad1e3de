/*
 * Shows ad content in a WebView that fills the layout and starts invisible. The end of each touch
 * on it is passed to the click listener inherited from AdContentView.
 */
package com.selnofen.adkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.selnofen.Logger;

public class DraweeContentView extends AdContentView {
    private WebView webView;

    public DraweeContentView(Context context) {
        super(context);
        initWebView(context);
    }

    public DraweeContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public DraweeContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    /**
     * Runs after the super constructor has finished, so the base label is built before the WebView
     * is added.
     */
    private void initWebView(Context context) {
        webView = new WebView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 equals RelativeLayout.TRUE for verb rules; with MATCH_PARENT on both sides the
        // centering has no visible effect.
        params.addRule(CENTER_IN_PARENT, -1);
        addView(webView, params);
        webView.setVisibility(INVISIBLE);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Logger.debug("DraweeACV-dev", "webview onTouch ACTION_UP");
                        Logger.debug("DraweeACV-dev", "clickable:" + (clickListener != null));
                        // The listener is read when the touch happens, so one set after
                        // construction still works. With no listener set, the tap is only logged.
                        if (clickListener != null)
                            clickListener.onClick(view);
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still gets the full
                // gesture and handles it normally.
                return false;
            }
        });
    }
}
