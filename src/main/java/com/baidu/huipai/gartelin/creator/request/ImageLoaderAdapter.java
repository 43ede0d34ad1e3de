/*
 * Adapts the SDK's image-loading interface to Glide. displayImage turns an optional ImageConfig
 * into RequestOptions (circle or rounded crop, fixed size, placeholder and error image, centre
 * crop) and starts a request into the ImageView. loadImageWithThumbnail shows a scaled-down
 * preview of the same URL first. loadframeImage decodes one video frame at a given time. Every
 * request is bound to the passed Context through Glide.with.
 */
package com.baidu.huipai.gartelin.creator.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.baidu.huipai.gartelin.image.transform.RoundCornerTransform;
import com.baidu.ugc.api.image.IImageLoader;
import com.baidu.ugc.api.image.ImageConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;

public class ImageLoaderAdapter implements IImageLoader {
    @Override
    public void displayImage(Context context, String imgUrl, ImageView imageView, ImageConfig config) {
        // A null config skips every option and loads the URL with Glide's defaults in the else
        // branch.
        if (config != null) {
            RequestOptions options = new RequestOptions();
            if (config.isCircle) {
                options.circleCrop();
            }
            // Like circleCrop above, each transform call replaces the bitmap transformation set
            // before it, so when both isCircle and roundSize are set the rounding wins; roundSize
            // is in dp and converted to pixels by RoundCornerTransform.
            if (config.roundSize > 0) {
                options.transform(new RoundCornerTransform(context, config.roundSize));
            }
            // Both sides must be positive; otherwise Glide sizes the image from the target view.
            if (config.width > 0 && config.height > 0) {
                options.override(config.width, config.height);
            }
            // A drawable takes precedence over a resource id, and the same image is shown while
            // loading and after a failed load; a resource id of 0 or less means no placeholder.
            if (config.placeDrawable != null) {
                options.placeholder(config.placeDrawable).error(config.placeDrawable);
            } else if (config.placeResId > 0) {
                options.placeholder(config.placeResId).error(config.placeResId);
            }
            if (config.centerCrop) {
                // Cropping and rounding are combined in one MultiTransformation because a separate
                // centerCrop call would replace the rounding set above.
                if (config.roundSize > 0) {
                    options.transform(new MultiTransformation<Bitmap>(new CenterCrop(),
                            new RoundCornerTransform(context, config.roundSize)));
                } else if (!config.isCircle) {
                    options.centerCrop();
                }
            }
            // asBitmap forces decoding to a static Bitmap, so an animated source shows a single
            // frame.
            if (config.asBitmap) {
                Glide.with(context).asBitmap().apply(options).load(imgUrl).into(imageView);
            } else {
                Glide.with(context).load(imgUrl).apply(options).into(imageView);
            }
        } else {
            Glide.with(context).load(imgUrl).into(imageView);
        }
    }

    @Override
    public void loadImageWithThumbnail(Context context, String thumbnailUrl, ImageView imageView, float thumbnailSize) {
        Glide.with(context).load(thumbnailUrl).thumbnail(thumbnailSize).into(imageView);
    }

    @Override
    public void loadframeImage(final Context context, String realPath, ImageView imageView, long frameTimeMicros, int width, int height) {
        // frameOf picks the frame at frameTimeMicros from the video at realPath, and override
        // decodes it at width by height pixels.
        RequestOptions options = RequestOptions.frameOf(frameTimeMicros);
        options.set(VideoDecoder.FRAME_OPTION, 3);
        options.override(width, height);
        // RESOURCE caches only the decoded, transformed frame on disk, not the source video.
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Leaves pixels untouched because transform returns its input, but its bytes enter the
        // disk cache key, so frames cached by this method are keyed apart from loads of the same
        // path without this transformation.
        options.transform(new BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }
        });

        Glide.with(context).load(realPath).apply(options).into(imageView);
    }
}
