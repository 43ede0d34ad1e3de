package com.baidu.ugc.feature.music;

import android.view.View;

/**
 * A music list row's view being shown.
 */
public interface OnItemViewDisplayListener {
    void onItemViewDisplay(View v, int position);
}
