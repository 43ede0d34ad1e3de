/*
 * Base for one segment of a horizontal timeline strip that maps media time to pixel width and
 * tracks which part of the segment is shown. Subclasses fill the strip in generateFrame and set
 * maxWidth, displayWidth and the disabled start and end widths in updateMaxAndDisplayArea. The
 * start and end times are then read back from the horizontal scroll position and the display
 * width. Containers are chained through setLastView, which also links the previous view forward to
 * this one.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.minivideo.effect.core.a.j;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.publish.utils.FileUtils;
import com.baidu.ugc.utils.UIUtils;

import java.io.File;

public abstract class FrameContainer extends LinearLayout {

    protected static final String TAG = "FrameContainer";

    /**
     * One second; time2Width and width2Time scale by UNIT_TIME_WIDTH pixels per this many
     * milliseconds.
     */
    protected static final float UNIT_TIME = 1000.0f; // 单位时间长度:ms

    /**
     * 结束位置预留宽度:px
     */
    protected int END_OFFSET;

    /**
     * 单位时间对应的frame宽度:px
     */
    protected int UNIT_TIME_WIDTH;

    // 最大frame长度
    protected int maxWidth = 0;

    // 当前展示最大长度
    protected int displayWidth = 0;

    // 起始位置处在起始位置 不可用宽度
    protected int startDisableWidth = 0;

    // 结束位置 不可用最大宽度
    protected int endDisableWidth = 0;

    /**
     * true:屏蔽2dp位移
     */
    protected boolean isEnd = false;

    // 数据源
    protected MultiMediaData mMultiMediaData;

    // 转场效果
    protected j mMediaTransition;

    protected File mVideoCoverCacheDir;

    protected int mImageWidth;
    protected int mImageHeight;

    protected int position;

    protected View mLastView;
    protected View mNextView;

    public FrameContainer(Context context) {
        this(context, null);
    }

    public FrameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 48dp per second by default, and frame images start as squares of this size.
        UNIT_TIME_WIDTH = UIUtils.dip2px(getContext(), 48);
        END_OFFSET = UIUtils.dip2px(getContext(), 2);

        mImageWidth = mImageHeight = UNIT_TIME_WIDTH;

        mVideoCoverCacheDir = FileUtils.getVideoCoverCacheDir();
    }

    /**
     * 生成时间轴
     *
     * @param multiMediaData 视频实体
     *
     */
    public abstract void generateFrame(MultiMediaData multiMediaData);

    public void updateDisplayAreaFrame(int startTime, int endTime) {
    }

    /**
     * 裁剪区域改变后 自动使用裁剪区域的长度
     */
    public void updateMaxAndDisplayArea() {
    }

    /**
     * 设置展示区域比例
     *
     * @param displayWidth 展示区域的宽度
     */
    public void setDisplayWidth(int displayWidth) {
        // Clamped to maxWidth, so before maxWidth is set the width becomes 0.
        this.displayWidth = Math.min(maxWidth, displayWidth);

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = this.displayWidth;
        setLayoutParams(params);
    }

    /**
     * 设置单位时间的像素宽度
     *
     * @param unitTime 时长:ms
     */
    public void setUnitTimeWidth(int unitTime) {
        // The value goes through dip2px, so it is converted as dp into the pixel width of one
        // second, and the frame image size follows it.
        UNIT_TIME_WIDTH = UIUtils.dip2px(getContext(), unitTime);
        mImageWidth = mImageHeight = UNIT_TIME_WIDTH;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    /**
     * 空间timeLine对应的Activity是否被销毁
     *
     * @return true：用于不再更新
     */
    protected boolean isActivityDestroyed(Context context) {
        if (context != null && context instanceof Activity) {
            // 不再更新
            if (((Activity) getContext()).isDestroyed() || ((Activity) getContext()).isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 单位换算
     *
     * @param time 单位:ms
     */
    protected int time2Width(long time) {
        // Example: with UNIT_TIME_WIDTH at 144 px, 2500 ms becomes 2.5 × 144 = 360 px; width2Time
        // reverses this, 360 px giving 2500 ms, up to float truncation.
        return (int) (((float) time) / UNIT_TIME * UNIT_TIME_WIDTH);
    }

    protected long width2Time(int width) {
        return (long) (width * UNIT_TIME / UNIT_TIME_WIDTH);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int leftOffset() {
        // Scroll past the disabled start width, never negative; for example scrollX 144 with no
        // disabled start gives 144 px.
        return Math.max(getScrollX() - startDisableWidth, 0);
    }

    public int rightOffset() {
        return leftOffset() + displayWidth;
    }

    public void setMediaTransition(j mediaTransition) {
        this.mMediaTransition = mediaTransition;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setLastView(View lastView) {
        this.mLastView = lastView;
        // Links the chain both ways when the previous view is a FrameContainer or an
        // AddFrameContainerButton; other views get no back-link.
        if (lastView != null && lastView instanceof FrameContainer) {
            ((FrameContainer) lastView).setNextView(this);
        } else if (lastView != null && lastView instanceof AddFrameContainerButton) {
            ((AddFrameContainerButton) lastView).setNextView(this);
        }
    }

    public void setNextView(View nextView) {
        this.mNextView = nextView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void release() {
    }

    public int getPosition() {
        return position;
    }

    public long getStartTime() {
        return width2Time(leftOffset());
    }

    public long getEndTime() {
        // updateMaxAndDisplayArea reserves END_OFFSET at the end of a segment that is not the last
        // one, so it is added back here to reach the full end time.
        if (isEnd) {
            // 结束时间
            return width2Time(rightOffset());
        } else {
            // 结束时间，END_OFFSET 已是像素值
            return width2Time(rightOffset() + END_OFFSET);
        }
    }

    public long getDisplayTime() {
        return getEndTime() - getStartTime();
    }

    public MultiMediaData getMultiMediaData() {
        return mMultiMediaData;
    }
}
