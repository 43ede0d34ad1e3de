package com.baidu.ugc.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * The SDK's image loading over Glide: centre-cropped images with round corners (radius in dp),
 * circles, thumbnails and video frames.
 */
public class VlogImageLoader {

    private static RequestOptions roundOptions(Context context, int roundDp) {
        RequestOptions options = new RequestOptions();
        if (roundDp > 0) {
            return options.transform(new CenterCrop(), new RoundedCorners(UIUtils.dip2px(context, roundDp)));
        }
        return options.centerCrop();
    }

    public static void loadRoundImage(Context context, String path, ImageView imageView, int roundDp) {
        Glide.with(context).load(path).apply(roundOptions(context, roundDp)).into(imageView);
    }

    /**
     * isNetImage: the path is a URL, so the image is kept in Glide's disk cache; local files are
     * read again each time. placeholderRes 0 is no placeholder, width or height 0 the view's size.
     */
    public static void loadRoundImage(Context context, String path, ImageView imageView, int roundDp,
                                      boolean isNetImage, int placeholderRes, int width, int height) {
        RequestOptions options = roundOptions(context, roundDp)
                .diskCacheStrategy(isNetImage ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    public static void loadRoundImage(Context context, String path, ImageView imageView, int roundDp,
                                      Drawable placeholder, int width, int height) {
        RequestOptions options = roundOptions(context, roundDp).placeholder(placeholder);
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    public static void loadCircleImage(Context context, String path, ImageView imageView, int placeholderRes) {
        Glide.with(context).load(path).apply(RequestOptions.circleCropTransform().placeholder(placeholderRes))
                .into(imageView);
    }

    /**
     * Shows a thumbnail of sizeMultiplier (e.g. 0.1) of the image first, then the full image.
     */
    public static void loadImageWithThumbnail(Context context, String path, ImageView imageView,
                                              float sizeMultiplier) {
        Glide.with(context).load(path).thumbnail(sizeMultiplier).into(imageView);
    }

    /**
     * The frame of the video at path nearest to timeMs, scaled to width x height.
     */
    public static void loadframeImage(Context context, String path, ImageView imageView, long timeMs,
                                      int width, int height) {
        Glide.with(context).load(path)
                .apply(RequestOptions.frameOf(timeMs * 1000).override(width, height).centerCrop())
                .into(imageView);
    }
}
