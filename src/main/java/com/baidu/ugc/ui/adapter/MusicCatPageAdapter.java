/*
 * Pages music category views in a ViewPager: beans give the page count and titles, and mViewList
 * supplies the view for each page. setView does not refresh the pager, so the views, at least one
 * per bean, must be in place before setData makes pages appear.
 */
package com.baidu.ugc.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.baidu.ugc.bean.MusicCatBean;
import com.baidu.ugc.feature.music.MusicSearchLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicCatPageAdapter extends PagerAdapter {
    private List<MusicSearchLayout> mViewList = new ArrayList<>();
    private List<MusicCatBean> beans = new ArrayList<>();

    public void setData(List<MusicCatBean> list) {
        this.beans = list;
        notifyDataSetChanged();
    }

    public void setView(List<MusicSearchLayout> list) {
        mViewList = list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty bean list yields "" rather than an index error.
        return beans.size() == 0 ? "" : beans.get(position).name;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
