/*
 * Draws a video thumbnail strip on top of FrameContainer. generateFrame sizes the strip to the
 * clip's full length, makes one frame time per second of the clip, and creates a fixed pool of
 * image views parked off-screen. When the visible range changes, updateDisplayAreaFrame posts a
 * debounced message to a weak-referenced Handler. The handler then places pooled views on empty
 * slots near the range and loads each slot's frame. updateMaxAndDisplayArea trims the usable width
 * for a leading transition and the end offset. scrollTo shifts all callers' offsets by the trimmed
 * start. generateFrame must run before any display update, because mTimeArr is filled there.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.VlogImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoFrameContainer extends FrameContainer {

    private final static int UPDATE_VIDEO_FRAME_IMAGE = 100;
    /**
     * The number of extra slots loaded on each side of the visible range, and the number of extra
     * views added to the pool.
     */
    private static final int PRELOAD_FRAME_COUNT = 3;
    private long[] mTimeArr;
    /**
     * The thumbnail view pool size. It is recomputed in generateFrame.
     */
    private int MIN_IMAGE_COUNT = 20; //默认帧个数
    private List<FrameImageView> mFrameImageViews = new ArrayList<>();

    private VideoFrameHandler mVideoFrameHandler;

    public VideoFrameContainer(Context context) {
        this(context, null);
    }

    public VideoFrameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // The handler is created in init, so it exists before any display update is posted.
        mVideoFrameHandler = new VideoFrameHandler(this);
    }

    @Override
    public void generateFrame(MultiMediaData multiMediaData) {
        if (multiMediaData == null) {
            return;
        }

        mMultiMediaData = multiMediaData;

        long originalDuration = multiMediaData.originalDuration;
        // Rounds the duration up to whole seconds. For example, 2500 ms gives totalSeconds 2 with
        // a remainder of 500, so there are 3 frames.
        int totalSeconds = (int) ((float) originalDuration / 1000);
        int totalFrameCount = (int) ((float) originalDuration % 1000) > 0 ? totalSeconds + 1 : totalSeconds;

        maxWidth = time2Width(originalDuration);
        displayWidth = maxWidth;
        ViewGroup.LayoutParams frameContainerParams =
                new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.color_333333));
        addView(frameLayout,frameContainerParams);

        //存放图片的key
        mTimeArr = createNewFrameTimeArray(totalFrameCount, 1000 * 1000F, originalDuration * 1000L);

        // Sizes the pool to the number of thumbnails across the screen, plus 1 and a 6-view
        // margin, capped at the frame count, then adds the preload count. For example, a ratio of
        // 10.8 gives 11 + 6 = 17. A 3-frame clip caps that at 3, and adding 3 gives 6 views.
        MIN_IMAGE_COUNT = (int)((ScreenUtil.getScreenWidth() * 1.0f / UNIT_TIME_WIDTH) + 1) + 6;//6是操作超出宽度的帧图片
        MIN_IMAGE_COUNT = Math.min(mTimeArr.length, MIN_IMAGE_COUNT);
        MIN_IMAGE_COUNT += PRELOAD_FRAME_COUNT;//中间操作，缓冲数据

        for (int l = 0; l < MIN_IMAGE_COUNT; l++) {

            int imageViewWidth = mImageWidth;
            int imageViewHeight = mImageHeight;

            FrameImageView imageView =  new FrameImageView(getContext());
            imageView.setBackgroundResource(R.drawable.icon_frame_placeholder);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPath(multiMediaData.path);

            // Parks each view left of zero. Its end (-10) is below every slot's x, so it counts as
            // free for reuse and never matches a slot position.
            imageView.setX(-mImageWidth - 10);
            frameLayout.addView(imageView, new FrameLayout.LayoutParams(imageViewWidth, imageViewHeight));
            mFrameImageViews.add(imageView);
        }

        getLayoutParams().width = displayWidth;

        invalidate();

    }

    @Override
    public void updateMaxAndDisplayArea() {
        // maxWidth becomes the full clip width minus the leading transition's width and minus
        // END_OFFSET unless this is the last clip.
        int oldMaxWidth = time2Width(mMultiMediaData.originalDuration);

        if (mMediaTransition != null) {
            startDisableWidth = time2Width(mMediaTransition.b);
        } else {
            startDisableWidth = 0;
        }
        oldMaxWidth -= startDisableWidth;

        if (!isEnd) {
            endDisableWidth = END_OFFSET;
        } else {
            endDisableWidth = 0;
        }

        oldMaxWidth -= endDisableWidth;

        maxWidth = oldMaxWidth;

        int start = time2Width(mMultiMediaData.start);
        start = Math.max(start, startDisableWidth);
        // Calls super.scrollTo because the overridden scrollTo would add startDisableWidth again
        // to an already absolute position.
        super.scrollTo(start, 0);

        int end = time2Width(mMultiMediaData.end);
        // For example, if the start maps to 100 px, the end maps to 500 px and isEnd is true,
        // displayWidth is 500 - 0 - 100 = 400.
        displayWidth = end - endDisableWidth - start;

        getLayoutParams().width = displayWidth;

        LogUtils.e("FrameContainer","Video->maxWidth:" + maxWidth + ",displayWidth:"
                + displayWidth + ",leftOffset:" + leftOffset() + ",rightOffset:" + rightOffset());

        requestLayout();
    }

    @Override
    public void setDisplayWidth(int newDisplayWidth) {
        // Clamps the requested width so the strip never grows past its usable width.
        displayWidth = Math.min(maxWidth, newDisplayWidth);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = displayWidth;
        setLayoutParams(layoutParams);
    }

    @Override
    public int getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public void release() {
        super.release();
        if (mVideoFrameHandler != null) {
            // Drops any pending frame update so the handler does not touch the view after release.
            mVideoFrameHandler.removeMessages(UPDATE_VIDEO_FRAME_IMAGE);
            mVideoFrameHandler = null;
        }
    }

    /**
     * Multiplies each index by timeUS and caps the result at maxTimeUS, so no frame time goes past
     * the clip's end.
     */
    protected long[] createNewFrameTimeArray(int count, float timeUS, long maxTimeUS) {
        long[] arr = new long[count];
        for (int l = 0, len = arr.length; l < len; l++) {
            long time = (long) (l * timeUS);
            if (time > maxTimeUS) {
                time = maxTimeUS;
            }
            arr[l] = time;
        }
        return arr;
    }

    private void frameLoadImageView(FrameImageView imageView) {
        // Decodes at half the view size.
        VlogImageLoader.loadframeImage(getContext(),imageView.getPath(),
                imageView,imageView.getTime(),mImageWidth/2,mImageHeight/2);


    }

    @Override
    public void scrollTo(int x, int y) {
        // Callers pass positions relative to the usable start, so the trimmed transition width is
        // added here.
        super.scrollTo(x + startDisableWidth, y);
    }

    @Override
    public void updateDisplayAreaFrame(int leftOffset, int rightOffset) {
        // -1 on either side means there is no range to draw.
        if (leftOffset == -1 || rightOffset == -1) {
            return;
        }

        Message message = new Message();
        message.what = UPDATE_VIDEO_FRAME_IMAGE;
        message.arg1 = leftOffset;
        message.arg2 = rightOffset;
        // Removing the pending message before posting a new one 10 ms out means rapid scroll
        // updates collapse, and only the latest range is processed.
        mVideoFrameHandler.removeMessages(message.what);
        mVideoFrameHandler.sendMessageDelayed(message, 10);
    }

    private void updateVideoFrameImage(Message msg) {
        // Offsets arrive relative to the scroll position, so the scroll is added to get content x.
        // For example, with mImageWidth 100, scrollX 250 and offsets 0 and 400, the slots run from
        // 2 - 3 = -1 (clamped to 0) to 6 + 3 = 9, capped at the last frame index.
        int realLeftOffset = msg.arg1 + getScrollX();
        int realRightOffset = msg.arg2 + getScrollX();
        int startPosition = (int) (realLeftOffset * 1.0F / mImageWidth) - PRELOAD_FRAME_COUNT;
        int endPosition = (int) (realRightOffset * 1.0F / mImageWidth) + PRELOAD_FRAME_COUNT;
        int start = Math.max(0, startPosition);
        int end = Math.min(mTimeArr.length - 1, endPosition);

        for (int i = start; i <= end; i++) {
            int x = i * mImageWidth;
            // A slot that already has a view at exactly its x keeps it. Otherwise a pooled view
            // lying outside the range is moved there and loaded with that slot's time.
            FrameImageView imageView = getXFrameImageView(x);
            if (imageView == null) {
                long time = 0;
                if (i < mTimeArr.length) {
                    time = mTimeArr[i];
                }
                imageView = getAvailableFrameImageView(start, end);
                imageView.setX(x);
                imageView.setTime(time);

                frameLoadImageView(imageView);
            }
        }
    }

    private FrameImageView getXFrameImageView(int x) {

        for (FrameImageView imageView : mFrameImageViews) {
            if (imageView.getX() == x) {
                return imageView;
            }
        }

        return null;
    }

    /**
     * Returns the first pooled view whose extent lies wholly outside the slot range in pixels. Its
     * old bitmap is cleared before reuse.
     */
    private FrameImageView getAvailableFrameImageView(int start, int end) {

        for (FrameImageView imageView : mFrameImageViews) {
            float imageViewX = imageView.getX();
            float imageViewEndX = imageViewX + mImageWidth;
            int startX = start * mImageWidth;
            int endX = end * mImageWidth;
            if (imageViewEndX < startX || imageViewX > endX) {
                imageView.setImageBitmap(null);
                return imageView;
            }
        }
        return null;
    }

    /**
     * Being a static nested class, the handler holds no implicit reference to the container. The
     * weak reference lets a queued message run without keeping the view alive.
     */
    private static class VideoFrameHandler extends Handler {
        private WeakReference<VideoFrameContainer> mWrf;

        public VideoFrameHandler(VideoFrameContainer frameContainer) {
            mWrf = new WeakReference<>(frameContainer);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFrameContainer frameContainer = null;
            if (mWrf != null) {
                frameContainer = mWrf.get();
            }

            // Messages that arrive after the container has been collected are ignored.
            if (msg.what == UPDATE_VIDEO_FRAME_IMAGE && frameContainer != null) {
                frameContainer.updateVideoFrameImage(msg);
            }

            super.handleMessage(msg);
        }
    }


}
