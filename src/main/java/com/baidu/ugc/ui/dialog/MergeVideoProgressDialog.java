/*
 * Shows video-merge progress on a round bar that takes whole percentages directly, with a maximum
 * of 100.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.baidu.ugc.R;
import com.baidu.ugc.ui.widget.RoundProgressBar;

public class MergeVideoProgressDialog extends Dialog {

    private RoundProgressBar mRoundProgressBar;

    public MergeVideoProgressDialog(Context context) {
        super(context, R.style.GuideDialog);
        init();
    }

    private void init() {
        setContentView(R.layout.widget_merge_video_progress_view);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        mRoundProgressBar.setMax(100);
    }

    public void setRoundProgress(int percent) {
        // Unlike the download dialogs, percent is already on the 0..100 scale and is not scaled.
        // The bar updates only when the value differs.
        if (mRoundProgressBar != null) {
            if (mRoundProgressBar.getProgress() != percent) {
                mRoundProgressBar.setProgress(percent);
            }
        }
    }
}
