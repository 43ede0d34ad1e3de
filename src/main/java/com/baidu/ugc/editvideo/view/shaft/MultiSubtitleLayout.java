/*
 * Shows subtitle units as sliders on a horizontal timeline at 48dp per second, so x positions and
 * widths map to milliseconds. setSubtitleList sorts the list in place and rebuilds one
 * SubtitleDragSlider per unit, keyed and tagged by its list index, which links the slider map, the
 * list and the selection calls. Selecting a slider widens it by a thumb on each side; clearing
 * selection narrows it back and writes its bounds into the unit's times. Drag checks pass only for
 * the selected slider while it clears its neighbours and stays above a minimum width, and a
 * listener hears of selections and finished drags.
 */
package com.baidu.ugc.editvideo.view.shaft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.ugc.R;
import com.baidu.ugc.editvideo.subtitle.SubTitleUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 字幕编辑区域
 */
public class MultiSubtitleLayout extends RelativeLayout implements View.OnClickListener{

    private int _1s_48dp = 0;// 48dp=1s,
    private long mTotalTime;
    private int MINI_WIDTH = 0; // 并不是精确MINI 而是一秒的一半
    private int THUMB_WIDTH = 0;//把手宽度
    private int THUMB_WIDTH_2 = 0;//选中时增加的两侧把手宽度
    List<SubTitleUnit> mSubtitleList = new ArrayList<SubTitleUnit>();
    /**
     * Maps each slider's index in the sorted subtitle list to its view, rebuilt with keys from 0
     * upward by addRangeSlider, so get(i - 1) and get(i + 1) give the left and right neighbours
     * and get(-1) returns null.
     */
    HashMap<Integer,SubtitleDragSlider> mRangeSliderList = new HashMap<Integer,SubtitleDragSlider>();
    private SubtitleRangeChangeListener mSubtitleRangeChangeListener;

    /**
     * -2 means no index applied through updateSelect; onClick and clearAllSelect reset it to -2,
     * and updateSelect stores the last index it acted on.
     */
    private int mSubtextIndex = -2;//当前选择单元
    private boolean mSelectState=false;//是否为选择状态

    public MultiSubtitleLayout(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor runs init and registers the click listener; the one-argument
     * constructor reaches it through this(context, null).
     */
    public MultiSubtitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
        initListener();
    }

    private void initListener() {
        setOnClickListener(this);
    }

    public MultiSubtitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Converts the fixed dp sizes to pixels once; every time-to-pixel conversion multiplies or
     * divides by _1s_48dp, e.g. at density 2 that is 96 px per second, MINI_WIDTH 48 px,
     * THUMB_WIDTH 18 px and THUMB_WIDTH_2 36 px.
     */
    private void init() {
        _1s_48dp = dip2px(getContext(), 48);
        MINI_WIDTH = _1s_48dp/2;
        THUMB_WIDTH = dip2px(getContext(), 9);
        THUMB_WIDTH_2 = dip2px(getContext(), 18);
    }

    /**
     * subtitleChange gets a unit and the drag's int value when a selected slider is released;
     * selectSubtitle is called whenever selection changes, and a null unit with select false means
     * the selection was cleared.
     */
    public interface SubtitleRangeChangeListener {
        public void subtitleChange(SubTitleUnit subTitleUnit, int pageState);
        public void selectSubtitle(boolean select, SubTitleUnit tTextblocks,boolean letSliRedomove);
    }
    /**
     * 设定layout的长度，根据文件实际长度
     * @param duration
     */
    public void resize(int duration) {
        // duration is in milliseconds and width is pixels per second times seconds, so 10000 ms at
        // 96 px/s gives 960 px, while 0 falls back to MATCH_PARENT. mTotalTime is kept even when
        // no layout params exist yet, and the cast needs RelativeLayout params from the parent.
        mTotalTime = duration;
        LayoutParams para = (LayoutParams) this.getLayoutParams();
        if (para != null) {
            para.width = duration==0?LayoutParams.MATCH_PARENT:(_1s_48dp*duration/1000);
            para.height = LayoutParams.MATCH_PARENT;
            this.setLayoutParams(para);
        }
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Truncates toward zero: 9dp at density 2.75 is 24.75 and becomes 24 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Unlike dip2px this rounds, by adding 0.5 before truncating.
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Rebuilds every slider from scratch; the list sorted here is the same object held in
     * mSubtitleList, so list positions, view tags and map keys all match. Passing null only
     * empties the layout.
     */
    private void addRangeSlider(List<SubTitleUnit> subTitleList) {
        if (subTitleList != null) {
            // For non-overlapping units, o1 sorts after o2 when it ends after o2 starts, which
            // gives start-time order; this comparator never returns 0.
            Collections.sort(subTitleList, new Comparator<SubTitleUnit>() {
                @Override
                public int compare(SubTitleUnit o1, SubTitleUnit o2) {
                    return o1.endTime - o2.startTime > 0 ? 1 : -1;
                }
            });
        }
        mRangeSliderList.clear();
        removeAllViews();
        if (subTitleList != null) {
            for (int i = 0; i < subTitleList.size(); i++) {
                final SubTitleUnit unit = subTitleList.get(i);

                // The first unit starting past the total length ends the build, so it and every
                // unit after it in the list get no slider.
                if (unit.startTime > mTotalTime) {
                    return;
                }
                // Clamps the end to the total length, writing the change into the caller's unit
                // object.
                unit.endTime = unit.endTime > mTotalTime ? mTotalTime : unit.endTime;
                SubtitleDragSlider subtitleDragSlider = (SubtitleDragSlider) LayoutInflater.from(getContext())
                        .inflate(R.layout.ugc_capture_subtitle_item, null);
                // Milliseconds to pixels: a unit from 1000 to 3500 ms at 96 px/s becomes 240 px
                // wide at x = 96.
                int width = (int) (_1s_48dp * (unit.endTime - unit.startTime) / 1000 );
                subtitleDragSlider.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
                subtitleDragSlider.setX(_1s_48dp * unit.startTime / 1000 );
                subtitleDragSlider.setSubtitleText(unit.line);
                subtitleDragSlider.setSelected(false);
                // The tag carries the list index, which the drag checks, getSelectedIndex and
                // removeSelectedSubtitle read back.
                subtitleDragSlider.setTag(i);
                subtitleDragSlider.setSubTitleUnit(unit);
                subtitleDragSlider.setDragStateListener(new SubtitleDragSlider.DragStateListener() {

                    @Override
                    public void subtitleUp(View view,int canMove) {
                        // Releases of unselected sliders are ignored; for the selected one the
                        // unit's times are rewritten from its current bounds before the listener
                        // hears of it.
                        if (view.isSelected()) {
                            SubtitleDragSlider v = (SubtitleDragSlider) view;
                            updateTime(v);
                            if (mSubtitleRangeChangeListener != null) {
                                mSubtitleRangeChangeListener.subtitleChange(v.getSubTitleUnit(),canMove);
                            }
                        }
                    }

                    @Override
                    public void onClick(View view,boolean letRangeEqualsMin) {
                        // Brought to front so the widened slider's thumbs draw over its
                        // neighbours.
                        view.bringToFront();
                        SubtitleDragSlider subtitleRangeSlider = (SubtitleDragSlider) view;
                        if (view.isSelected()) {
                            clearSelectedState();
                        }else {
                            // Widens by two thumb widths and moves left by one, so a thumb sticks
                            // out each side: at density 2, width 240 becomes 276 and x 96 becomes
                            // 78. clearSelectedState runs after this and narrows only views
                            // already selected, so this view keeps its new width before being
                            // marked selected.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.width = view.getWidth() + THUMB_WIDTH_2;
                            view.setLayoutParams(layoutParams);
                            view.setX(view.getX() - THUMB_WIDTH_2/2);
                            clearSelectedState();
                            subtitleRangeSlider.setSelected(true);
                        }

                        // mSelectState follows this slider: false after a tap deselects it, true
                        // after a tap selects it.
                        mSelectState = view.isSelected();
                        SubTitleUnit subTitleUnit = subtitleRangeSlider.getSubTitleUnit();

                        if (mSubtitleRangeChangeListener != null) {
                            mSubtitleRangeChangeListener.selectSubtitle(
                                    subtitleRangeSlider.isSelected(), subTitleUnit,letRangeEqualsMin);
                        }
                    }

                    // Leftward, the first slider must stay past x = -THUMB_WIDTH and any other
                    // past the previous slider's right edge minus THUMB_WIDTH, so a thumb may
                    // overlap its neighbour by its own width; rightward, which shrinks it, it must
                    // still be wider than getMiniWidth.
                    @Override
                    public boolean isLeftDrag(View view, int dt) {
                        boolean selected = view.isSelected();
                        if (!selected) {
                            return false;
                        }

                        boolean result = false;
                        Integer index = (Integer) view.getTag();
                        // Index 0 has no left neighbour, so the layout's own left edge is the
                        // bound.
                        if (index==0) {
                            if (dt<0) {
                                if (view.getX()+dt > -THUMB_WIDTH) {
                                    result = true;
                                }
                            }else {
                                if (view.getMeasuredWidth() > getMiniWidth()) {
                                    result = true;
                                }
                            }
                        }else {
                            if (dt<0) {
                                SubtitleDragSlider v = mRangeSliderList.get(index-1);
                                if (view.getX()+dt > v.getX()+v.getMeasuredWidth()-THUMB_WIDTH) {
                                    result = true;
                                }
                            }else {
                                if (view.getMeasuredWidth() > getMiniWidth()
                                ) {
                                    result = true;
                                }
                            }
                        }

                        return result;
                    }

                    // Mirror of isLeftDrag for the right edge: the last slider, found by comparing
                    // its tag with getChildCount() - 1, may reach THUMB_WIDTH past the layout's
                    // measured width, and any other must end left of the next slider's x plus
                    // THUMB_WIDTH.
                    @Override
                    public boolean isRightDrag(View view, int dt) {
                        boolean selected = view.isSelected();
                        if (!selected) {
                            return false;
                        }

                        boolean result = false;

                        Integer index = (Integer) view.getTag();
                        if (index == getChildCount()-1) {
                            if (dt>0) {
                                if (view.getX()+dt+view.getMeasuredWidth() < getMeasuredWidth()+THUMB_WIDTH) {
                                    result = true;
                                }
                            }else {
                                if (view.getMeasuredWidth() > getMiniWidth() ) {
                                    result = true;
                                }
                            }
                        }else {
                            if (dt>0) {
                                SubtitleDragSlider v = mRangeSliderList.get(index+1);
                                if (view.getX()+dt+view.getMeasuredWidth() < v.getX()+THUMB_WIDTH) {
                                    result = true;
                                }
                            }else {
                                if (view.getMeasuredWidth() > getMiniWidth() ) {
                                    result = true;
                                }
                            }
                        }
                        return result;
                    }

                    // Moving the whole slider checks the edge it moves toward: dt < 0 uses the
                    // left rule and anything else the right rule, so dt = 0 only faces the
                    // minimum-width test.
                    @Override
                    public boolean isMiddleDrag(View view, int dt) {
                        boolean ret = false;
                        if (dt < 0) {
                            ret = isLeftDrag(view,dt);
                        }else{
                            ret = isRightDrag(view,dt);
                        }

                        return ret;
                    }

                });

                // The map key equals the tag, i.
                addView(subtitleDragSlider);
                mRangeSliderList.put(i, subtitleDragSlider);

            }
        }

    }

    /**
     * 更新当前的SubTitleUnit的时间
     * 从start开始，宽度为width
     * x转换为时间的规则：x/xscale --》s 乘以1000转换成ms
     * @param subtitleDragSlider
     */
    public void updateTime(SubtitleDragSlider subtitleDragSlider, int start, int width) {
        // Pixels back to milliseconds: start 96 px and width 240 px at 96 px/s give 1000 to 3500
        // ms. Callers pass bounds after the thumb margin is removed, so selecting and deselecting
        // alone leaves the stored times as they were.
        SubTitleUnit subTitleUnit = subtitleDragSlider.getSubTitleUnit();
        subTitleUnit.startTime = (start * 1000 / _1s_48dp) ;
        subTitleUnit.endTime = ((start + width) * 1000 / _1s_48dp) ;
    }

    /**
     * 更新当前的SubTitleUnit的时间，根据当前所选中的区域的边界来决定
     * x转换为时间的规则：x/xscale --》s 乘以1000转换成ms
     * @param subtitleDragSlider
     */
    public void updateTime(SubtitleDragSlider subtitleDragSlider) {
        // Uses the view's current x and measured width as they stand, so for a selected slider the
        // span is whatever width it has at release; clearSelectedState later rewrites the times
        // from the narrowed bounds.
        SubTitleUnit subTitleUnit = subtitleDragSlider.getSubTitleUnit();
        subTitleUnit.startTime = (int) (subtitleDragSlider.getX() * 1000 / _1s_48dp) ;
        subTitleUnit.endTime = (int) ((subtitleDragSlider.getX() + subtitleDragSlider.getMeasuredWidth()) * 1000 / _1s_48dp) ;
    }

    public void setSubtitleRangeChangeListener(SubtitleRangeChangeListener subtitleRangeChangeListener) {
        this.mSubtitleRangeChangeListener = subtitleRangeChangeListener;
    }

    @Override
    public void onClick(View v) {
        // A tap on the layout itself, outside any slider, ends selection; the listener is told
        // before the views are narrowed.
        mSubtextIndex = -2;
        if (mSubtitleRangeChangeListener != null)
            mSubtitleRangeChangeListener.selectSubtitle(false, null,true);
        mSelectState=false;
        clearSelectedState();
    }

    /**
     * 切换选择
     * @param index 当前所选择的位置对应预览播放界面字幕index位置
     */
    public void updateSelect(int index) {
        // Acts only while a slider is selected by a tap and only for a new index; an index past
        // the last slider is ignored, while a negative one passes and just deselects every slider.
        if (mRangeSliderList == null || !mSelectState
                ||mSubtextIndex == index||index>=mRangeSliderList.size()) {
            return;
        }

        mSubtextIndex = index;

        for (int i = 0; i < mRangeSliderList.size(); i ++) {
            View view = mRangeSliderList.get(i);
            if(i == mSubtextIndex && !view.isSelected()){
                SubtitleDragSlider subtitleRangeSlider = (SubtitleDragSlider) view;
                // Selecting the target is left to the slider's onClickBt, passing false.
                subtitleRangeSlider.onClickBt(subtitleRangeSlider,false);
            }else if(i != mSubtextIndex && view.isSelected()){
                // Any other selected slider is narrowed and its unit's times saved, the same steps
                // clearSelectedState takes.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = view.getWidth() - THUMB_WIDTH_2;
                view.setLayoutParams(layoutParams);
                view.setX(view.getX() + THUMB_WIDTH_2/2);
                updateTime((SubtitleDragSlider) view,(int)view.getX(),layoutParams.width);
                view.setSelected(false);
            }
        }

    }
    /**
     * 清楚界面选择区域
     */
    public void clearAllSelect(){
        // Nothing to clear, so the listener is not called again.
        if(mSubtextIndex == -2 && !mSelectState)return;
        mSubtextIndex = -2;
        mSelectState=false;
        clearSelectedState();
        if (mSubtitleRangeChangeListener != null) {
            mSubtitleRangeChangeListener.selectSubtitle(false, null,true);
        }
    }
    /**
     * 清楚选择状态
     */
    synchronized private void clearSelectedState() {
        // Narrows each selected slider by the thumb margin and saves its times from the narrowed
        // bounds, then marks every slider unselected; at density 2, width 276 at x 78 goes back to
        // 240 at 96, i.e. 1000 to 3500 ms.
        if (mRangeSliderList == null) {
            return;
        }
        for (int i = 0; i < mRangeSliderList.size(); i ++)
        {
            View view = mRangeSliderList.get(i);
            if (view.isSelected()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = view.getWidth() - THUMB_WIDTH_2;
                view.setLayoutParams(layoutParams);
                view.setX(view.getX() + THUMB_WIDTH_2 /2);
                updateTime((SubtitleDragSlider)view,(int)view.getX(),layoutParams.width);
            }
            view.setSelected(false);
        }
    }

    /**
     * 返回当前选择的字幕的index 如果没有选择返回-1
     * @return
     */
    public int getSelectedIndex() {
        // Returns the tag, equal to the list index, of the first selected slider in index order.
        if (mRangeSliderList == null) {
            return -1;
        }
        for (int i = 0; i < mRangeSliderList.size(); i++)
        {
            View view = mRangeSliderList.get(i);
            if (view.isSelected()) {
                return (Integer)view.getTag();
            }
        }
        return -1;
    }

    /**
     * 初始化界面
     * @param subtitleList
     */
    public void setSubtitleList(List<SubTitleUnit> subtitleList){
        // Keeps the caller's list object itself; it is sorted in place here and
        // removeSelectedSubtitle removes from it.
        this.mSubtitleList = subtitleList;
        updateUI();
    }

    /**
     * 更新UI
     */
    private void updateUI(){
        addRangeSlider(mSubtitleList);
    }

    /**
     * 删除当前选择的字幕信息，并更新UI
     * @return
     */
    public SubTitleUnit removeSelectedSubtitle(){
        // The selected index is a position in mSubtitleList because addRangeSlider sorted that
        // same list; after removal every slider is rebuilt and all start unselected.
        int index = getSelectedIndex();
        if(index!=-1&&mSubtitleList!=null&&mSubtitleList.size()>index){
            SubTitleUnit subTitleUnit = mSubtitleList.remove(index);
            addRangeSlider(mSubtitleList);
            return subTitleUnit;
        }
        return null;
    }

    /**
     * 删除所有字幕
     */
    public void removeAllSubtitle(){
        // Leaves mSubtitleList null, so getSubtitleList returns null and selectPosition does
        // nothing until a new list is set.
        mSubtitleList = null;
        addRangeSlider(mSubtitleList);
    }

    /**
     * 返回所有字幕信息集合
     * @return
     */
    public List<SubTitleUnit> getSubtitleList(){
        return mSubtitleList;
    }

    /**
     * 判断当前时间点是否有字幕
     * @param time
     * @return false没有，true存在
     */
    public boolean isHaveSubtitle(long time){
        return getSubtitleIndex(time)!=-1;
    }

    /**
     * 得到当前播放位置处于第几个字幕
     * @param time
     * @return 返回-1表示没有当前字幕，>=0则为设置字幕列表多少个位置
     */
    public int getSubtitleIndex(long time){
        // Times are in ms and ranges are half-open: for a unit from 1000 to 3500, time 1000 gives
        // its index and 3500 does not.
        if(mRangeSliderList == null) return -1;
        for(int i=0;i<mRangeSliderList.size();i++){
            SubtitleDragSlider subtitleDragSlider = mRangeSliderList.get(i);
            SubTitleUnit subTitleUnit = subtitleDragSlider.getSubTitleUnit();
            if(subTitleUnit != null
                    &&subTitleUnit.startTime <= time && subTitleUnit.endTime > time){
                return i;
            }
        }
        return -1;
    }
    /**
     * 是否可以添加新字幕
     */
    public boolean isCanAddSubtitle(long time) {
        // Finds the first slider by index that starts after time; adding is allowed only if that
        // start is under 500 ms away and, when a slider precedes it, that one ends before time.
        // With previous end 2000 and next start 3000, time 2600 gives true and 2400 gives false;
        // with no later slider the result is false.
        boolean result = false;
        for (int i = 0; mRangeSliderList.size() > i; i++) {
        	SubtitleDragSlider view = mRangeSliderList.get(i);
            SubTitleUnit subTitleUnit = view.getSubTitleUnit();
            if(subTitleUnit!=null&&subTitleUnit.startTime - time>0){
                if(i>0){
                    SubtitleDragSlider preSubtitleDragSlider =
                            mRangeSliderList.get(Integer.valueOf(i - 1));
                    SubTitleUnit preSubTitleUnit = preSubtitleDragSlider.getSubTitleUnit();
                    return preSubTitleUnit.endTime < time
                            && subTitleUnit.startTime - time < 500;
                }else if(subTitleUnit.startTime - time < 500){
                    return true;
                }else
                    return false;
            }
        }
        return result;
    }

    /**
     * Returns ms from time to a subtitle start, 0 when time lies inside one, or the time left to
     * mTotalTime. With several sliders it returns the gap to the first slider starting at or after
     * time whose predecessor ends before time: for units 1000-2000 and 3000-4000, time 2500 gives
     * 500, but 1500 finds no such slider and yields mTotalTime - 1500.
     */
    public long toNextSubtitleTime(long time){
        int size = mRangeSliderList.size();
        for(int i=0;i<size;i++){
            SubtitleDragSlider subtitleDragSlider = mRangeSliderList.get(i);
            SubTitleUnit subTitleUnit = subtitleDragSlider.getSubTitleUnit();
            if(size>1){
                if (subTitleUnit!=null&&subTitleUnit.startTime - time >= 0) {
                    // For i = 0 the map has no key -1, so view is null and the first slider's gap
                    // is returned.
                    View view = mRangeSliderList.get(i-1);
                    //first
                    if(view == null)
                        return subTitleUnit.startTime - time;
                    SubTitleUnit preSubTitleUnit = ((SubtitleDragSlider)view).getSubTitleUnit();
                    if(preSubTitleUnit == null)
                        return mTotalTime - time;
                    if(preSubTitleUnit.endTime < time
                            ){
                        return subTitleUnit.startTime - time;
                    }
                }else if(subTitleUnit!=null&&i==size-1){
                    if(subTitleUnit.startTime - time <0
                            && subTitleUnit.endTime - time >= 0)
                        return 0;
                    else
                        return mTotalTime - time;
                }
            }
            else{
                // Single-slider case, using the same rules without a predecessor.
                if(subTitleUnit.startTime> time){
                    return subTitleUnit.startTime - time;
                }else if(subTitleUnit.startTime <= time && subTitleUnit.endTime > time){
                    return 0;
                }else{
                    return mTotalTime - time;
                }
            }
        }
        return mTotalTime - time;
    }
    /**
     * 返回最小宽度
     */
    private int getMiniWidth() {
        // Half a second plus twice the thumb width reported by slider 0; at density 2 that is 48
        // px plus two thumbs.
        if (mRangeSliderList == null||mRangeSliderList.size()<=0) {
            return MINI_WIDTH;
        }else {
            return MINI_WIDTH + (mRangeSliderList.get(0).getThumbWidth())*2;
        }
    }

    /**
     * 选择字幕
     * @param subTitleUnit
     */
    public void selectPosition(SubTitleUnit subTitleUnit) {
        // Matches by identity rather than equals, so only the exact unit object from the current
        // list selects anything; its position is then used as the map key.
        if(mSubtitleList == null || subTitleUnit == null)
            return;
        int position = -1;
        for(int i=0;i<mSubtitleList.size();i++){
            if(subTitleUnit == mSubtitleList.get(i)){
                position = i;
                break;
            }
        }
        if(position>=0){
            SubtitleDragSlider view = mRangeSliderList.get(position);
            if(view != null)
                view.onClickBt(view, false);
        }
    }

}
