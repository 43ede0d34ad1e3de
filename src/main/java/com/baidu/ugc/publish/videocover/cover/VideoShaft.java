/*
 * Shows a horizontally scrollable strip of frame containers, one per MultiMediaData, and turns the
 * scroll position into playback progress. generateVideoFrameShaft releases the old containers and
 * asks VideoShaftController for new ones. It then chains them left to right with 6dp gaps inside
 * the rounded mAllFrameContainer and tells each which slice is on screen. A start and an end
 * spacer, each half the window wide, pad the strip, and that width offsets every position
 * calculation. Scroll changes recompute each container's visible slice, and gestures report
 * progress to OnVideoShaftListener. The context must be a PickCoverPreviewActivity, because the
 * transitions are read from it.
 */
package com.baidu.ugc.publish.videocover.cover;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.minivideo.effect.core.a.j;
import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.editvideo.view.MyHorizontalScrollView;
import com.baidu.ugc.editvideo.view.shaft.FrameContainer;
import com.baidu.ugc.editvideo.view.shaft.controller.VideoShaftController;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.utils.ScreenUtil;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频帧轴
 */
public class VideoShaft extends FrameLayout implements OnScreenResizeInterface  {

    private RelativeLayout mVideoEditContainer; // 编辑区域
    private RoundRelativeLayout mAllFrameContainer; // 编辑区域的帧容器
    private MyHorizontalScrollView mVideoHSVContainer; // 编辑区域的滚动view

    private View mStartView; // 编辑区域的前边占位view
    private View mEndView; // 编辑区域的尾部占位view

    /**
     * Holds a copy of the list most recently passed to generateVideoFrameShaft.
     */
    private List<MultiMediaData> mMultiMediaDataList = new ArrayList<MultiMediaData>();

    /**
     * Containers in strip order; each one's index is also the position given to it by
     * setFrameContainerListener.
     */
    private List<FrameContainer> mFrameContainers = new ArrayList<FrameContainer>(); // 所有的帧容器

    private VideoShaftController mVideoShaftController; // 视频轴控制者

    private int mStartEndViewWidth = 0; // 开始和结束占位view的宽度
    /**
     * May be null, and every callback site checks for that before use.
     */
    private OnVideoShaftListener mOnVideoShaftListener;


    public VideoShaft(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoShaft(@NonNull Context context) {
        this(context, null);
    }

    public VideoShaft(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the layout must be inflated before findViews, and applyData must set
     * mStartEndViewWidth before initViews applies it.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_video_shaft_preview, this);
        mVideoShaftController = new VideoShaftController(getContext());
        findViews();
        bindListener();
        applyData();
        initViews();
    }

    private void findViews() {
        mVideoHSVContainer = (MyHorizontalScrollView) findViewById(R.id.video_sv_container);
        mVideoEditContainer = (RelativeLayout) findViewById(R.id.video_edit_container);

        mAllFrameContainer = (RoundRelativeLayout) findViewById(R.id.video_frame);
        mStartView = findViewById(R.id.view_start);
        mStartView.setClickable(true);

        mEndView = findViewById(R.id.view_end);
        mEndView.setClickable(true);
    }

    private void bindListener() {

        mStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Every scroll change recomputes the visible slice of each container from the new scrollX.
        mVideoHSVContainer.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx,
                                        int oldy) {
                updateDisplayAreaFrame(x, y);
            }
        });

        mVideoHSVContainer.setGestureDetector(new GestureDetector(getContext(),
                mSimpleOnGestureListener));
    }

    private void applyData() {
        // For example, a 1080px-wide window gives spacers 540px wide.
        mStartEndViewWidth = UIUtils.getWindowWidth(getContext()) / 2;
    }

    private void initViews() {
        // Widths are written into the spacers' existing layout params and are used on the next
        // layout pass.
        mStartView.getLayoutParams().width = mStartEndViewWidth;
        mEndView.getLayoutParams().width = mStartEndViewWidth;
    }

    /**
     * 设置mMultiMediaDataList
     */
    private void setMultiMediaDataList(List<MultiMediaData> multiMediaDataList) {
        if (mMultiMediaDataList == null) {
            mMultiMediaDataList = new ArrayList<>();
        }

        mMultiMediaDataList.clear();
        mMultiMediaDataList.addAll(multiMediaDataList);
    }

    /**
     * mediaDataList must be non-null, because its size is read directly. Items are turned into
     * containers in list order.
     */
    public void generateVideoFrameShaft(List<MultiMediaData> mediaDataList) {
        setMultiMediaDataList(mediaDataList);

        // Old containers are released and removed first, so repeated calls never stack strips.
        clearFrameContainer();


        int count = mediaDataList.size();
        FrameContainer frameContainer = null;
        for (int i = 0; i < count; i++) {
            MultiMediaData multiMediaData = mediaDataList.get(i);

            // Item i takes element i - 1 of the activity's transition list, so the first item
            // (index -1) gets null.
            j videoTransition = getMediaTransition(i - 1);

            // The last argument is true only for the final item.
            frameContainer = mVideoShaftController.generateFrameContainer(multiMediaData,
                    videoTransition, i == (count - 1));

            // 设置视频帧轴的间距
            if (i != (count - 1)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameContainer.getLayoutParams();
                params.rightMargin = UIUtils.dip2px(getContext(), 6);
                frameContainer.setLayoutParams(params);
            }

            // 将frameContainer添加到编辑区域的container中
            mAllFrameContainer.addView(frameContainer);
            mFrameContainers.add(frameContainer);


        }

        // A second pass is needed because the RIGHT_OF rules refer to the previous container's id,
        // and that container must already exist. The first container keeps a null predecessor,
        // which gives anchor id 0, meaning no sibling to its left.
        count = mFrameContainers.size();
        // 调整帧容器FrameContainer layout
        FrameContainer lastFrameContainer = null;
        FrameContainer curFrameContainer = null;
        for (int i = 0; i < count; i++) {
            curFrameContainer = mFrameContainers.get(i);
            curFrameContainer.updateMaxAndDisplayArea();
            if (i != 0) {
                lastFrameContainer = mFrameContainers.get(i - 1);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curFrameContainer.getLayoutParams();

            params.addRule(RelativeLayout.RIGHT_OF, lastFrameContainer == null ? 0 :
                    lastFrameContainer.getId());
            // Every container except the last gets a 6dp right margin, which sets the gap between
            // frames.
            params.rightMargin = i == (count - 1) ? 0 : UIUtils.dip2px(getContext(), 6);

            curFrameContainer.setLastView(lastFrameContainer);
            curFrameContainer.setLayoutParams(params);
        }

        setFrameContainerListener();

        // The no-argument variant posts its work, so it reads the scroll offset after layout has
        // given the containers their left and right edges.
        updateDisplayAreaFrame();
    }

    /**
     * getLocalVisibleRect overwrites the window-sized rect and returns whether any part of v is
     * visible. A null context gives false.
     */
    public Boolean checkIsVisible(Context context, View v) {


        if (context == null) {
            return false;
        }
        //获取可见区域
        int screenWidth = UIUtils.getWindowWidth(context);
        int screenHeight = UIUtils.getWindowHeight(context);
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        if (v.getLocalVisibleRect(rect)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only removes the child views; unlike clearFrameContainer it neither releases the containers
     * nor empties mFrameContainers.
     */
    private void clearVideoFrameContainer() {
        if (mAllFrameContainer != null) {
            mAllFrameContainer.removeAllViews();
        }
    }

    /**
     * 按百分比滚动编辑轴到对应位置
     *
     * @param percentage 当前播放位置占整个视频时长的百分比
     */
    public void setCurrentRelativelyPosition(float percentage) {
        // 编辑轴的全部长度
        int totalWidth = mVideoEditContainer.getMeasuredWidth();
        // Removing both spacers leaves the strip's scroll range. With a 3080px container and 540px
        // spacers, totalWidth is 2000, so 0.25 scrolls to 500.
        totalWidth = totalWidth - mStartEndViewWidth * 2;
        int currentPosition = (int) (totalWidth * percentage);

        currentPosition = Math.max(currentPosition, 0);
        // Clamps the result to [0, totalWidth], so percentages outside 0..1 stop at the ends.
        currentPosition = Math.min(totalWidth, currentPosition);

        mVideoHSVContainer.scrollTo(currentPosition, 0);
    }

    public interface OnVideoShaftListener {

        void changeStartEndTime(int position, long startTime, long duration);

        void addMultiMedia(int position);

        void scrollProgress(float progress);
    }

    /**
     * 屏幕尺寸变化的时候回调
     */
    @Override
    public void onResize(int orientation, int newRequestedOrientation) {
        // Recomputes the spacer width from the new window width and applies it.
        applyData();
        initViews();
    }

    public void setOnVideoShaftListener(OnVideoShaftListener onVideoShaftListener) {
        mOnVideoShaftListener = onVideoShaftListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the containers when the view leaves the window, so none outlive it.
        clearFrameContainer();
    }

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
    }


    /**
     * Every handler returns false, which leaves each touch event to the scroll view.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector
            .SimpleOnGestureListener() {

        private int lastX = 0;
        private final int TOUCH_EVENT_ID = -9983761;

        // Polls after a fling. While scrollX differs from lastX, it schedules another check 10ms
        // later and updates lastX. Once two readings match, polling stops after one last progress
        // report.
        private Handler flingHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == TOUCH_EVENT_ID) {
                    if (lastX != mVideoHSVContainer.getScrollX()) {
                        flingHandler.sendEmptyMessageDelayed(TOUCH_EVENT_ID, 10);
                        lastX = mVideoHSVContainer.getScrollX();
                    }

                    if (mOnVideoShaftListener != null) {
                        // Progress is the scroll offset over the frame strip width, capped at 1.
                        // For example, lastX 500 over a width of 2000 gives 0.25.
                        float progress = Math.min(1.0f, (lastX * 1.0f / mAllFrameContainer
                                .getMeasuredWidth()));
                        mOnVideoShaftListener.scrollProgress(progress);
                    }

                    return true;
                }
                return false;
            }
        });

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                distanceY) {
            if (mOnVideoShaftListener != null) {
                // Adds this callback's distanceX to the current scrollX, so the reported progress
                // includes the step now being applied.
                float progress = Math.min(1.0f, ((mVideoHSVContainer.getScrollX() + distanceX) / mAllFrameContainer
                        .getMeasuredWidth()));
                mOnVideoShaftListener.scrollProgress(progress);
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            // Double-tap events also start the fling poll, 20ms later.
            flingHandler.sendEmptyMessageDelayed(TOUCH_EVENT_ID, 20);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                velocityY) {
            flingHandler.sendEmptyMessageDelayed(TOUCH_EVENT_ID, 20);
            return false;
        }
    };

    /**
     * Throws ClassCastException if the context is not a PickCoverPreviewActivity.
     */
    private j getMediaTransition(int index) {
        PickCoverPreviewActivity activity = (PickCoverPreviewActivity) getContext();
        List<j> VideoTransitionList = activity.getMediaTransitions();
        // Returns null for a null list and for an index below 0 or past the end.
        if (VideoTransitionList == null || VideoTransitionList.size() <= index || index < 0)
            return null;

        return VideoTransitionList.get(index);
    }

    private void setFrameContainerListener() {
        int count = mFrameContainers.size();

        for (int i = 0; i < count; i++) {
            FrameContainer frameContainer = mFrameContainers.get(i);
            frameContainer.setPosition(i);
        }
    }

    private void updateDisplayAreaFrame() {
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

    private void updateDisplayAreaFrame(int x, int y) {
        // The right edge of the visible window in scroll coordinates, where x is the left edge.
        int displayAreaRight = ScreenUtil.getScreenWidth() + x;
        for (FrameContainer frameContainer : mFrameContainers) {

            int left = frameContainer.getLeft();
            int right = frameContainer.getRight();
            int start = -1;
            int end = -1;
            // A container starts at left + mStartEndViewWidth in scroll coordinates. In this case
            // its left edge is inside the window, so the slice starts at 0. end is not capped at
            // the container's width.
            if (x < (left + mStartEndViewWidth) && (left + mStartEndViewWidth) < displayAreaRight) {
                start = 0;
                end = displayAreaRight - left - mStartEndViewWidth;
            } else if ((left + mStartEndViewWidth) < displayAreaRight &&
                    displayAreaRight < (right + mStartEndViewWidth)) {
                start = x - left - mStartEndViewWidth;
                end = displayAreaRight - left - mStartEndViewWidth;
            } else if (x < (right + mStartEndViewWidth) && (right + mStartEndViewWidth) < displayAreaRight) {
                start = x - mStartEndViewWidth - left;
                end = right - left;
            }

            // A container that matches none of the cases gets -1 for both start and end.
            frameContainer.updateDisplayAreaFrame(start, end);
        }
    }
}
