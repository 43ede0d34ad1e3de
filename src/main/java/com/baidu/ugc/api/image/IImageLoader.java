package com.baidu.ugc.api.image;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {

    void displayImage(Context context, String imgUrl, ImageView imageView, ImageConfig config);

    void loadImageWithThumbnail(Context context, String thumbnailUrl, ImageView imageView, float thumbnailSize);

    /**
     * Shows the frame at frameTimeMicros of the video at realPath, sized width x height.
     */
    void loadframeImage(Context context, String realPath, ImageView imageView, long frameTimeMicros, int width,
                        int height);
}
