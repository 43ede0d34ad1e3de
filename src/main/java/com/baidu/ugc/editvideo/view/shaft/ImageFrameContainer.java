/*
 * Builds an image timeline segment. generateFrame adds one square image view per started second of
 * the media's original duration, each loading the same image path, and sets the segment's full
 * width from that duration. updateMaxAndDisplayArea must run after generateFrame, since it reads
 * the stored media data. It scrolls the strip to the trimmed start and shrinks the displayed width
 * to the trimmed end.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.PluginContextManager;
import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.VlogImageLoader;

/**
 * 图片帧
 */
public class ImageFrameContainer extends FrameContainer {

    public ImageFrameContainer(Context context) {
        this(context, null);
    }

    public ImageFrameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void generateFrame(MultiMediaData multiMediaData) {
        if (multiMediaData == null || TextUtils.isEmpty(multiMediaData.path)) {
            return;
        }

        mMultiMediaData = multiMediaData;
        int excess = 0;
        // Rounds the frame count up: 2500 ms gives 2 whole seconds plus one excess frame, so 3
        // frames.
        if ((int) (multiMediaData.originalDuration % UNIT_TIME) > 0) {
            excess = 1;
        }
        // Times are scaled by 1000, so frame times are in microseconds; for 2500 ms the array is
        // 0, 1000000 and 2000000, capped at 2500000.
        long[] lastFrameTimes = createNewFrameTimeArray((int) (multiMediaData.originalDuration / UNIT_TIME) + excess, UNIT_TIME * 1000, multiMediaData.originalDuration * 1000);
        for (int i = 0, length = lastFrameTimes.length; i < length; i++) {
            int width = mImageWidth;
            int height = mImageHeight;
            // 创建帧ImageView
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams layoutParams = new LayoutParams(width, height);
            addView(view, layoutParams);
            // 绑定图片帧
            bindImageFrame(view, lastFrameTimes[i], multiMediaData.path);
        }

        maxWidth = displayWidth = time2Width(multiMediaData.originalDuration);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = displayWidth;
        invalidate();
    }

    /**
     * 裁剪区域改变后 自动使用裁剪区域的长度
     */
    @Override
    public void updateMaxAndDisplayArea() {
        int originalWidth = time2Width(mMultiMediaData.originalDuration);

        if (mMediaTransition != null){
            startDisableWidth = time2Width(mMediaTransition.b);
        } else {
            startDisableWidth = 0;
        }

        int maxWidth = originalWidth - startDisableWidth;
        if (isEnd) {
            endDisableWidth = 0;
        } else {
            endDisableWidth = END_OFFSET;
        }
        this.maxWidth = maxWidth - endDisableWidth;
        // Uses super.scrollTo to skip this class's offset; the scroll starts at the trimmed start
        // width, but not before the disabled start.
        super.scrollTo(Math.max(time2Width(mMultiMediaData.start), startDisableWidth), 0);

        // Example: start 1000 ms, end 4000 ms, 144 px per second, no transition, not the end
        // segment and END_OFFSET 6 px gives scrollX 144 and displayWidth 576 − 6 − 144 = 426;
        // getStartTime then returns 1000 ms and getEndTime 4000 ms.
        displayWidth = time2Width(mMultiMediaData.end) - endDisableWidth - getScrollX();

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = displayWidth;

        LogUtils.e(TAG, "Image->maxWidth:" + this.maxWidth + ",displayWidth:" + displayWidth
                + ",leftOffset:" + leftOffset() + ",rightOffset:" + rightOffset());

        requestLayout();
    }

    /**
     * 给时间轴填充图片
     *
     * @param imageView image view
     * @param time      帧间隔
     * @param path      图片地址
     */
    private void bindImageFrame(ImageView imageView, long time, String path) {
        if (TextUtils.isEmpty(path) || getContext() == null || isActivityDestroyed(getContext())) {
            return;
        }
        VlogImageLoader.loadRoundImage(PluginContextManager.getPluginContext(), path, imageView, 0, false, R.drawable.icon_frame_placeholder, 0, 0);
    }

    protected long[] createNewFrameTimeArray(int size, float intervals, long max) {
        long[] frameTimes = new long[size];
        for (int i = 0, length = frameTimes.length; i < length; i++) {
            long value = (long) (intervals * i);
            if (value > max) {
                value = max;
            }
            frameTimes[i] = value;
        }
        return frameTimes;
    }

    @Override
    public void scrollTo(int x, int y) {
        // External scroll positions are shifted by startDisableWidth, so position 0 lands just
        // after the disabled start region.
        super.scrollTo(x + startDisableWidth, y);
    }
}
