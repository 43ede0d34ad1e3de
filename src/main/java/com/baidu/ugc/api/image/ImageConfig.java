package com.baidu.ugc.api.image;

import android.graphics.drawable.Drawable;

/**
 * Display options for IImageLoader.displayImage. roundSize is in dp; width and height in px.
 */
public class ImageConfig {
    public boolean isCircle;
    public int roundSize;
    public int width;
    public int height;
    public Drawable placeDrawable;
    public int placeResId;
    public boolean centerCrop;
    public boolean asBitmap;
}
