/*
 * Shows a horizontal subtitle track: a spacer half the window width at each end, a placeholder
 * when there are no subtitles, a delete button, and a MultiSubtitleLayout holding the subtitle
 * blocks. setSubtitleList and isSubtitleUnitNull switch between the placeholder and the track plus
 * delete button. Most query and edit methods pass straight through to MultiSubtitleLayout and
 * return false, -1 or null when it is absent. A click on the delete view reaches
 * OnSubtitleShaftListener.onClearSubtitleClick. The edit container gets the same click listener,
 * but onClick ignores its id, so taps on it are consumed without a callback.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.UIUtils;

import java.util.List;

public class SubtitleShaft extends FrameLayout implements View.OnClickListener, OnScreenResizeInterface {
    private LinearLayout mDefaultView;
    private View mEndMarginView;
    private MultiSubtitleLayout mMultiSubtitleLayout;
    private Context mContext;
    private OnSubtitleShaftListener mOnSubtitleShaftListener;
    private View mStartMarginView;
    private RelativeLayout mSubtitleEditContainer;
    private MultiSubtitleLayout.SubtitleRangeChangeListener mSubtitleRangeChangeListener;
    private View mVideoMuteView;
    private int mStartEndViewWidth = 0;


    public SubtitleShaft(@NonNull Context context) {
        this(context, null);
    }

    public SubtitleShaft(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first, because initData and initListener use the views it looks up.
     */
    public SubtitleShaft(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initData();
        initListener();
    }

    /**
     * The listener goes straight to the subtitle layout and is not kept here, so it is dropped if
     * that layout was not found.
     */
    public void setSubtitleRangeChangeListener(
            MultiSubtitleLayout.SubtitleRangeChangeListener subtitleRangeChangeListener) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.setSubtitleRangeChangeListener(subtitleRangeChangeListener);
        }
    }

    public void setOnSubtitleShaftListener(OnSubtitleShaftListener onSubtitleShaftListener) {
        this.mOnSubtitleShaftListener = onSubtitleShaftListener;
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_subtilte_shaft, this);
        this.mSubtitleEditContainer = findViewById(R.id.subtitle_edit_container);
        this.mStartMarginView = findViewById(R.id.view_start);
        this.mEndMarginView = findViewById(R.id.view_end);
        this.mDefaultView = findViewById(R.id.subtitle_default_view);
        this.mVideoMuteView = findViewById(R.id.view_mute_subtitle);
        this.mMultiSubtitleLayout = findViewById(R.id.multi_subtitle_layout);
    }

    private void initData() {
        // Pads both ends of the track by half the window width. For example, a 1080-pixel window
        // gives 540-pixel spacers. The widths are written into the existing layout params and take
        // effect on the next layout pass.
        this.mStartEndViewWidth = UIUtils.getWindowWidth(getContext()) / 2;
        mStartMarginView.getLayoutParams().width = mStartEndViewWidth;
        mEndMarginView.getLayoutParams().width = mStartEndViewWidth;
    }

    private void initListener() {
        this.mVideoMuteView.setOnClickListener(this);
        this.mSubtitleEditContainer.setOnClickListener(this);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it as given.
     */
    public void showSubtitleDelete(int i) {
        mVideoMuteView.setVisibility(i);
    }

    /**
     * Only changes visibility and leaves the subtitle data in MultiSubtitleLayout untouched.
     * removeAllSubtitle is what clears the data.
     */
    public void clearAllSubtitle() {
        this.mMultiSubtitleLayout.setVisibility(View.GONE);
        this.mDefaultView.setVisibility(View.VISIBLE);
        mVideoMuteView.setVisibility(View.GONE);
    }

    public void setmDefaultView(int width) {
        // The cast requires the placeholder's parent in the inflated layout to be a
        // RelativeLayout, or it throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mDefaultView.getLayoutParams();
        params.width = width;
        this.mDefaultView.setLayoutParams(params);
    }

    public void setSubtitleList(List<SubTitleUnit> list) {
        // Both branches hand the list, even a null or empty one, to the subtitle layout. Only the
        // visibility state differs.
        if (ListUtils.isEmpty(list)) {
            isSubtitleUnitNull(true);
            this.mMultiSubtitleLayout.setSubtitleList(list);
        } else {
            isSubtitleUnitNull(false);
            this.mMultiSubtitleLayout.setSubtitleList(list);
        }
    }

    /**
     * true means there are no subtitles: the placeholder shows and the track and delete button
     * hide. false gives the reverse.
     */
    public void isSubtitleUnitNull(boolean z) {
        if (z) {
            mDefaultView.setVisibility(View.VISIBLE);
            mMultiSubtitleLayout.setVisibility(View.GONE);
            showSubtitleDelete(View.GONE);
            return;
        }
        mDefaultView.setVisibility(View.GONE);
        mMultiSubtitleLayout.setVisibility(View.VISIBLE);
        showSubtitleDelete(View.VISIBLE);
    }

    /**
     * Recomputes the spacers the same way initData does and also forwards resizeWidth to the
     * subtitle layout. onResize below does only the spacer part.
     */
    public void resize(int resizeWidth) {
        this.mStartEndViewWidth = UIUtils.getWindowWidth(getContext()) / 2;
        mStartMarginView.getLayoutParams().width = mStartEndViewWidth;
        mEndMarginView.getLayoutParams().width = mStartEndViewWidth;
        mMultiSubtitleLayout.resize(resizeWidth);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_mute_subtitle) {
            if (mOnSubtitleShaftListener != null) {
                mOnSubtitleShaftListener.onClearSubtitleClick();
            }
        }
    }

    /**
     * This method and the ones after it forward their argument unchanged. When the subtitle layout
     * is null they fall back to false, -1 or null.
     */
    public boolean isHaveSubtitle(long j) {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.isHaveSubtitle(j);
        }
        return false;
    }

    public int getSubtitleIndex(long j) {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.getSubtitleIndex(j);
        }
        return -1;
    }

    public int getSelectedIndex() {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.getSelectedIndex();
        }
        return -1;
    }

    public List<SubTitleUnit> getSubtitleList() {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.getSubtitleList();
        }
        return null;
    }

    public void updateSelect(int i) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.updateSelect(i);
        }
    }

    public void clearAllSelect() {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.clearAllSelect();
        }
    }

    public boolean isCanAddSubtitle(long j) {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.isCanAddSubtitle(j);
        }
        return false;
    }

    public long toNextSubtitleTime(long j) {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.toNextSubtitleTime(j);
        }
        return -1;
    }

    public SubTitleUnit removeSelectedSubtitle() {
        if (mMultiSubtitleLayout != null) {
            return mMultiSubtitleLayout.removeSelectedSubtitle();
        }
        return null;
    }

    public void removeAllSubtitle() {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.removeAllSubtitle();
        }
    }

    @Override
    public void onResize(int i, int i2) {
        // Ignores both size arguments and re-reads the window width instead.
        this.mStartEndViewWidth = UIUtils.getWindowWidth(getContext()) / 2;
        mStartMarginView.getLayoutParams().width = mStartEndViewWidth;
        mEndMarginView.getLayoutParams().width = mStartEndViewWidth;
    }

    public void selectPosition(SubTitleUnit subTitleUnit) {
        if (mMultiSubtitleLayout != null) {
            mMultiSubtitleLayout.selectPosition(subTitleUnit);
        }
    }

    /**
     * Implemented by the host to react when the delete view is tapped.
     */
    public interface OnSubtitleShaftListener {
        void onClearSubtitleClick();
    }
}
