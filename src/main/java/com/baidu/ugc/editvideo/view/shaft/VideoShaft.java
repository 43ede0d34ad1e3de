/*
 * A horizontally scrolling video-edit timeline shows one FrameContainer per media item, chained
 * left to right inside a RelativeLayout. Padding views on both sides are each half the screen
 * wide, so every point of the content can be scrolled under the screen centre. The public rebuild
 * methods (generate, add, split, delete, sort) replace the media list and rebuild three things:
 * the container chain, the per-item volume mask layers and the insert buttons between items. They
 * then renumber the click listeners and recompute widths. The mode chosen by changeUIType decides
 * what a tap on a container does. Scroll progress, selection, trimming and insert taps are
 * reported to every registered OnVideoShaftListener.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.minivideo.effect.core.a.g;
import com.baidu.minivideo.effect.core.a.j;
import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.editmusic.shaft.AudioShaft;
import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.editvideo.view.MyHorizontalScrollView;
import com.baidu.ugc.editvideo.view.RangeSlider;
import com.baidu.ugc.editvideo.view.TailorSlider;
import com.baidu.ugc.editvideo.view.shaft.controller.VideoShaftController;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑视频的时间轴
 */

public class VideoShaft extends FrameLayout implements OnScreenResizeInterface {
    /**
     * Log tag used by the display-area tracing in updateDisplayAreaFrame.
     */
    private static final String TAG = "shaft";
    /**
     * Mode codes accepted by changeUIType; any other value falls back to CLIP_TYPE.
     */
    public static final int CLIP_TYPE = 100;
    public static final int FILTER_TYPE = 200;
    public static final int MUSIC_TYPE = 300;
    public static final int TEXT_TYPE = 400;
    public static final int MODEL_TYPE = 500;

    /**
     * Scroll view hosting the whole timeline; its scrollX is the playhead offset in pixels from
     * the content start.
     */
    private MyHorizontalScrollView mVideoHSVContainer;

    /**
     * Parent that trimming sliders are added to; its measured width minus both padding views is
     * the scrollable content length.
     */
    private RelativeLayout mVideoEditContainer;

    /**
     * The subtitle row and the audio row are shown one at a time: setSubTitleView and
     * addAudioShaftView each hide the other.
     */
    private FrameLayout mSubtitleContainer;
    private SubtitleShaft mMultiSubtitleLayout;
    private FrameLayout mAudioContainer;

    /**
     * Layout range slider; its minimum range is set in applyData and its size in initViews and
     * onResize.
     */
    private RangeSlider mSlider;

    /**
     * Holds the frame containers, their volume masks, the generated insert buttons and the filter
     * masks; its measured width is the total content width.
     */
    private RelativeLayout mAllFrameContainer;
    /**
     * Resized by updateViewAllWidth to the content width plus both padding views.
     */
    private View mAllView;
    /**
     * Left padding view; its width grows while the trim slider's left thumb is dragged and is
     * animated back on release.
     */
    private View mStartView;
    private View mEndView;

    /**
     * Fixed insert views from the layout that form the first and last entries of
     * mAddFrameContainerButtons; clearAddFrameContainerButton never detaches them.
     */
    private View mStartAddView;
    private View mEndAddView;

    /**
     * Slider currently attached for the selected container; cancelSelectStatus hides and detaches
     * it.
     */
    private View mCurrentLayerView;

    private VideoShaftController mVideoShaftController;
    private FrameContainer mCurrentSelectFrameContainer;

    private FilterSelFrameMaskLayer mFilterSelFrameMaskLayer;
    /**
     * One filter mask per container, rebuilt by addFilterSelectedStateMask and indexed like
     * mFrameContainers.
     */
    private List<FilterSelFrameMaskLayer> mFilterSelFrameMaskLayerList;

    /**
     * Covers the whole frame strip while the video is muted; also serves as the post target that
     * defers setting data on new volume masks.
     */
    private AudioMuteMaskLayer mAudioMuteMaskLayer;

    /**
     * mMultiMediaDataList, mFrameContainers and mVolumeMask are kept index-aligned by the rebuild
     * methods; click handlers and callbacks use that shared index.
     */
    private List<MultiMediaData> mMultiMediaDataList = new ArrayList<>();
    private List<FrameContainer> mFrameContainers = new ArrayList<>();
    private List<AudioSelFrameMaskLayer> mVolumeMask = new ArrayList<>();
    /**
     * For n containers this holds n+1 views: the start view, one generated button per gap, and the
     * end view.
     */
    private List<View> mAddFrameContainerButtons = new ArrayList<>();

    /**
     * Index of the selected container, or -1 when none is selected.
     */
    private int mSelectPosition = -1;

    /**
     * Thumbnail size, 48dp in both directions, set in applyData.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Width of one slider thumb; trim sliders are widened by two of these so the thumbs sit
     * outside the container edges.
     */
    private int mSliderThumbWidth;

    /**
     * Mute toggle, shown only in music mode; its drawable reflects mVideoIsMuted.
     */
    private View mVideoMuteView;
    private boolean mVideoIsMuted = false;

    private boolean mAutomaticScroll = true;

    /**
     * Width of each padding view, initially half the shorter window side; onResize recomputes it.
     */
    private int mStartEndViewWidth;

    // 音乐模式下选中视频帧后，进度变化时自动选中对应的视频帧
    private boolean mInheritSelect = false;
    // 为 true 时忽略音量遮罩的点击
    public boolean isVolumeTag = false;

    /**
     * External scroll listener, called after this view has updated the visible areas of its
     * containers.
     */
    private MyHorizontalScrollView.ScrollViewListener mScrollListener;

    /**
     * Attached to the scroll view's GestureDetector. Drags are turned into progress reports, and
     * after a fling or double tap the scroll position is polled until it stops moving.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Message code used only to match the polling message in handleMessage.
        private final int TOUCH_EVENT_ID = -9983761;

        // scrollX seen at the previous poll.
        private int lastX = 0;

        // Each poll reports the progress lastX / content width, capped at 1. For example, lastX
        // 300 with a width of 1200 gives 0.25.
        private Handler flingHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == TOUCH_EVENT_ID) {
                    // The poll reschedules itself only while scrollX keeps changing, so the chain
                    // ends at the first poll that sees an unchanged position; that poll still
                    // reports.
                    if (lastX != mVideoHSVContainer.getScrollX()) {
                        flingHandler.sendEmptyMessageDelayed(TOUCH_EVENT_ID, 10);
                        lastX = mVideoHSVContainer.getScrollX();
                    }
                    float progress = Math.min(1f, (1f * lastX / mAllFrameContainer.getMeasuredWidth()));
                    for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                        if (onVideoShaftListener != null) {
                            onVideoShaftListener.scrollProgress(progress);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch down returns true only when it lands on the attached slider's thumb; while
            // the insert buttons are shown it returns false.
            mAutomaticScroll = true;
            // 正在添加视频帧，不做处理
            if (isAddVideoFrameViewsShow) {
                return false;
            }
            return isNeedDownEvent(e);
        }

        // Converts the view-local touch x into the slider's own coordinates: subtract the slider's
        // left and add the scroll offset. For example, x 100, scrollX 500 and slider left 450 give
        // 150.
        public boolean isNeedDownEvent(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            boolean isSlider = false;
            if (mCurrentLayerView != null && mCurrentLayerView instanceof RangeSlider) {
                RangeSlider rangeSlider = (RangeSlider) mCurrentLayerView;
                isSlider = rangeSlider.isNeedDownEvent(x - rangeSlider.getLeft() + mVideoHSVContainer.getScrollX(), y);
            }
            if (mCurrentLayerView != null && mCurrentLayerView instanceof TailorSlider) {
                TailorSlider tailorSlider = (TailorSlider) mCurrentLayerView;
                isSlider = tailorSlider.isNeedDownEvent(x - tailorSlider.getLeft() + mVideoHSVContainer.getScrollX(), y);
            }
            return isSlider;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so adding it gives the
            // position the drag is heading to. The rate is not clamped: for example, scrollX 400,
            // distance 20 and width 1000 give 0.42, and it can drop below 0 or exceed 1.
            int scrollX = mVideoHSVContainer.getScrollX() + (int) distanceX;
            final float rate = (float) scrollX / mAllFrameContainer.getMeasuredWidth();
            for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                if (onVideoShaftListener != null) {
                    onVideoShaftListener.scrollProgress(rate);
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        // Starts polling after 20ms so progress keeps following the scroll after the gesture ends.
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            flingHandler.sendEmptyMessageDelayed(TOUCH_EVENT_ID, 20);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Same polling start as for a double tap, so progress follows the fling momentum until
            // it settles.
            flingHandler.sendEmptyMessageDelayed(TOUCH_EVENT_ID, 20);
            return false;
        }
    };

    /**
     * In music mode, tapping the volume mask that is already selected clears the selection;
     * tapping any other mask does nothing here. isVolumeTag suppresses this entirely.
     */
    private View.OnClickListener mVideoVolumeMaskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 不是音乐界面时 不做处理
            if (isVolumeTag || mUIType != MUSIC_TYPE) {
                return;
            }
            if (v != null && v instanceof AudioSelFrameMaskLayer) {
                if (mVolumeMask == null || mVolumeMask.size() == 0) {
                    return;
                }
                // indexOf gives -1 for a view not in the list, which the mSelectPosition != -1
                // check never matches.
                int selectPosition = mVolumeMask.indexOf(v);
                if (mSelectPosition != -1 && mSelectPosition == selectPosition) {
                    VideoShaft.this.cancelSelectStatus();
                }
            }
        }
    };

    /**
     * Routes container taps by mode. Music selects the volume mask, clip attaches a trim slider,
     * and filter marks the filter mask. Listeners are then told the position.
     */
    private View.OnClickListener mFrameContainerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v instanceof FrameContainer) {
                // Unselects the previous volume mask before mSelectPosition changes; the bounds
                // check covers a mask list shorter than the container list.
                if (mUIType == MUSIC_TYPE && mVolumeMask != null && mSelectPosition != -1 && !(mSelectPosition >= mVolumeMask.size())) {
                    AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(mSelectPosition);
                    audioSelFrameMaskLayer.setSelected(false);
                }

                FrameContainer frameContainer = (FrameContainer) v;

                int position = frameContainer.getPosition();
                // The position is recorded before the mode branches, so a tap in muted music mode
                // still changes mSelectPosition.
                mSelectPosition = position;

                if (mUIType == MUSIC_TYPE) {
                    // While muted, a music-mode tap selects no mask and notifies no listener.
                    if (mVideoIsMuted) {
                        return;
                    }
                    // Lets updateSelectStatus keep selecting whichever container the playhead
                    // enters.
                    mInheritSelect = true;
                    // 音乐点击后 音量图标选中
                    if (mVolumeMask != null && mSelectPosition != -1 && !(mSelectPosition >= mVolumeMask.size())) {
                        AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(mSelectPosition);
                        audioSelFrameMaskLayer.setSelected(true);
                    }
                    mCurrentSelectFrameContainer = frameContainer;
                } else if (mUIType == CLIP_TYPE) {
                    // A second tap on the container whose slider is visible toggles the selection
                    // off.
                    if (mCurrentSelectFrameContainer != null && mCurrentSelectFrameContainer == v &&
                            mCurrentLayerView != null && mCurrentLayerView.getVisibility() == View.VISIBLE) {
                        VideoShaft.this.cancelSelectStatus();
                        return;
                    }

                    // Detaches the slider of the previously selected container before a new one is
                    // attached. No unselect callback is sent on this path.
                    if (mCurrentLayerView != null && mCurrentLayerView.getVisibility() == View.VISIBLE && (
                            mCurrentLayerView instanceof RangeSlider || mCurrentLayerView
                                    instanceof TailorSlider)) {
                        ((ViewGroup) mCurrentLayerView.getParent()).removeView(mCurrentLayerView);
                    }
                    // position comes from setFrameContainerListener's numbering, so
                    // mMultiMediaDataList must hold an entry at every container index.
                    clipTypeFrameContainerClick(v, mMultiMediaDataList.get(position));
                } else if (mUIType == FILTER_TYPE) {
                    updateFilterSelectedState(position);
                }

                // Filter mode passes that position's filter mask. Other modes pass
                // mCurrentSelectFrameContainer, which is only updated here in music and clip
                // modes.
                if (mUIType == FILTER_TYPE) {
                    for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                        if (onVideoShaftListener != null && mFilterSelFrameMaskLayerList != null &&
                                mFilterSelFrameMaskLayerList.size() > position) {
                            onVideoShaftListener.frameContainerSelect(position,
                                    mFilterSelFrameMaskLayerList.get(position));
                        }
                    }
                } else {
                    for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                        if (onVideoShaftListener != null) {
                            onVideoShaftListener.frameContainerSelect(position, mCurrentSelectFrameContainer);
                        }
                    }
                }
            }
        }
    };

    /**
     * 2dp gap kept to the right of every container except the last.
     */
    private int mRightMaxMargin;

    /**
     * Last visibility applied by setAddVideoFrameViewsVisibility; it is only written inside that
     * loop, so an empty button list leaves it unchanged.
     */
    private boolean isAddVideoFrameViewsShow = false;

    /**
     * Every listener receives each event, but getMediaTransition asks only the first one for its
     * VlogEditManager.
     */
    private ArrayList<OnVideoShaftListener> mOnVideoShaftListeners = new ArrayList<>();

    /**
     * Current mode; see changeUIType.
     */
    private int mUIType = CLIP_TYPE;

    /**
     * Callbacks from the timeline to the editing screen that hosts it.
     */
    public interface OnVideoShaftListener {
        VlogEditManager getVlogEditManager();

        /**
         * index is the insert slot: 0 before the first item, k between items k-1 and k, and the
         * item count after the last. With three items the values run from 0 to 3.
         */
        void addMultiMedia(int index);

        void frameContainerSelect(int index, View maskLayerView);

        void frameContainerSlider();

        void frameContainerUnSelect();

        /**
         * Sent when a trim thumb is released, with the container's position and its start and end
         * times after the trim.
         */
        void changeStartEndTime(int index, long startTime, long endTime);

        void onVideoMuteClick();

        /**
         * Fraction of the content width; onScroll reports it unclamped, while polling caps it at
         * 1.
         */
        void scrollProgress(float progress);
    }

    public VideoShaft(@NonNull Context context) {
        this(context, null);
    }

    public VideoShaft(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so init runs exactly once per instance.
     */
    public VideoShaft(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters. Views must be inflated before findViews, and found before bindListener and
     * applyData use them. applyData also sets mStartEndViewWidth, which initViews reads.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_video_shaft, this);
        mVideoShaftController = new VideoShaftController(getContext());
        // 2dp gap between adjacent containers.
        mRightMaxMargin = UIUtils.dip2px(getContext(), 2);
        findViews();
        bindListener();
        applyData();
        initViews();
    }

    private void findViews() {
        mVideoHSVContainer = (MyHorizontalScrollView) findViewById(R.id.video_sv_container);
        mVideoEditContainer = (RelativeLayout) findViewById(R.id.video_edit_container);
        mSubtitleContainer = (FrameLayout) findViewById(R.id.subtitle_container);
        mAudioContainer = (FrameLayout) findViewById(R.id.audio_shaft_container);
        mSlider = (RangeSlider) findViewById(R.id.video_range_slider);
        mAllFrameContainer = (RelativeLayout) findViewById(R.id.video_frame);
        mAllView = findViewById(R.id.view_all);
        mStartView = findViewById(R.id.view_start);
        // The padding views are clickable, with empty listeners in bindListener, so taps on the
        // padding are consumed by them.
        mStartView.setClickable(true);
        mEndView = findViewById(R.id.view_end);
        mEndView.setClickable(true);

        mStartAddView = findViewById(R.id.view_start_add);
        mEndAddView = findViewById(R.id.view_end_add);

        mVideoMuteView = findViewById(R.id.view_video_mute);
        // mVideoIsMuted is false at construction, so the enabled drawable is chosen;
        // updateMuteStatus swaps it later.
        if (mVideoIsMuted) {
            mVideoMuteView.setBackground(getResources().getDrawable(R.drawable.video_volume_disabled));
        } else {
            mVideoMuteView.setBackground(getResources().getDrawable(R.drawable.video_volume_enabled));
        }

        mFilterSelFrameMaskLayer = (FilterSelFrameMaskLayer) findViewById(R.id.filter_sel_frame_mask_layer);

        mAudioMuteMaskLayer = (AudioMuteMaskLayer) findViewById(R.id.audio_mute_mask_layer);

        // Both rows stay hidden until setSubTitleView or addAudioShaftView shows one of them.
        mAudioContainer.setVisibility(GONE);
        mSubtitleContainer.setVisibility(GONE);
        mMultiSubtitleLayout = new SubtitleShaft(getContext());
        mSubtitleContainer.addView(mMultiSubtitleLayout);
    }

    private void bindListener() {
        mStartView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mEndView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each scroll change first updates which part of each container is visible, then forwards
        // the event.
        mVideoHSVContainer.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                updateDisplayAreaFrame(x, y);
                if (mScrollListener != null) {
                    mScrollListener.onScrollChanged(scrollView, x, y, oldx, oldy);
                }
            }
        });

        mVideoHSVContainer.setGestureDetector(new GestureDetector(getContext(), mSimpleOnGestureListener));

        // The mute button only notifies listeners; the resulting state comes back through
        // updateMuteStatus.
        mVideoMuteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoShaftListeners != null && mOnVideoShaftListeners.size() > 0) {
                    for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                        if (onVideoShaftListener != null) {
                            onVideoShaftListener.onVideoMuteClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * Trim events use states 1 (left drag), 2 (right drag), 3 (left release) and 4 (right
     * release). frameContainerSlider is sent for every event, even when no container is selected.
     */
    private TailorSlider.OnRangeChangeListener getTailorSliderRangeChangeListener() {
        return new TailorSlider.OnRangeChangeListener() {
            @Override
            public void onRangeChange(TailorSlider tailorSlider, int state, float leftX, float leftWidth, float
                    rightX, float rightWidth) {
                for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                    if (onVideoShaftListener != null) {
                        onVideoShaftListener.frameContainerSlider();
                    }
                }

                if (mCurrentSelectFrameContainer == null) {
                    return;
                }
                // 左滑块拖动中
                if (state == 1) {
                    // Displayed width is the distance between the thumbs, and the container
                    // content is scrolled to leftX so the frames start at the new trim point.
                    int displayWidth = (int) (rightX - leftX);
                    mCurrentSelectFrameContainer.setDisplayWidth(displayWidth);
                    mCurrentSelectFrameContainer.scrollTo((int) leftX, 0);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStartView
                            .getLayoutParams();
                    // The start view grows by leftWidth beyond its base width;
                    // updateLeftThumbUpAnimator shrinks it back on release.
                    int width = (int) (mStartEndViewWidth + leftWidth);
                    layoutParams.width = width;
                    mStartView.setLayoutParams(layoutParams);
                    tailorSlider.setTime(mCurrentSelectFrameContainer.getDisplayTime());
                }

                // 左滑块抬起
                if (state == 3) {
                    // Animates the start view back to its base width, then reports the new start
                    // and end times.
                    updateLeftThumbUpAnimator(mStartView.getLayoutParams().width, mStartEndViewWidth);
                    changeStartEnd(mCurrentSelectFrameContainer);
                }

                // 右滑块拖动中
                if (state == 2) {
                    // A right drag changes only the width, since the left trim point stays fixed.
                    int displayWidth = (int) (rightX - leftX);
                    mCurrentSelectFrameContainer.setDisplayWidth(displayWidth);
                    tailorSlider.setTime(mCurrentSelectFrameContainer.getDisplayTime());
                }

                // 右滑块抬起
                if (state == 4) {
                    // A right release reports the new times and recomputes the total width.
                    changeStartEnd(mCurrentSelectFrameContainer);
                    updateViewAllWidth();
                }
            }
        };
    }

    /**
     * Animates the start view's width from currentWidth to targetWidth over 300ms and shifts the
     * slider's left margin by the same amount. For example, width 500 to 360 with margin 300 gives
     * margin 200 at value 400 and 160 at the end.
     */
    public void updateLeftThumbUpAnimator(int currentWidth, int targetWidth) {
        if (mCurrentLayerView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCurrentLayerView.getLayoutParams();
        // Captured as final so the update listener can write back to the same params object.
        final RelativeLayout.LayoutParams layoutParams2 = layoutParams;
        final int originalMargin = layoutParams2.leftMargin;
        final int originalWidth = currentWidth;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentWidth, targetWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentStartViewWidth = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStartView
                        .getLayoutParams();
                layoutParams.width = currentStartViewWidth;
                mStartView.setLayoutParams(layoutParams);

                int currentMargin = originalMargin - (originalWidth - currentStartViewWidth);
                layoutParams2.leftMargin = currentMargin;
                mCurrentLayerView.setLayoutParams(layoutParams2);

                // ofInt ends exactly on the target, so the last frame recomputes the total width
                // when the target equals the base padding width, as it does for the trim listener.
                if (currentStartViewWidth == mStartEndViewWidth) {
                    updateViewAllWidth();
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * For a 1080x1920 window the padding is 540. The range slider's minimum range is two thumbnail
     * heights, 96dp.
     */
    private void applyData() {
        int defaultWidth = UIUtils.dip2px(getContext(), 48);
        mImageWidth = mImageHeight = defaultWidth;

        mSliderThumbWidth = (int) getResources().getDimension(R.dimen.range_thumb_width);

        int windowWidth = UIUtils.getWindowWidth(getContext());
        int windowHeight = UIUtils.getWindowHeight(getContext());
        mStartEndViewWidth = (windowWidth > windowHeight) ? windowHeight / 2 : windowWidth / 2;
        mSlider.setMinRangeWidth(mImageHeight * 2);

        mFilterSelFrameMaskLayerList = new ArrayList<>();
    }

    /**
     * Widths are written into the existing params before the first layout, so that layout picks
     * them up.
     */
    private void initViews() {
        mStartView.getLayoutParams().width = mStartEndViewWidth;
        mEndView.getLayoutParams().width = mStartEndViewWidth;

        // Posted so the slider's params exist when they are replaced; the height is the thumbnail
        // height plus 2dp.
        mSlider.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mSlider.getLayoutParams();
                params.width = 200; // 设置为固定值
                params.height = mImageHeight + UIUtils.dip2px(getContext(), 2);
                mSlider.setLayoutParams(params);
            }
        });
    }

    /**
     * Splits the item at index into two. Callers must pass videoList already containing the new
     * item at index+1, and mVolumeMask must hold an entry at index.
     */
    public void splitFrameController(int index, List<MultiMediaData> videoList) {
        cancelSelectStatus();

        setMultiMediaDataList(videoList);
        clearAddFrameContainerButton();
        int addIndex = index + 1;
        final MultiMediaData addMultiMediaData = videoList.get(addIndex);
        // The end flag passed here is corrected by the relink loop below.
        j mediaTransition = getMediaTransition(index);
        FrameContainer addFrameContainer = mVideoShaftController.generateFrameContainer(addMultiMediaData,
                mediaTransition, (index == videoList.size() - 1));
        // The container goes into the list at addIndex but into the view as the last child; its
        // screen order comes from the RIGHT_OF rules set next.
        mFrameContainers.add(addIndex, addFrameContainer);
        mAllFrameContainer.addView(addFrameContainer);

        int frameContainerCount = mFrameContainers.size();
        FrameContainer lastFrameContainer = null;
        // Relinks the chain: each container anchors RIGHT_OF the previous one, and the first gets
        // 0 so it has no anchor. Container i receives the transition at i-1, so the first gets
        // none. Only the last is flagged as the end and has no right margin.
        for (int i = 0; i < frameContainerCount; i++) {
            FrameContainer currentFrameContainer = mFrameContainers.get(i);
            currentFrameContainer.setEnd(i == frameContainerCount - 1);
            currentFrameContainer.setMediaTransition(getMediaTransition(i - 1));
            currentFrameContainer.updateMaxAndDisplayArea();

            if (i != 0) {
                lastFrameContainer = mFrameContainers.get(i - 1);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentFrameContainer
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, lastFrameContainer == null ? 0 : lastFrameContainer.getId());
            layoutParams.rightMargin = i == (frameContainerCount - 1) ? 0 : mRightMaxMargin;
            currentFrameContainer.setLastView(lastFrameContainer);
            currentFrameContainer.setLayoutParams(layoutParams);
        }

        // New volume mask aligned on all four sides to the new container by id; it stays invisible
        // until music mode shows it.
        final AudioSelFrameMaskLayer audioSelFrameMaskLayer = new AudioSelFrameMaskLayer(getContext());
        audioSelFrameMaskLayer.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_LEFT, addFrameContainer.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, addFrameContainer.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, addFrameContainer.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, addFrameContainer.getId());
        mAllFrameContainer.addView(audioSelFrameMaskLayer, params);

        // The mask at index gets its media data set again, because the split changed that item.
        AudioSelFrameMaskLayer render = mVolumeMask.get(index);
        render.setMultiMediaData(videoList.get(index));
        mVolumeMask.add(addIndex, audioSelFrameMaskLayer);

        // Setting data on the new mask is deferred to a later main-thread turn via post.
        mAudioMuteMaskLayer.post(new Runnable() {
            @Override
            public void run() {
                audioSelFrameMaskLayer.setMultiMediaData(addMultiMediaData);
            }
        });

        // Rebuilds the insert buttons. Each generated one sits RIGHT_OF a container with a
        // negative margin of half its width, so it straddles the gap to the next container.
        mAddFrameContainerButtons.add(mStartAddView);
        int ac = 0;
        while (ac < mFrameContainers.size() - 1) {
            FrameContainer frameContainer = mFrameContainers.get(ac);
            AddFrameContainerButton addFrameContainerButton = mVideoShaftController
                    .generateAddFrameContainerButton();
            addFrameContainerButton.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addFrameContainerButton
                    .getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, frameContainer.getId());
            lp.leftMargin = -lp.width / 2;
            addFrameContainerButton.setLayoutParams(lp);
            mAllFrameContainer.addView(addFrameContainerButton, lp);
            mAddFrameContainerButtons.add(addFrameContainerButton);
            ac++;
        }
        mAddFrameContainerButtons.add(mEndAddView);

        // Renumbers positions and rebinds clicks, then shows the insert buttons whatever the
        // current mode.
        setFrameContainerListener();
        setAddVideoFrameViewsVisibility(VISIBLE);
        updateViewAllWidth();
        updateDisplayAreaFrame();
    }

    /**
     * Matches items by object identity (==). Containers whose media object is still in videoList
     * are reused in the new order, and new ones are created with a volume mask inserted at the
     * same index.
     */
    public void addFrameControllers(int index, List<MultiMediaData> videoList) {
        cancelSelectStatus();
        setMultiMediaDataList(videoList);
        clearAddFrameContainerButton();

        List<FrameContainer> tempFrameContainers = new ArrayList<>();
        int frameContainerCount = videoList.size();
        for (int i = 0; i < frameContainerCount; i++) {
            final MultiMediaData addMultiMediaData = videoList.get(i);
            j mediaTransition = getMediaTransition(i - 1);
            boolean has = false;
            for (FrameContainer each : mFrameContainers) {
                if (addMultiMediaData == each.getMultiMediaData()) {
                    tempFrameContainers.add(each);
                    has = true;
                    break;
                }
            }
            if (!has) {
                boolean isEnd = (i == frameContainerCount - 1);
                FrameContainer addFrameContainer = mVideoShaftController.generateFrameContainer
                        (addMultiMediaData, mediaTransition, isEnd);
                tempFrameContainers.add(addFrameContainer);
                mAllFrameContainer.addView(addFrameContainer);

                final AudioSelFrameMaskLayer audioSelFrameMaskLayer = new AudioSelFrameMaskLayer(getContext());
                audioSelFrameMaskLayer.setVisibility(INVISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_LEFT, addFrameContainer.getId());
                params.addRule(RelativeLayout.ALIGN_TOP, addFrameContainer.getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, addFrameContainer.getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, addFrameContainer.getId());
                mAllFrameContainer.addView(audioSelFrameMaskLayer, params);
                // Inserting at i keeps the mask list aligned with the container position.
                mVolumeMask.add(i, audioSelFrameMaskLayer);

                mAudioMuteMaskLayer.post(new Runnable() {
                    @Override
                    public void run() {
                        audioSelFrameMaskLayer.setMultiMediaData(addMultiMediaData);
                    }
                });
            }
        }

        // The list is replaced only after the loop, because the loop searched the old list.
        mFrameContainers.clear();
        mFrameContainers.addAll(tempFrameContainers);

        FrameContainer lastFrameContainer = null;
        for (int i = 0; i < frameContainerCount; i++) {
            FrameContainer currentFrameContainer = mFrameContainers.get(i);
            currentFrameContainer.setEnd(i == frameContainerCount - 1);
            currentFrameContainer.setMediaTransition(getMediaTransition(i - 1));
            currentFrameContainer.updateMaxAndDisplayArea();

            if (i != 0) {
                lastFrameContainer = mFrameContainers.get(i - 1);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentFrameContainer
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, lastFrameContainer == null ? 0 : lastFrameContainer.getId());
            layoutParams.rightMargin = i == (frameContainerCount - 1) ? 0 : mRightMaxMargin;
            currentFrameContainer.setLastView(lastFrameContainer);
            currentFrameContainer.setLayoutParams(layoutParams);
        }

        mAddFrameContainerButtons.add(mStartAddView);
        int aj = 0;
        while (aj < mFrameContainers.size() - 1) {
            FrameContainer frameContainer = mFrameContainers.get(aj);
            AddFrameContainerButton addFrameContainerButton = mVideoShaftController
                    .generateAddFrameContainerButton();
            addFrameContainerButton.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addFrameContainerButton
                    .getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, frameContainer.getId());
            lp.leftMargin = -lp.width / 2;
            addFrameContainerButton.setLayoutParams(lp);
            mAllFrameContainer.addView(addFrameContainerButton, lp);
            mAddFrameContainerButtons.add(addFrameContainerButton);
            aj++;
        }
        mAddFrameContainerButtons.add(mEndAddView);

        setFrameContainerListener();
        setAddVideoFrameViewsVisibility(VISIBLE);
        updateViewAllWidth();
        updateDisplayAreaFrame();
    }

    /**
     * Removes item index from the media and container lists and from the view, releases that
     * container, then relinks the rest.
     */
    public void deleteFrameController(int index) {
        cancelSelectStatus();

        clearAddFrameContainerButton();
        mMultiMediaDataList.remove(index);
        FrameContainer removeFrameContainer = mFrameContainers.remove(index);
        mAllFrameContainer.removeView(removeFrameContainer);
        if (removeFrameContainer != null) {
            removeFrameContainer.release();
        }

        int frameContainerCount = mFrameContainers.size();
        FrameContainer lastFrameContainer = null;
        for (int i = 0; i < frameContainerCount; i++) {
            FrameContainer currentFrameContainer = mFrameContainers.get(i);
            currentFrameContainer.setEnd(i == frameContainerCount - 1);
            currentFrameContainer.setMediaTransition(getMediaTransition(i - 1));
            currentFrameContainer.updateMaxAndDisplayArea();

            if (i != 0) {
                lastFrameContainer = mFrameContainers.get(i - 1);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentFrameContainer
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, lastFrameContainer == null ? 0 : lastFrameContainer.getId());
            layoutParams.rightMargin = i == (frameContainerCount - 1) ? 0 : mRightMaxMargin;

            currentFrameContainer.setLastView(lastFrameContainer);

            currentFrameContainer.setLayoutParams(layoutParams);
        }

        // Bounds-checked because the mask list may be shorter than the container list.
        if (mVolumeMask != null && index < mVolumeMask.size()) {
            AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(index);
            mVolumeMask.remove(index);
            mAllFrameContainer.removeView(audioSelFrameMaskLayer);
        }

        mAddFrameContainerButtons.add(mStartAddView);
        int ak = 0;
        while (ak < mFrameContainers.size() - 1) {
            FrameContainer frameContainer = mFrameContainers.get(ak);
            AddFrameContainerButton addFrameContainerButton = mVideoShaftController
                    .generateAddFrameContainerButton();
            addFrameContainerButton.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addFrameContainerButton
                    .getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, frameContainer.getId());
            lp.leftMargin = -lp.width / 2;
            addFrameContainerButton.setLayoutParams(lp);
            mAllFrameContainer.addView(addFrameContainerButton, lp);
            mAddFrameContainerButtons.add(addFrameContainerButton);
            ak++;
        }
        mAddFrameContainerButtons.add(mEndAddView);

        setFrameContainerListener();
        setAddVideoFrameViewsVisibility(VISIBLE);
        updateViewAllWidth();
        updateDisplayAreaFrame();
    }

    /**
     * Reorders containers and their masks together, following the identity order of list.
     */
    public void sortFrameController(List<MultiMediaData> list) {
        cancelSelectStatus();
        setMultiMediaDataList(list);
        clearAddFrameContainerButton();

        List<AudioSelFrameMaskLayer> tempVolumeMasks = new ArrayList<>();
        List<FrameContainer> tempFrameContainers = new ArrayList<>();
        for (MultiMediaData multiMediaData : list) {
            for (int i = 0; i < mFrameContainers.size(); i++) {
                if (multiMediaData == mFrameContainers.get(i).getMultiMediaData()) {
                    tempFrameContainers.add(mFrameContainers.get(i));
                    // Taking the mask at the container's index keeps each pair together, which
                    // depends on the two lists being aligned beforehand.
                    tempVolumeMasks.add(mVolumeMask.get(i));
                }
            }
        }

        mFrameContainers.clear();
        mFrameContainers.addAll(tempFrameContainers);

        mVolumeMask.clear();
        mVolumeMask.addAll(tempVolumeMasks);

        // Every anchor is reset to 0 before the relink loop below sets the new chain.
        for (int i = 0; i < mFrameContainers.size(); i++) {
            FrameContainer containerFrameContainer = mFrameContainers.get(i);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)
                    containerFrameContainer.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            containerFrameContainer.setLayoutParams(rLayoutParams);
        }

        int frameContainerCount = mFrameContainers.size();
        FrameContainer lastFrameContainer = null;
        for (int i = 0; i < frameContainerCount; i++) {
            FrameContainer currentFrameContainer = mFrameContainers.get(i);
            currentFrameContainer.setEnd(i == frameContainerCount - 1);
            currentFrameContainer.setMediaTransition(getMediaTransition(i - 1));
            currentFrameContainer.updateMaxAndDisplayArea();

            if (i != 0) {
                lastFrameContainer = mFrameContainers.get(i - 1);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentFrameContainer
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, lastFrameContainer == null ? 0 : lastFrameContainer.getId());
            layoutParams.rightMargin = i == (frameContainerCount - 1) ? 0 : mRightMaxMargin;

            currentFrameContainer.setLastView(lastFrameContainer);

            currentFrameContainer.setLayoutParams(layoutParams);
        }

        mAddFrameContainerButtons.add(mStartAddView);
        int al = 0;
        while (al < mFrameContainers.size() - 1) {
            FrameContainer frameContainer = mFrameContainers.get(al);
            AddFrameContainerButton addFrameContainerButton = mVideoShaftController
                    .generateAddFrameContainerButton();
            addFrameContainerButton.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addFrameContainerButton
                    .getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, frameContainer.getId());
            lp.leftMargin = -lp.width / 2;
            addFrameContainerButton.setLayoutParams(lp);
            mAllFrameContainer.addView(addFrameContainerButton, lp);
            mAddFrameContainerButtons.add(addFrameContainerButton);
            al++;
        }
        mAddFrameContainerButtons.add(mEndAddView);

        setFrameContainerListener();
        setAddVideoFrameViewsVisibility(VISIBLE);
        updateViewAllWidth();
        updateDisplayAreaFrame();
    }

    /**
     * Full rebuild. clearFrameContainer releases the old containers and removes every child of the
     * frame strip, then containers, masks and insert buttons are created from scratch.
     */
    public void generateVideoFrameShaft(List<MultiMediaData> videoList) {
        cancelSelectStatus();

        setMultiMediaDataList(videoList);
        clearFrameContainer();
        // The generated buttons were already removed with all children, so this mainly empties the
        // button list.
        clearAddFrameContainerButton();

        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            MultiMediaData multiMediaData = videoList.get(i);
            j mediaTransition = getMediaTransition(i - 1);
            boolean end = (i == size - 1);
            final FrameContainer addFrameContainer = mVideoShaftController.generateFrameContainer
                    (multiMediaData, mediaTransition, end);
            // Every container but the last gets the 2dp gap; the relink loop sets it again.
            if (!end) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addFrameContainer
                        .getLayoutParams();
                layoutParams.rightMargin = mRightMaxMargin;
                addFrameContainer.setLayoutParams(layoutParams);
            }
            mAllFrameContainer.addView(addFrameContainer);
            mFrameContainers.add(addFrameContainer);
        }

        FrameContainer lastFrameContainer = null;

        int frameContainerCount = mFrameContainers.size();
        for (int i = 0; i < frameContainerCount; i++) {
            FrameContainer currentFrameContainer = mFrameContainers.get(i);
            currentFrameContainer.setEnd(i == frameContainerCount - 1);
            currentFrameContainer.setMediaTransition(getMediaTransition(i - 1));
            currentFrameContainer.updateMaxAndDisplayArea();

            if (i != 0) {
                lastFrameContainer = mFrameContainers.get(i - 1);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentFrameContainer
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, lastFrameContainer == null ? 0 : lastFrameContainer.getId());
            layoutParams.rightMargin = i == (frameContainerCount - 1) ? 0 : mRightMaxMargin;
            currentFrameContainer.setLastView(lastFrameContainer);
            currentFrameContainer.setLayoutParams(layoutParams);
        }

        frameContainerCount = mFrameContainers.size();
        for (int i = 0; i < frameContainerCount; i++) {
            FrameContainer addFrameContainer = mFrameContainers.get(i);
            final AudioSelFrameMaskLayer audioSelFrameMaskLayer = new AudioSelFrameMaskLayer(getContext());
            audioSelFrameMaskLayer.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_LEFT, addFrameContainer.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, addFrameContainer.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, addFrameContainer.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, addFrameContainer.getId());
            mAllFrameContainer.addView(audioSelFrameMaskLayer, params);
            mVolumeMask.add(audioSelFrameMaskLayer);

            if (i < 0 || i >= videoList.size()) {
                return;
            }

            final MultiMediaData multiMediaData = videoList.get(i);
            if (multiMediaData == null) {
                return;
            }

            mAudioMuteMaskLayer.post(new Runnable() {
                @Override
                public void run() {
                    audioSelFrameMaskLayer.setMultiMediaData(multiMediaData);
                }
            });
        }

        mAddFrameContainerButtons.add(mStartAddView);
        int ac = 0;
        while (ac < mFrameContainers.size() - 1) {
            FrameContainer frameContainer = mFrameContainers.get(ac);
            AddFrameContainerButton addFrameContainerButton = mVideoShaftController
                    .generateAddFrameContainerButton();
            addFrameContainerButton.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addFrameContainerButton
                    .getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, frameContainer.getId());
            lp.leftMargin = -lp.width / 2;
            addFrameContainerButton.setLayoutParams(lp);
            mAllFrameContainer.addView(addFrameContainerButton, lp);
            mAddFrameContainerButtons.add(addFrameContainerButton);
            ac++;
        }
        mAddFrameContainerButtons.add(mEndAddView);

        setFrameContainerListener();
        // Unlike the other rebuild methods, the insert buttons are shown only in clip mode.
        if (mUIType == CLIP_TYPE) {
            setAddVideoFrameViewsVisibility(VISIBLE);
        }
        updateViewAllWidth();
        updateDisplayAreaFrame();
    }

    /**
     * Posted so the scroll position and container bounds are read after pending layout.
     */
    private void updateDisplayAreaFrame() {

        // 在布局完成后再更新显示区域
        if (mVideoHSVContainer != null) {
            mVideoHSVContainer.post(new Runnable() {
                @Override
                public void run() {
                    int x = mVideoHSVContainer.getScrollX();
                    int y = mVideoHSVContainer.getScrollY();
                    updateDisplayAreaFrame(x, y);

                }
            });
        }
    }

    /**
     * Computes, for each container, the span inside it that lies on screen, in container-local
     * pixels. mStartEndViewWidth is added to map container positions into scroll coordinates. If
     * no case matches, including exact edge equality, it passes -1, -1.
     */
    private void updateDisplayAreaFrame(int translationX, int translationY) {

        int windowWidth = UIUtils.getWindowWidth(getContext());

        int validLeft = translationX;
        int validRight = translationX + windowWidth;
        long ls = System.currentTimeMillis();

        for (FrameContainer item : mFrameContainers) {
            int currentFrameLeft = item.getLeft();
            int currentFrameRight = item.getRight();

            int left = -1;
            int right = -1;

            // Left edge on screen. For example, window 1080, scroll 600, padding 540 and container
            // left 200 give left+pad 740, so the span is 0 to 940. The right value can exceed the
            // container width.
            if (currentFrameLeft + mStartEndViewWidth > validLeft && currentFrameLeft + mStartEndViewWidth <
                    validRight) {
                left = 0;
                right = validRight - currentFrameLeft - mStartEndViewWidth;

                LogUtils.e(TAG, "id:" + item.getId() + ", left 可见区域:" + left + "-" + right);
            } else if (currentFrameLeft + mStartEndViewWidth < validLeft && currentFrameRight +
                    mStartEndViewWidth > validRight) {
                left = validLeft - currentFrameLeft - mStartEndViewWidth;
                right = validRight - currentFrameLeft - mStartEndViewWidth;

                LogUtils.e(TAG, "id:" + item.getId() + ", center 可见区域:" + left + "-" + right);
            } else if (currentFrameRight + mStartEndViewWidth > validLeft && currentFrameRight +
                    mStartEndViewWidth < validRight) {
                left = validLeft - mStartEndViewWidth - currentFrameLeft;
                right = currentFrameRight - currentFrameLeft;

                LogUtils.e(TAG, "id:" + item.getId() + ", right 可见区域:" + left + "-" + right);
            }

            item.updateDisplayAreaFrame(left, right);
        }

        long le = System.currentTimeMillis();

        LogUtils.e(TAG, "用时：" + (le - ls));
    }

    // 更新整数轴的宽度 在视频帧更新后更新
    private void updateViewAllWidth() {
        mAllView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mAllView.getLayoutParams();
                params.width = mAllFrameContainer.getMeasuredWidth() + mStartEndViewWidth * 2;
                mAllView.setLayoutParams(params);
            }
        });
    }

    /**
     * Positions follow the current list order and are the index used by the click handlers and
     * callbacks, so this must run after every reorder.
     */
    private void setFrameContainerListener() {
        for (int i = 0, size = mFrameContainers.size(); i < size; i++) {
            FrameContainer frameContainer = mFrameContainers.get(i);
            frameContainer.setPosition(i);
            frameContainer.setOnClickListener(mFrameContainerClick);
        }

        for (int i = 0; i < mVolumeMask.size(); i++) {
            mVolumeMask.get(i).setOnClickListener(mVideoVolumeMaskClick);
        }

    }

    /**
     * Hides the insert buttons and attaches a new TailorSlider set up from the container's
     * offsets, maximum width and time. Container types other than video and image get no slider.
     */
    private void clipTypeFrameContainerClick(View v, MultiMediaData multiMediaData) {
        setAddVideoFrameViewsVisibility(INVISIBLE);

        if (v instanceof VideoFrameContainer) {
            VideoFrameContainer videoFrameContainer = (VideoFrameContainer) v;
            ViewGroup frameFacadeParent = (ViewGroup) videoFrameContainer.getParent();

            final TailorSlider tailorSlider = getTailorSlider();
            tailorSlider.setLeftOffset(videoFrameContainer.leftOffset());
            tailorSlider.setRightOffset(videoFrameContainer.rightOffset());
            tailorSlider.setMaxDisplayWidth(videoFrameContainer.getMaxWidth());
            tailorSlider.setRangeChangeListener(getTailorSliderRangeChangeListener());
            tailorSlider.setTime(videoFrameContainer.getDisplayTime());

            // The margin sits one thumb left of the container, and the width adds two thumbs. For
            // example, parent left 540, container left 300 and thumb 20 give margin 820, and a
            // 400-wide container gives 440.
            int marginLeft = frameFacadeParent.getLeft() + v.getLeft() - mSliderThumbWidth;
            int width = videoFrameContainer.getMeasuredWidth() + mSliderThumbWidth * 2;
            int height = mImageHeight + UIUtils.dip2px(getContext(), 2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.leftMargin = marginLeft;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mVideoEditContainer.addView(tailorSlider, params);
            mCurrentSelectFrameContainer = (FrameContainer) v;
            mCurrentLayerView = tailorSlider;
        } else if (v instanceof ImageFrameContainer) {
            ImageFrameContainer videoFrameContainer = (ImageFrameContainer) v;
            ViewGroup frameFacadeParent = (ViewGroup) videoFrameContainer.getParent();

            final TailorSlider tailorSlider = getTailorSlider();
            tailorSlider.setLeftOffset(videoFrameContainer.leftOffset());
            tailorSlider.setRightOffset(videoFrameContainer.rightOffset());
            tailorSlider.setMaxDisplayWidth(videoFrameContainer.getMaxWidth());
            tailorSlider.setRangeChangeListener(getTailorSliderRangeChangeListener());
            tailorSlider.setTime(videoFrameContainer.getDisplayTime());

            int marginLeft = frameFacadeParent.getLeft() + v.getLeft() - mSliderThumbWidth;
            int width = videoFrameContainer.getMeasuredWidth() + mSliderThumbWidth * 2;
            int height = mImageHeight + UIUtils.dip2px(getContext(), 2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.leftMargin = marginLeft;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mVideoEditContainer.addView(tailorSlider, params);
            mCurrentSelectFrameContainer = (FrameContainer) v;
            mCurrentLayerView = tailorSlider;

        }
    }

    /**
     * When made visible, each view is brought to the front above the masks and reports its list
     * index as the insert slot. When hidden, its click listener is removed.
     */
    private void setAddVideoFrameViewsVisibility(int visibility) {
        int si = 0;
        while (si < mAddFrameContainerButtons.size()) {
            // Copied into a final local so each listener keeps its own index.
            final int index = si;
            View view = mAddFrameContainerButtons.get(si);
            view.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                isAddVideoFrameViewsShow = true;
                view.bringToFront();
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
                            if (onVideoShaftListener != null) {
                                onVideoShaftListener.addMultiMedia(index);
                            }
                        }
                    }
                });
            } else {
                isAddVideoFrameViewsShow = false;
                view.setOnClickListener(null);
            }
            si++;
        }
    }

    /**
     * A fresh slider is created per selection, with a minimum range of two thumbnail widths.
     */
    private TailorSlider getTailorSlider() {
        final TailorSlider tailorSlider = new TailorSlider(getContext());
        tailorSlider.setMinRangeWidth(mImageWidth * 2);
        return tailorSlider;
    }

    /**
     * Copies the elements into this view's own list, so later structural changes to the caller's
     * list do not affect it.
     */
    private void setMultiMediaDataList(List<MultiMediaData> list) {
        if (mMultiMediaDataList == null) {
            mMultiMediaDataList = new ArrayList<>();
        }
        mMultiMediaDataList.clear();
        mMultiMediaDataList.addAll(list);
    }

    /**
     * Releases every container and removes all children of the frame strip, including masks and
     * insert buttons; the mask list is emptied to match.
     */
    private void clearFrameContainer() {
        if (mFrameContainers != null) {
            for (FrameContainer frameContainer : mFrameContainers) {
                if (frameContainer != null) {
                    frameContainer.release();
                }
            }
            mFrameContainers.clear();
        }
        if (mAllFrameContainer != null) {
            mAllFrameContainer.removeAllViews();
        }
        if (mVolumeMask != null) {
            mVolumeMask.clear();
        }
    }

    /**
     * The first and last entries are mStartAddView and mEndAddView from the layout, so they stay
     * attached; only the generated buttons between them are detached before the list is emptied.
     */
    private void clearAddFrameContainerButton() {
        if (mAddFrameContainerButtons != null) {
            int size = mAddFrameContainerButtons.size();
            for (int i = 0; i < size; i++) {
                if (i == 0 || i == size - 1) {
                    continue;
                }
                View view = mAddFrameContainerButtons.get(i);
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(view);
                    }
                }
            }
            mAddFrameContainerButtons.clear();
        }
    }

    public void setSubtitleIsClick(boolean flag) {
        mAutomaticScroll = flag;
    }

    /**
     * Returns the entry at index of the b list of the first item from the first listener's
     * getUpdateMediaTracks. It returns null when there is no listener, no item, or index is out of
     * range, which includes -1 for the first container.
     */
    private j getMediaTransition(int index) {
        if (mOnVideoShaftListeners == null || mOnVideoShaftListeners.isEmpty()) {
            return null;
        }

        OnVideoShaftListener onVideoShaftListener = mOnVideoShaftListeners.get(0);
        VlogEditManager vlogEditManager = onVideoShaftListener.getVlogEditManager();
        List<g> vlogMediaTracks = vlogEditManager.getUpdateMediaTracks();
        if (vlogMediaTracks == null || vlogMediaTracks.isEmpty()) {
            return null;
        }
        List<j> vlogMediaTransitions = vlogMediaTracks.get(0).b;
        if (vlogMediaTransitions != null && vlogMediaTransitions.size() > index && index >= 0) {
            return vlogMediaTransitions.get(index);
        }
        return null;
    }

    /**
     * Shows the subtitle row and hides the audio row.
     */
    public void setSubTitleView(List<SubTitleUnit> subtitleList) {
        if (null != mMultiSubtitleLayout) {
            mMultiSubtitleLayout.setSubtitleList(subtitleList);
        }
        mSubtitleContainer.setVisibility(VISIBLE);
        mAudioContainer.setVisibility(GONE);
    }

    public SubtitleShaft getMultiSubtitleLayout() {
        return mMultiSubtitleLayout;
    }

    /**
     * Maps progress in 0..1 onto the content width and clamps it. For example, width 3080 and
     * padding 540 give maxScroll 2000, so 0.3 scrolls to 600.
     */
    public void setCurrentRelativelyPosition(float xProgress) {
        int frameContainerContainerWidth = mVideoEditContainer.getMeasuredWidth();
        // 减去多余的空白
        int maxScroll = frameContainerContainerWidth - mStartEndViewWidth * 2;
        int x = (int) (maxScroll * xProgress);
        x = Math.max(x, 0);
        x = Math.min(maxScroll, x);

        mVideoHSVContainer.scrollTo(x, 0);
    }

    /**
     * Inverse of setCurrentRelativelyPosition without clamping: x 600 over 2000 gives 0.3. Before
     * layout the divisor can be zero, which yields infinity or NaN.
     */
    public float getCurrentRelativelyXProgress(float x) {
        int frameContainerContainerWidth = mVideoEditContainer.getMeasuredWidth();
        // 减去多余的空白
        frameContainerContainerWidth -= mStartEndViewWidth * 2;

        return x / frameContainerContainerWidth;

    }

    /**
     * Replaces any previous audio row content and hides the subtitle row.
     */
    public void addAudioShaftView(AudioShaft audioShaft) {
        mAudioContainer.removeAllViews();
        mAudioContainer.addView(audioShaft);
        mAudioContainer.setVisibility(VISIBLE);
        mSubtitleContainer.setVisibility(GONE);
    }

    /**
     * Reports the container's current position and trimmed times to every listener.
     */
    public void changeStartEnd(FrameContainer frameContainer) {
        for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
            if (onVideoShaftListener != null) {
                onVideoShaftListener.changeStartEndTime(frameContainer.getPosition(), frameContainer.getStartTime(),
                        frameContainer.getEndTime());
            }
        }
    }

    @Override
    public void onResize(int width, int height) {

        // Uses half the given width, while applyData uses half the shorter window side.
        mStartEndViewWidth = width / 2;
        // Widths are written into the params directly; they take effect on the next layout pass,
        // such as one requested by the posted setLayoutParams calls.
        mStartView.getLayoutParams().width = mStartEndViewWidth;
        mEndView.getLayoutParams().width = mStartEndViewWidth;
        mSlider.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mSlider.getLayoutParams();
                params.width = 200; // 设置为固定值
                params.height = mImageHeight + UIUtils.dip2px(getContext(), 2);
                mSlider.setLayoutParams(params);
            }
        });

        updateViewAllWidth();
        updateDisplayAreaFrame();
    }

    /**
     * No duplicate check; the first listener added is the one asked for the VlogEditManager.
     */
    public void addOnVideoShaftListener(OnVideoShaftListener listener) {
        mOnVideoShaftListeners.add(listener);
    }

    public void removeOnVideoShaftListener(OnVideoShaftListener onVideoShaftListener) {
        mOnVideoShaftListeners.remove(onVideoShaftListener);
    }

    public void setScrollListener(MyHorizontalScrollView.ScrollViewListener listener) {
        mScrollListener = listener;
    }

    /**
     * Raw scroll offset in pixels, or 0 before the scroll view is found.
     */
    public float getCurrentX() {
        if (null != mVideoHSVContainer) {
            return mVideoHSVContainer.getScrollX();
        }
        return 0f;

    }

    /**
     * Every branch cancels the selection first. In clip mode cancelSelectStatus shows the insert
     * buttons; the other modes hide them. Music mode shows the mute button but leaves the mute
     * mask as it is.
     */
    public void changeUIType(int type){

        switch (type) {
            case CLIP_TYPE:
                mUIType = CLIP_TYPE;
                cancelSelectStatus();
                mVideoMuteView.setVisibility(GONE);
                mAudioMuteMaskLayer.setVisibility(GONE);
                break;
            case FILTER_TYPE:
                mUIType = FILTER_TYPE;
                cancelSelectStatus();
                setAddVideoFrameViewsVisibility(INVISIBLE);
                mVideoMuteView.setVisibility(GONE);
                mAudioMuteMaskLayer.setVisibility(GONE);
                break;
            case MUSIC_TYPE:
                mUIType = MUSIC_TYPE;
                cancelSelectStatus();
                setAddVideoFrameViewsVisibility(INVISIBLE);
                mVideoMuteView.setVisibility(VISIBLE);
                break;
            case TEXT_TYPE:
                mUIType = TEXT_TYPE;
                cancelSelectStatus();
                setAddVideoFrameViewsVisibility(INVISIBLE);
                mVideoMuteView.setVisibility(GONE);
                mAudioMuteMaskLayer.setVisibility(GONE);
                break;
            case MODEL_TYPE:
                mUIType = MODEL_TYPE;
                cancelSelectStatus();
                setAddVideoFrameViewsVisibility(INVISIBLE);
                mVideoMuteView.setVisibility(GONE);
                mAudioMuteMaskLayer.setVisibility(GONE);
                break;
            // Unknown codes behave like CLIP_TYPE.
            default:
                mUIType = CLIP_TYPE;
                cancelSelectStatus();
                mVideoMuteView.setVisibility(GONE);
                mAudioMuteMaskLayer.setVisibility(GONE);
                break;
        }

        if (mVolumeMask != null && mVolumeMask.size() != 0) {
            if (mUIType == MUSIC_TYPE) {
                for (int i = 0; i < mVolumeMask.size(); i++) {
                    // cancelSelectStatus has already set mSelectPosition to -1, so in music mode
                    // every mask is shown and unselected.
                    if (i != mSelectPosition) {
                        AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(i);
                        audioSelFrameMaskLayer.setVisibility(VISIBLE);
                        audioSelFrameMaskLayer.setSelected(false);
                    }
                }
            } else {
                for (int i = 0; i < mVolumeMask.size(); i++) {
                    AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(i);
                    audioSelFrameMaskLayer.setVisibility(INVISIBLE);
                }
            }
        }
    }

    // 按当前位置更新选中的视频帧
    public void updateSelectStatus(final float progress) {
        if (mFrameContainers == null || mFrameContainers.size() == 0) {
            return;
        }

        // 如果点击时间点已经选中，不做处理
        if (mCurrentSelectFrameContainer != null && mCurrentSelectFrameContainer.getLeft() <= progress
                && mCurrentSelectFrameContainer.getRight() >= progress) {
            return;
        }

        // 音乐模式下继承选中时，自动选中当前位置的视频帧
        if (!(mUIType == MUSIC_TYPE && mInheritSelect)) {
            return;
        }

        for (int i = 0; i < mFrameContainers.size(); i++) {
            FrameContainer frameContainer = mFrameContainers.get(i);

            if (frameContainer.getLeft() <= progress && frameContainer.getRight() >= progress) {
                frameContainer.performClick();
                break;
            }
        }
        // Runs whenever the music-inherit path was taken, even if no container contained the
        // position.
        updateViewAllWidth();
        return;
    }

    // 播放时取消选中状态（音乐模式除外）
    public void onProgressCancelSelectStatus() {

        if (mUIType != MUSIC_TYPE) {
            cancelSelectStatus();
        }
    }

    /**
     * The old mask is unselected before mSelectPosition is reset. The slider is hidden and
     * detached, clip mode restores the insert buttons, and every listener gets
     * frameContainerUnSelect even if nothing was selected.
     */
    public void cancelSelectStatus() {
        // 清空继承选中标记
        mInheritSelect = false;
        if (mVolumeMask != null) {
            if (mSelectPosition != -1 && mSelectPosition < mVolumeMask.size()) {
                AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(mSelectPosition);
                audioSelFrameMaskLayer.setSelected(false);
            }
        }

        mSelectPosition = -1;
        if (mCurrentLayerView != null && mCurrentLayerView.getVisibility() == VISIBLE) {
            mCurrentLayerView.setVisibility(GONE);
            // The detached slider is not reused; the next selection creates a new one.
            if (mCurrentLayerView instanceof RangeSlider || mCurrentLayerView instanceof TailorSlider) {
                ViewGroup parent = (ViewGroup) mCurrentLayerView.getParent();
                if (parent != null) {
                    parent.removeView(mCurrentLayerView);
                }
            }
        }

        if (mCurrentSelectFrameContainer != null) {
            mCurrentSelectFrameContainer = null;
        }

        if (mUIType == CLIP_TYPE) {
            setAddVideoFrameViewsVisibility(VISIBLE);
        }

        for (OnVideoShaftListener onVideoShaftListener : mOnVideoShaftListeners) {
            if (onVideoShaftListener != null) {
                onVideoShaftListener.frameContainerUnSelect();
            }
        }
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public boolean isHaveSelectContainer() {
        return mSelectPosition != -1;
    }

    // 不带动画时只更新 position 处的音量，带动画时更新其余位置的音量
    public void updateMediaData(int position, float volume, boolean withAnim) {

        if (mVolumeMask == null || mVolumeMask.size() == 0) {
            return;
        }

        for (int i = 0; i < mVolumeMask.size(); i++) {
            if (withAnim || i != position) {
                if (withAnim && i != position) {
                    AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(i);
                    if (audioSelFrameMaskLayer != null) {
                        audioSelFrameMaskLayer.upDateVolumeWithAnimation(volume);
                    }
                }
                continue;
            }
            AudioSelFrameMaskLayer audioSelFrameMaskLayer = mVolumeMask.get(i);
            if (audioSelFrameMaskLayer != null) {
                audioSelFrameMaskLayer.updateVolume(volume);
            }
            break;
        }
    }

    /**
     * Muting stretches the mute mask over the frame strip using its current measured size, plus
     * 2dp of height, and shows it. Any selection is dropped, since muted containers cannot be
     * selected in music mode.
     */
    public void updateMuteStatus(boolean flag) {
        mVideoIsMuted = flag;
        if (!flag) {
            mAudioMuteMaskLayer.setVisibility(GONE);
            mVideoMuteView.setBackground(getResources().getDrawable(R.drawable.video_volume_enabled));
        } else {
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) mAudioMuteMaskLayer
                    .getLayoutParams();
            rLayoutParams.width = mAllFrameContainer.getMeasuredWidth();
            rLayoutParams.height = mAllFrameContainer.getHeight() + UIUtils.dip2px(getContext(), 2);
            rLayoutParams.leftMargin = mAllFrameContainer.getLeft();
            mAudioMuteMaskLayer.setLayoutParams(rLayoutParams);
            mAudioMuteMaskLayer.setVisibility(VISIBLE);
            mVideoMuteView.setBackground(getResources().getDrawable(R.drawable.video_volume_disabled));

            if (isHaveSelectContainer()) {
                cancelSelectStatus();
            }

        }
    }

    /**
     * Passes null data to every mask, whereas clearFilterSelectedState passes each item's own
     * data.
     */
    public void hideFilterSelectedState() {
        if (mFilterSelFrameMaskLayerList != null) {
            for (int i = 0; i < mFilterSelFrameMaskLayerList.size(); i++) {
                if (mMultiMediaDataList.size() > i) {
                    mFilterSelFrameMaskLayerList.get(i).setMultiMediaData(false, null);
                }
            }
        }
    }

    // 移除滤镜遮罩层
    private void removeFilterMaskView() {
        if (mFilterSelFrameMaskLayerList != null) {
            for (int i = 0; i < mFilterSelFrameMaskLayerList.size(); i++) {
                mAllFrameContainer.removeView(mFilterSelFrameMaskLayerList.get(i));
            }
            mFilterSelFrameMaskLayerList.clear();
        }
    }

    /**
     * Clearing first ensures only one filter mask is marked. mSelectPosition is set even when
     * position is out of range.
     */
    public void updateFilterSelectedState(int position) {
        // 滤镜点击选中的时候 要先将已选中的取消选中
        clearFilterSelectedState();
        setFilterSelected(position);
    }

    private void setFilterSelected(int position) {
        mSelectPosition = position;

        if (mFilterSelFrameMaskLayerList != null && mFilterSelFrameMaskLayerList.size() > position && position >= 0) {
            if (mMultiMediaDataList.size() > position && mSelectPosition >= 0) {
                mFilterSelFrameMaskLayerList.get(position).setMultiMediaData(true, mMultiMediaDataList.get(position));
            }
        }
    }

    private void clearFilterSelectedState() {
        if (mFilterSelFrameMaskLayerList != null) {
            for (int i = 0; i < mFilterSelFrameMaskLayerList.size(); i++) {
                if (mMultiMediaDataList.size() > i) {
                    mFilterSelFrameMaskLayerList.get(i).setMultiMediaData(false, mMultiMediaDataList.get(i));
                }
            }
        }
    }

    /**
     * Builds one filter mask per container, sized to the container width by the thumbnail height
     * and placed at the container's x. It relies on the containers already being laid out, since
     * width and x are 0 before layout.
     */
    public void addFilterSelectedStateMask() {
        removeFilterMaskView();
        if (mFrameContainers != null) {
            for (int i = 0; i < mFrameContainers.size(); i++) {
                FrameContainer frameContainer = mFrameContainers.get(i);
                FilterSelFrameMaskLayer maskFrameContainer = new FilterSelFrameMaskLayer(getContext());
                maskFrameContainer.setLayoutParams(new RelativeLayout.LayoutParams(frameContainer.getWidth(),
                        mImageHeight));
                maskFrameContainer.setX(frameContainer.getX());
                if (mMultiMediaDataList != null && mMultiMediaDataList.size() > i) {
                    // A newly created mask is not selected, so every mask starts unmarked.
                    maskFrameContainer.setMultiMediaData(maskFrameContainer.isSelected(), mMultiMediaDataList.get(i));
                } else {
                    maskFrameContainer.setMultiMediaData(maskFrameContainer.isSelected(), null);

                }
                mAllFrameContainer.addView(maskFrameContainer);
                mFilterSelFrameMaskLayerList.add(maskFrameContainer);
            }
        }
    }

    /**
     * Releases the shared retrievers through ShaftUtils, then detaches the insert buttons and
     * releases all containers.
     */
    public void onDestroy() {
        ShaftUtils.releaseBdMediaMetadataRetrievers();
        clearAddFrameContainerButton();
        clearFrameContainer();
    }

}
