/*
 * Adds spacing between the cells of a four-column grid. Each cell except the last one in its row
 * gets a right gap, and each cell below the first row gets a top gap, both set to the
 * constructor's space value.
 */
package com.baidu.ugc.ui.mediapicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LocalVideoDecoration extends RecyclerView.ItemDecoration{
    public static final int COLUMN_NUM = 4;

    private int space = 0;

    public LocalVideoDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position (-1) falls to the else branch and gets no right gap. For
        // position 3, (3 + 1) % 4 == 0, so the fourth cell of the first row gets right = 0.
        int position = parent.getChildAdapterPosition(view);
        //不是每行最后一个的格子都设一个右边的间距
        if (position >= 0 && ((position + 1) % COLUMN_NUM != 0)){
            outRect.right = space;
        }else {
            outRect.right = 0;
        }
        // 第一行以外的格子上面都设置 offset
        if(position >= COLUMN_NUM){
            outRect.top = space;
        }
    }
}
