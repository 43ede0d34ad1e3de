/*
 * Base RecyclerView holder for music list rows. It keeps the last bound position and entity and
 * offers empty attach and detach hooks that subclasses override to start or stop animations. The
 * static factories inflate each row layout without attaching it to the parent, since RecyclerView
 * adds it itself, and wrap it in the matching holder subclass.
 */
package com.baidu.ugc.feature.music.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.utils.UIUtils;

/**
 * 音轨Holder基类
 */

public class MusicBaseHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so subclasses in this package can read the values stored by bind.
     */
    int mPosition;
    MusicBaseBean mEntity;

    public MusicBaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses call this first and then fill their own views.
     */
    public void bind(int position, MusicBaseBean entity) {
        mPosition = position;
        mEntity = entity;
    }

    /**
     * No-op here; MusicCommonHolder and MusicMoreHolder use it to restart animations when the row
     * becomes visible.
     */
    public void onViewAttached() {

    }

    public void onViewDetached() {

    }

    public static MusicDesHolder createDesHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ugc_music_no_result_des, parent, false);
        return new MusicDesHolder(view);
    }

    /**
     * lastSelectMusicId is passed through so a downloaded row whose id matches can show the "last
     * selected" label.
     */
    public static MusicCommonHolder createCommonHolder(Context context, ViewGroup parent, String lastSelectMusicId) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.ugc_music_holder_common, parent, false);
        CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
        // The card gets a 3 dp corner radius converted to pixels. Elevation and max elevation are
        // zero, so the card draws no shadow, and compat padding is off, so no shadow space is
        // reserved.
        cardView.setRadius(UIUtils.dip2px(context, 3.0F));
        cardView.setPreventCornerOverlap(true);
        cardView.setUseCompatPadding(false);
        cardView.setCardElevation(0);
        cardView.setMaxCardElevation(0);
        return new MusicCommonHolder(context, itemView, lastSelectMusicId);
    }

    public static MusicMoreHolder createMoreHolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.ugc_music_holder_more, parent, false);
        return new MusicMoreHolder(itemView);
    }

    public static MenuPackHolder createMenuPackolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.menu_pack_layout, parent, false);

        return new MenuPackHolder(itemView);
    }

    public static MenuDivideLineHolder createMenuDividedLine(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.menu_divide_line, parent, false);

        return new MenuDivideLineHolder(itemView);
    }

    public static MenuSelectHolder createMenuSelect(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.menu_select_layout, parent, false);

        return new MenuSelectHolder(itemView);
    }
}
