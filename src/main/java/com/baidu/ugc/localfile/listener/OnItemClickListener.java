package com.baidu.ugc.localfile.listener;

import android.view.View;

/**
 * Click on an item of a local file list, by adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
