/*
 * Header row with two tabs, hot music and my music, that act as a toggle. A click on either tab
 * first notifies the listener, then marks that tab selected and bold and the other unselected and
 * normal. The hot tab is selected when the holder is created.
 */
package com.baidu.ugc.feature.music.holder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.baidu.ugc.R;

/**
 * 描述：音轨列表中menu 选择栏的holder
 */
public class MenuSelectHolder extends MusicBaseHolder implements View.OnClickListener{
    private TextView mHotMusicTV;
    private TextView mMyMusicTV;
    private OnSelectClickListener mOnSelectClickListener;

    public void setOnSelectClickListener(OnSelectClickListener onSelectClickListener) {
        mOnSelectClickListener = onSelectClickListener;
    }

    public MenuSelectHolder(View itemView){
        super(itemView);
        mHotMusicTV = (TextView) itemView.findViewById(R.id.tv_hot_music);
        mMyMusicTV = (TextView)itemView.findViewById(R.id.tv_my_music);

        // The initial state matches the hot-music tab, so the first visible highlight agrees with
        // the default list.
        mHotMusicTV.setSelected(true);
        mHotMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mHotMusicTV.setOnClickListener(this);
        mMyMusicTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are ignored completely and the highlight does not move
        // either.
        if (mOnSelectClickListener == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.tv_hot_music) {
            mOnSelectClickListener.onHotMusicClick();
            mHotMusicTV.setSelected(true);
            mMyMusicTV.setSelected(false);
            mHotMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mMyMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (id == R.id.tv_my_music) {
            mOnSelectClickListener.onMyMusicClick();
            mHotMusicTV.setSelected(false);
            mMyMusicTV.setSelected(true);
            mHotMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mMyMusicTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }


    /**
     * Callbacks fired before the tab styles swap, one for each tab.
     */
    public interface OnSelectClickListener {
        void onHotMusicClick();
        void onMyMusicClick();
    }
}
