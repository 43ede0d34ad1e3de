/*
 * A full-screen popup built in code: a vertical layout holds a margin view, sized by setMargin,
 * above a white folder list. The popup's background dims everything that is not covered by the
 * list. Item taps go through this class to the listener set with setOnItemClickListener. A tap
 * anywhere else on the layout closes the popup.
 */
package com.baidu.ugc.ui.mediapicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Full-screen popup listing the media folders below a top margin (the picker's tab header). A tap
 * on the dimmed area closes it; a tap on a folder goes to the item listener.
 */
public class FolderPopUpWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mMarginView;
    private ListView mListView;
    private OnItemClickListener mOnItemClickListener;

    public FolderPopUpWindow(Activity activity, BaseAdapter adapter) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        mMarginView = new View(activity);
        // Starts at height 0, so the list sits at the top until setMargin is called.
        root.addView(mMarginView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mListView = new ListView(activity);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The list handles its own item taps. Taps on the margin view and on the empty space below
        // the list reach this root listener and dismiss the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable with a background drawable set, so the back key and
        // touches outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        // 0x80000000 is ARGB black at half opacity. It shows through wherever the white list does
        // not cover.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * Space in px above the list.
     */
    public void setMargin(int margin) {
        // The LayoutParams already exist because the constructor added the view with them, so lp
        // is never null here.
        ViewGroup.LayoutParams lp = mMarginView.getLayoutParams();
        lp.height = margin;
        mMarginView.setLayoutParams(lp);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mOnItemClickListener != null) {
            // The listener is optional; with none set, item taps do nothing and the popup stays
            // open.
            mOnItemClickListener.onItemClick(adapterView, view, position, id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }
}
