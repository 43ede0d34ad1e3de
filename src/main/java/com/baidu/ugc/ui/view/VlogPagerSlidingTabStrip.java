/*
 * A horizontal scroll view holding a row of TextView tabs, one per page of the pager's adapter,
 * each titled by getPageTitle. setViewPager stores the pager, listens for page changes and builds
 * the tabs. notifyDataSetChanged must be called again whenever the adapter's pages change. When a
 * page is selected, the tabs are recolored and the strip scrolls to center the selected tab.
 */
package com.baidu.ugc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A
 * tap on a tab shows its page; the tab of the current page is highlighted.
 */
public class VlogPagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * ARGB white with alpha 0x99, about 60% opaque. Tabs that are not selected are dimmer than the
     * full white of the selected one.
     */
    private static final int TAB_TEXT_COLOR = 0x99FFFFFF;
    private static final int TAB_SELECTED_TEXT_COLOR = Color.WHITE;

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private int mTabPadding;

    public VlogPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public VlogPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VlogPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Converts 12 dp to pixels; for example, a density of 3 gives 36 px on each side of a tab.
        mTabPadding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centers the tab. With tab left 300, tab width 100 and strip width 400, the
                    // strip scrolls to 300 - 150 = 150. smoothScrollTo clamps values that fall
                    // outside the scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Clearing first lets repeated calls rebuild instead of appending. With no pager or no
        // adapter, the strip stays empty.
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy per tab, so each click listener captures its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Only called once mPager is set, from notifyDataSetChanged after its null check or from
        // the page listener.
        int current = mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            // The cast holds because the container only ever receives the TextViews added in
            // notifyDataSetChanged.
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == current ? TAB_SELECTED_TEXT_COLOR : TAB_TEXT_COLOR);
        }
    }
}
