/*
 * A text hint for the album entry that hides itself when tapped and reports a display when shown
 * and a click when tapped through VlogReportManager. Both reports are sent only when the activity
 * given by setBaseActivity is a VideoShootingActivity. setAlbumGuideClipRemind shows the hint when
 * AlbumGuideEntity allows it and hides it again after the configured number of seconds.
 */
package com.baidu.ugc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.AlbumGuideEntity;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.activity.BaseActivity;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;

/**
 * 相册引导提示，点击后隐藏，并上报展示与点击。
 */
@SuppressLint("AppCompatCustomView")
public class AlbumGuideTextView extends TextView implements View.OnClickListener {
    /**
     * Used only for the report checks and its getPreTab value. While it is null, no report is
     * sent.
     */
    private BaseActivity mActivity;

    public AlbumGuideTextView(Context context) {
        this(context, null);
    }

    public AlbumGuideTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumGuideTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    /**
     * Only showing sends a display report; hiding never reports.
     */
    public void setCameraAlbumVisible(boolean flag) {
        setVisibility(flag ? VISIBLE : GONE);
        if (flag) {
            if (mActivity instanceof VideoShootingActivity) {
                VlogReportManager.doOtherKeyReport("display", "album_guide",
                        "video_record", null, null, mActivity.getPreTab(), null, UgcSdk.getInstance().getStartData().mPreLoc, null);
            }
        }
    }

    public void setAlbumGuideClipRemind() {
        if (AlbumGuideEntity.isShowAlbumGuideTips()) {
            setCameraAlbumVisible(true);

            // mShowTime is in seconds and is multiplied by 1000 for postDelayed, for example 3
            // gives 3000 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCameraAlbumVisible(false);
                }
            }, UgcSdk.getInstance().getStartData().albumGuideEntity.mShowTime * 1000);
        } else {
            setCameraAlbumVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides first, then sends the click report.
        setCameraAlbumVisible(false);
        if (mActivity instanceof VideoShootingActivity) {
            VlogReportManager.doClickReport("album_guide",
                    "video_record", null, null, mActivity.getPreTab(), null, UgcSdk.getInstance().getStartData().mPreLoc, null);
        }
    }

    public void setBaseActivity(BaseActivity activity) {
        mActivity = activity;
    }
}
