/*
 * Builds a horizontal video effect timeline: a strip of frame thumbnails, a half-transparent
 * effect bar over it, a range selector for repeat time effects, and a draggable playhead thumb.
 * initImageContainer first fills every slot with the opening frame on the calling thread. A pool
 * thread then treats all clips as one joined timeline, decodes one frame per slot and posts each
 * bitmap through a Handler to setImage. Dragging the thumb turns its translation into a 0–1
 * progress for the listener, while setProgress moves it from outside unless a drag is active.
 * Selector pixels and effect times in milliseconds are converted both ways through mVideoLength
 * and the selector's bar width.
 */
package com.baidu.ugc.editvideo.magicmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.editvideo.addfilter.BdMediaMetadataRetriever;
import com.baidu.ugc.editvideo.listener.OnTimeEffectListener;
import com.baidu.ugc.editvideo.magicmusic.effect.BaseEffect;
import com.baidu.ugc.editvideo.player.VideoPlayData;
import com.baidu.ugc.utils.BdLog;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.PhoneRomUtil;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.UIUtils;

import common.utils.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTimeEffectListener, so choosing a time effect shows or hides the range selector.
 */
public class MagicSeekBar extends FrameLayout implements OnTimeEffectListener {

    private EffectSelectRangeView.OnRangeChangeListener mOnRangeChangeListener;

    private LinearLayout mImagesContainer;

    private MagicBar mBar;

    private EffectSelectRangeView mSelectRangeView;

    private View mThumb;
    private int mThumbOffest;

    private VideoEffectData mEffectData;

    private OnSeekBarChangeListener mListener;
    private LinearLayout mThumbContainer;
    /**
     * Width in pixels of the thumb's touch area; the thumb can travel across getWidth() minus this
     * value.
     */
    private int mThumbContainerWidth;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, setProgress ignores
     * outside updates.
     */
    private boolean mIsTouching;
    /**
     * Raw screen x of the previous touch event, so each move applies only the distance since the
     * last event.
     */
    private float mLastX;
    /**
     * Playhead position from 0 to 1, as set by a drag or by setProgress.
     */
    private float mProgress;
    /**
     * Total length in milliseconds, as the 1000 and 3000 defaults in setVideoLength treat it; it
     * divides every pixel and time conversion.
     */
    private int mVideoLength;

    private int mImageWidth;
    private int mImageHeight;
    /**
     * Number of thumbnail slots, shared by the first-frame fill and the background decoder.
     */
    private int mImageCount = 0;
    /**
     * Polled by the background decoding loops so they stop early once onDestroy is called.
     */
    private boolean isDestroy = false;


    public MagicSeekBar(Context context) {
        super(context);
        init();
    }

    public MagicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mImageWidth = UIUtils.dip2px(getContext(), 24);
        mImageHeight = UIUtils.dip2px(getContext(), 32);
        int imageHeight = UIUtils.dip2px(getContext(), 32);
        int areaWidth = ScreenUtil.getEquipmentWidth() - UIUtils.dip2px(getContext(), 40);
        // Adding one slot covers the area even when its width is not a multiple of the slot width:
        // a 960px area with 72px slots gives 960/72 = 13, plus 1, so 14 slots.
        mImageCount = areaWidth / mImageWidth + 1;
        mImagesContainer = new LinearLayout(getContext());
        mImagesContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = UIUtils.dip2px(getContext(), 20);
        lp.rightMargin = UIUtils.dip2px(getContext(), 20);
        addView(mImagesContainer, lp);

        // The effect bar uses the same height and 20dp margins as the thumbnails, so its x
        // positions line up with the frames below it.
        mBar = new MagicBar(getContext());
        mBar.setAlpha(0.5f);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = UIUtils.dip2px(getContext(), 20);
        lp.rightMargin = UIUtils.dip2px(getContext(), 20);
        addView(mBar, lp);

        mSelectRangeView = new EffectSelectRangeView(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        lp.gravity = Gravity.CENTER;
        // The selector gets 7dp insets instead of 20dp, so each side reaches 13dp past the
        // thumbnail strip.
        lp.leftMargin = UIUtils.dip2px(getContext(), 7);
        lp.rightMargin = UIUtils.dip2px(getContext(), 7);
        addView(mSelectRangeView, lp);

        mSelectRangeView.setRangeChangeListener(new EffectSelectRangeView.OnRangeChangeListener() {

            @Override
            public void onRangeChange(int s, int e) {
                // Turns the selector's pixel range into milliseconds. With a 900px bar and a
                // 9000ms video, s = 300 gives 300/900*9000 = 3000ms.
                BaseEffect te = null;
                if (mEffectData != null) {
                    te = mEffectData.getTimeEffect();
                }
                // Only a TIME_REPEAT effect has its times rewritten; other effects keep theirs,
                // and the outer listener is told in every case.
                if (te != null && te.effectType == EffectType.TIME_REPEAT) {
                    te.startTime =
                            (int) (s * 1f / mSelectRangeView.getVideoBarWidth() * mVideoLength);
                    te.endTime =
                            (int) (e * 1f / mSelectRangeView.getVideoBarWidth() * mVideoLength);
                }
                if (mOnRangeChangeListener != null) {
                    mOnRangeChangeListener.onRangeChange(s, e);
                }
            }

            @Override
            public void onRangeSelected() {
                if (mOnRangeChangeListener != null) {
                    mOnRangeChangeListener.onRangeSelected();
                }
            }

        });
        // 4 is View.INVISIBLE; the selector stays hidden until a repeat time effect is chosen.
        mSelectRangeView.setVisibility(4);

        mThumbContainer = new LinearLayout(getContext());
        mThumbContainer.setOrientation(LinearLayout.HORIZONTAL);
        mThumbContainerWidth = UIUtils.dip2px(getContext(), 40);
        // The container sits at the left edge and is moved only through translationX, so
        // translation 0 means progress 0.
        lp = new LayoutParams(mThumbContainerWidth, LayoutParams.MATCH_PARENT);
        addView(mThumbContainer, lp);

        mThumb = new View(getContext());
        mThumb.setBackgroundResource(R.drawable.bg_corner_seekbar);
        int thumbWidth = UIUtils.dip2px(getContext(), 4);
        LinearLayout.LayoutParams lp1 =
                new LinearLayout.LayoutParams(thumbWidth, LayoutParams.MATCH_PARENT);
        // A 4dp thumb centered in the 40dp container gives a touch target much wider than what is
        // drawn.
        mThumbContainer.addView(mThumb, lp1);
        mThumbContainer.setGravity(Gravity.CENTER);
        mThumbOffest = (mThumbContainerWidth - mThumbOffest) / 2;

        mThumbContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps the whole gesture on this container.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mIsTouching = true;
                        // Raw screen coordinates are used because translating the container shifts
                        // its local coordinates and would distort the delta.
                        mLastX = event.getRawX();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        mIsTouching = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float currentX = event.getRawX();
                        float deltaX = currentX - mLastX;
                        float currentTranslationX = deltaX + mThumbContainer.getTranslationX();
                        // Keeps the translation between 0 and getWidth() minus the container
                        // width, so the thumb never leaves the view.
                        if (currentTranslationX < 0) {
                            currentTranslationX = 0;
                        }
                        if (currentTranslationX > getWidth() - mThumbContainerWidth) {
                            currentTranslationX = getWidth() - mThumbContainerWidth;
                        }
                        mThumbContainer.setTranslationX(currentTranslationX);
                        // With a 1000px view and a 120px container the range is 880px, so a
                        // translation of 440 gives progress 0.5.
                        float progress =
                                currentTranslationX / (getWidth() - mThumbContainerWidth);
                        // The listener is called only when progress changes, so dragging while
                        // pinned at an edge fires nothing.
                        if (mListener != null && mProgress != progress) {
                            mListener.onProgressChange(progress);
                        }
                        mProgress = progress;
                        mLastX = event.getRawX();
                        break;
                    }
                }
                return true;
            }
        });

    }

    public void setOnRangeChangeListener(
            EffectSelectRangeView.OnRangeChangeListener mOnRangeChangeListener) {
        this.mOnRangeChangeListener = mOnRangeChangeListener;
    }

    /**
     * An empty list, or a first clip with no path, returns before any view changes. Otherwise
     * every slot first shows the first clip's frame at time 0, then the background fill replaces
     * the slots one by one.
     */
    public void initImageContainer(List<VideoPlayData> playData) {
        if (ListUtils.isEmpty(playData)) {
            return;
        }

        VideoPlayData videoPlayData = playData.get(0);
        if (videoPlayData == null || TextUtils.isEmpty(videoPlayData.videoPath)) {
            return;
        }

        BdMediaMetadataRetriever mmr = new BdMediaMetadataRetriever();
        try {
            // Slots that already exist from an earlier call are reused, so repeated calls do not
            // add more image views.
            boolean show = mImagesContainer.getChildCount() > 0;
            mmr.setDataSource(videoPlayData.videoPath);
            Bitmap b = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, mImageWidth, mImageHeight);
            for (int i = 0; i < mImageCount; i++) {
                if (show) {
                    ImageView image = (ImageView) mImagesContainer.getChildAt(i);
                    if (b != null) {
                        image.setBackgroundDrawable(new BitmapDrawable(b));
                    }
                } else {
                    ImageView image = new ImageView(getContext());
                    if (b != null) {
                        image.setBackgroundDrawable(new BitmapDrawable(b));
                    }
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(mImageWidth, mImageHeight);
                    mImagesContainer.addView(image, lp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in finally, whether decoding succeeded or threw.
            mmr.release();
        }

        // The background task writes offset into each entry, so copies keep the caller's
        // VideoPlayData objects unchanged.
        List<VideoPlayData> videoData = new ArrayList<VideoPlayData>();
        for (VideoPlayData data : playData) {
            videoData.add(new VideoPlayData(data.videoPath, data.start, data.end, data.isOriginal));
        }
        getVideoInfo(videoData);
    }

    /**
     * Ignores null bitmaps and calls made before any slots exist; index is the slot number posted
     * by the decoder.
     */
    public void setImage(final int index, final Bitmap data) {
        if (data == null) {
            return;
        }
        boolean show = mImagesContainer.getChildCount() > 0;
        if (!show) {
            return;
        }
        ImageView image = (ImageView) mImagesContainer.getChildAt(index);
        image.setBackgroundDrawable(new BitmapDrawable(data));
    }

    private void getVideoInfo(final List<VideoPlayData> playData) {
        // Holds one retriever per distinct path, so clips cut from the same file share it; the
        // finally block releases them all.
        final Map<String, BdMediaMetadataRetriever> mmrMap = new HashMap<>();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int images = 0;
                    boolean slowRom = false;
                    for (int i = 0; i < playData.size(); i++) {
                        VideoPlayData data = playData.get(i);
                        if (!mmrMap.containsKey(data.videoPath)) {
                            BdMediaMetadataRetriever mmr = new BdMediaMetadataRetriever();
                            mmrMap.put(data.videoPath, mmr);
                            mmr.setDataSource(data.videoPath);
                        }
                        // offset is where the clip starts on the joined timeline. Clips 0–4000 and
                        // 1000–3000 get offsets 0 and 4000, for a total of 6000.
                        data.offset = images;
                        images += ((data.end - data.start));
                        if (isDestroy) {
                            break;
                        }
                    }
                    // Starts from the device check. A single frame taking over 1000ms also
                    // switches later frames to forceUseMediaCodec.
                    slowRom = PhoneRomUtil.isMediaMetadataRetrieverSlowRom();
                    for (int i = 0; i < mImageCount; i++) {
                        try {
                            // Dividing by mImageCount - 1 puts the first slot at 0 and the last at
                            // 1. With 14 slots and 6000ms in total, slot 7 targets 7/13*6000 =
                            // 3230.
                            float progress = i * 1.0f / (mImageCount - 1);
                            long targetProgress = (long) (images * progress);
                            int start = -1;
                            int end = -1;
                            VideoPlayData currentVideoData = null;
                            for (VideoPlayData data : playData) {
                                // Picks the first clip whose span contains the target. Bounds are
                                // inclusive, so a target exactly on a boundary goes to the earlier
                                // clip.
                                if (targetProgress >= data.offset && targetProgress <= data.offset + (data.end - data.start)) {
                                    start = data.start;
                                    // end is the time inside the source file. A target of 5000 in
                                    // the second clip above gives 1000 + (5000 - 4000) = 2000.
                                    end = (int) (start + (targetProgress - data.offset));
                                    currentVideoData = data;
                                    break;
                                }
                            }
                            // With no matching clip, the slot keeps the first frame set earlier.
                            if (currentVideoData == null) {
                                continue;
                            }
                            long time = System.currentTimeMillis();
                            BdMediaMetadataRetriever mmr = mmrMap.get(currentVideoData.videoPath);
                            if (slowRom) {
                                mmr.forceUseMediaCodec();
                            }

                            // Multiplying by 1000 turns milliseconds into microseconds, the same
                            // unit as the 0 passed for the first frame.
                            Bitmap bitmap = mmr.getFrameAtTime(end * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                                    mImageWidth, mImageHeight);
                            time = System.currentTimeMillis() - time;

                            if (time > 1000) {
                                slowRom = true;
                            }
                            // If no frame can be decoded at the target, the clip's frame at time 0
                            // is used instead.
                            if (bitmap == null) {
                                bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, mImageWidth,
                                        mImageHeight);
                            }
                            if(bitmap != null) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                // arg1 carries the slot index that handleMessage passes to
                                // setImage; the bitmap travels in obj.
                                msg.arg1 = i;
                                msg.obj = bitmap;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // An exception on one slot skips only that slot; the loop goes on with
                            // the next one.
                            BdLog.e(e);
                        }

                        if (isDestroy) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an early break or an exception, so every retriever opened
                    // above is released.
                    if (mmrMap != null && !mmrMap.isEmpty()) {
                        Iterator<Map.Entry<String, BdMediaMetadataRetriever>> iter =
                                mmrMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, BdMediaMetadataRetriever> entry = iter.next();
                            BdMediaMetadataRetriever mmr = entry.getValue();
                            mmr.release();
                        }
                        mmrMap.clear();
                    }
                }
            }
        });
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Uses the same scale as a drag, so progress 0.5 puts the thumb at half of getWidth() minus
     * the container width.
     */
    public void setProgress(float mProgress) {
        if (mIsTouching) { // 用户在拖动时，不设置进度
            return;
        }
        this.mProgress = mProgress;
        mThumbContainer.setTranslationX(
                    (getWidth() - mThumbContainerWidth) * this.mProgress);
    }

    public void setEffectData(VideoEffectData data) {
        mEffectData = data;
        mBar.setEffectData(data);
        // Posted so it runs after layout, when the selector's bar width is known. The range is
        // restored from the time effect, but the selector is then left invisible.
        mSelectRangeView.post(new Runnable() {
            @Override
            public void run() {
                if (mEffectData != null) {
                    onChooseTimeEffect(mEffectData.getTimeEffect());
                }
                mSelectRangeView.setVisibility(INVISIBLE);
            }
        });

    }

    /**
     * Updates only the data and the bar, leaving the range selector as it is.
     */
    public void setEffectDataForParticle(VideoEffectData data) {
        mEffectData = data;
        mBar.setEffectData(data);
    }

    public void setEffectBaseType(int effectBaseType) {
        mBar.setEffectBaseType(effectBaseType);
        // Base type 2 re-applies the current time effect, which may show the selector; any other
        // type hides it.
        if (effectBaseType == 2) {
            if (mEffectData != null) {
                onChooseTimeEffect(mEffectData.getTimeEffect());
            }
        } else {
            mSelectRangeView.setVisibility(INVISIBLE);
        }
    }

    public void setVideoLength(int videoLength) {
        this.mVideoLength = videoLength;
        mBar.setVideoLength(videoLength);
        // Posted so the bar width is measured. The default range is 1s to 3s: a 10000ms video on a
        // 900px bar gives 90 to 270px and a right padding of 100ms, or 9px.
        mSelectRangeView.post(new Runnable() {
            @Override
            public void run() {
                int start =
                        (int) (1000f / mVideoLength * mSelectRangeView.getVideoBarWidth());
                int end =
                        (int) (3000f / mVideoLength * mSelectRangeView.getVideoBarWidth());
                mSelectRangeView.setRange(start, end);
                mSelectRangeView.setRightPadding((int) (100f / mVideoLength
                        * mSelectRangeView.getVideoBarWidth()));
            }
        });
    }

    public interface OnSeekBarChangeListener {
        void onProgressChange(float progress);
    }

    public void setListener(OnSeekBarChangeListener mListener) {
        this.mListener = mListener;
    }

    /**
     * A TIME_REPEAT effect shows the selector with its stored times; any other effect hides it,
     * and null changes nothing.
     */
    @Override
    public void onChooseTimeEffect(BaseEffect te) {
        if (te == null) {
            return;
        }
        if (te.effectType == EffectType.TIME_REPEAT) {
            // 设置时间特效
            mSelectRangeView.setVisibility(View.VISIBLE);
            // startTime 2000 and endTime 4000 on a 10000ms, 900px bar give 180 and 360px; the
            // block width is then added to the end.
            int selectedStart = (int) (te.startTime * 1f / mVideoLength
                    * mSelectRangeView.getVideoBarWidth());
            int selectedEnd = (int) (te.endTime * 1f / mVideoLength
                    * mSelectRangeView.getVideoBarWidth()
                    + mSelectRangeView.getBlockWidth());
            mSelectRangeView.setCurrentRange(selectedStart, selectedEnd);
        } else {
            mSelectRangeView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Only sets the flag. The background task stops at its next check, between clips or between
     * slots.
     */
    public void onDestroy(){
        isDestroy = true;
    }

    /**
     * Exposes the thumb container, for example to position or query it from outside.
     */
    public View getThumbContainer() {
        return mThumbContainer;
    }

    /**
     * Created while the view is constructed, so it handles messages on that thread's looper and
     * applies decoded bitmaps there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.arg1;
            Bitmap data = (Bitmap) msg.obj;
            setImage(index, data);
        }
    };
}
