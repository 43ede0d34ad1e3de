/*
 * Stacks a full-size ImageView on top of a full-size, initially invisible WebView inside the
 * AdContentView layout.
 */
package com.selnofen.adkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageContentView extends AdContentView {
    private ImageView imageView;
    private WebView webView;

    public ImageContentView(Context context) {
        super(context);
        initViews(context);
    }

    public ImageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ImageContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Children draw in the order they are added, so the WebView added first sits underneath and
     * the image covers it even once it is made visible.
     */
    private void initViews(Context context) {
        webView = new WebView(context);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(CENTER_IN_PARENT, -1);
        addView(webView, webParams);
        webView.setVisibility(INVISIBLE);

        imageView = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FIT_XY stretches the image to fill both width and height, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgParams.addRule(CENTER_IN_PARENT, -1);
        addView(imageView, imgParams);
    }
}
