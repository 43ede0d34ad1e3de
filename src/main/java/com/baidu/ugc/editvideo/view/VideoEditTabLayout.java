/*
 * Builds a row of text tabs inside a horizontal LinearLayout that spans this RelativeLayout's
 * width, and tracks which tab id is current. Callers add tabs with addTab, register an
 * OnTabChoosedListener and call setCurrentTab to highlight one. A user tap first asks the
 * listener's isCanTabChoosed, then highlights the tab and reports onTabChoosed. A small "NEW"
 * badge can be laid over the row as a sibling, placed above the tab tagged 5 once layout has run.
 * Detaching from the window clears the tabs, the current id and the listener, so all three must be
 * set up again after reattaching.
 */
package com.baidu.ugc.editvideo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.utils.UIUtils;

public class VideoEditTabLayout extends RelativeLayout {

    /**
     * Holds the tab TextViews; each child's tag is its Integer tab id, which setCurrentTab and
     * showModelTips look up.
     */
    private LinearLayout mLinearLayout;
    /**
     * Id of the highlighted tab. It starts at 0 and is reset to 0 on detach, so setCurrentTab(0)
     * does nothing until another id has been set.
     */
    private int mCurrentTab;
    private OnTabChoosedListener mListener;

    /**
     * Badge created lazily by showModelTips and dropped by hideModelTips; null means no badge is
     * in the layout.
     */
    private TextView mModelTipsView;

    public VideoEditTabLayout(Context context) {
        super(context);
        initView();
    }

    public VideoEditTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoEditTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The tab row is added as the first child, so the badge added later draws above it.
     */
    private void initView() {
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(mLinearLayout, params);
    }

    /**
     * Appends a 15dp text tab tagged with its Integer id and styled as unselected, with weight 1
     * and a height of 44dp.
     */
    public void addTab(final int tabId, String tabTitle, boolean isRefreshTips) {
        TextView tabTv = new TextView(getContext());
        final int type = tabId;
        tabTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        tabTv.setTextColor(getResources().getColor(R.color.video_edit_tab_item_txt_nor));
        tabTv.setText(tabTitle);
        tabTv.setTag(tabId);
        tabTv.setGravity(Gravity.CENTER);
        tabTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tab that is already current are ignored.
                if (mCurrentTab == type) {
                    return;
                }

                // With no listener, or when the listener refuses, the tap changes nothing. On
                // approval the highlight is updated before onTabChoosed runs, so the callback sees
                // getCurrentTab() equal to tabId.
                if (mListener != null && mListener.isCanTabChoosed(type, true)) {
                    setCurrentTab(tabId, true);
                    if (mListener != null) {
                        mListener.onTabChoosed(tabId, true);
                    }
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dip2px(getContext(), 44.0f), 1);
        mLinearLayout.addView(tabTv, params);
    }

    public void showModelTips() {
        if (mLinearLayout == null) {
            return;
        }

        // tab tagged 5 carries the "NEW" tip
        final View modelTabView = mLinearLayout.findViewWithTag(5);
        if (modelTabView == null) {
            return;
        }

        // Posting to the tab's queue lets pending layout finish first, so getLeft and getWidth
        // reflect the tab's real position.
        modelTabView.post(new Runnable() {
            @Override
            public void run() {
                if (modelTabView == null) {
                    return;
                }

                // The badge is built only once; later calls just make the existing one visible
                // again.
                if (mModelTipsView == null) {
                    int viewLeft = modelTabView.getLeft();
                    Context context = modelTabView.getContext();
                    Drawable tips_bg = context.getResources().getDrawable(
                            R.drawable.album_mv_new_tip_bg);
                    mModelTipsView = new TextView(getContext());
                    mModelTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
                    mModelTipsView.setBackground(tips_bg);
                    mModelTipsView.setTextColor(getResources().getColor(R.color.color_ffffff));
                    mModelTipsView.setText("NEW");
                    mModelTipsView.setTag("tips");
                    int pd = UIUtils.dip2px(context, 4);
                    int pdvv = UIUtils.dip2px(context, 2);
                    int topMargin = UIUtils.dip2px(context, 5);
                    mModelTipsView.setPadding(pd, pdvv, pd, pdvv);
                    mModelTipsView.setGravity(Gravity.CENTER);
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                            .LayoutParams.WRAP_CONTENT);
                    // Places the badge three quarters of the way across the tab: a tab at left 200
                    // with width 160 gives 200 + 120 = 320px.
                    params.leftMargin = (int) (viewLeft + 1.0f * modelTabView.getWidth() / 4 * 3);
                    params.topMargin = topMargin;
                    params.topMargin = topMargin;
                    addView(mModelTipsView, params);
                }

                mModelTipsView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Removes the badge and nulls the field, so a later showModelTips builds a fresh one and
     * positions it against the tab's current geometry.
     */
    public void hideModelTips() {
        try {
            if (mModelTipsView == null) {
                return;
            }
            removeView(mModelTipsView);
            mModelTipsView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the id, then recolors every TextView in the row: the one whose Integer tag equals
     * tabId gets the selected text and background colors, and all others get the normal ones. An
     * id with no matching tab leaves every tab unselected. The listener is not notified here.
     */
    public void setCurrentTab(int tabId, boolean fromUser) {
        if (mCurrentTab == tabId) {
            return;
        }

        mCurrentTab = tabId;
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            View view = mLinearLayout.getChildAt(i);
            if (!(view instanceof TextView)) {
                continue;
            }

            Object tag = view.getTag();

            if (tag instanceof Integer && ((Integer) tag).intValue() == tabId) {
                ((TextView) view).setTextColor(getResources().getColor(
                        R.color.video_edit_tab_item_txt_sel));
                ((TextView) view).setBackgroundColor(getResources().getColor(
                        R.color.video_edit_tab_item_sel));
            } else {
                ((TextView) view).setTextColor(getResources().getColor(
                        R.color.video_edit_tab_item_txt_nor));
                ((TextView) view).setBackgroundColor(getResources().getColor(
                        R.color.video_edit_tab_item_nor));
            }
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setListener(OnTabChoosedListener listener) {
        this.mListener = listener;
    }

    /**
     * Clears the tabs and drops the listener, so the detached layout keeps no callbacks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
        }
        mCurrentTab = 0;
        if (mListener != null) {
            mListener = null;
        }
    }

    public interface OnTabChoosedListener {

        public void onTabChoosed(int tabId, boolean fromUser);

        public boolean isCanTabChoosed(int tabId, boolean fromUser);
    }
}
