package com.baidu.ugc.record.presenter;

import androidx.annotation.NonNull;

import com.baidu.ugc.record.contract.TogetherRecordContract;
import com.baidu.ugc.utils.LogUtils;

public class TogetherRecordPresenter implements TogetherRecordContract.Presenter {

    private static final String TAG = "TogetherRecordPresenter";

    /**
     * Volatile so that writes are visible across threads.
     */
    private volatile long mCurrentType = 0;
    // 小窗口切换表，按 (开始位置, type) 成对存放
    private long[] mChangeSmallWindows;
    private volatile long mCurrentPosition = -1;

    private TogetherRecordContract.View mView;

    @Override
    public void initialize(@NonNull TogetherRecordContract.View view) {
        this.mView = view;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Replays the last position. Until a valid position is seen this is -1, so the check
        // returns early.
        checkChangeSmallWindow(mCurrentPosition);
    }

    @Override
    public void destroy() {

    }

    public void setChangeSmallWindow(long position) {
        LogUtils.e(TAG, "setChangeSmallWindow:" + position);
        // Replaces any previous table: type 0 applies from position 0, and type 1 from the given
        // position on.
        mChangeSmallWindows = new long[4];
        mChangeSmallWindows[0] = 0;
        mChangeSmallWindows[1] = 0;
        mChangeSmallWindows[2] = position;
        mChangeSmallWindows[3] = 1;
    }

    public void checkChangeSmallWindow(long position) {
        // Negative positions are ignored and leave mCurrentPosition unchanged.
        if (mChangeSmallWindows == null || position < 0) {
            return;
        }
        mCurrentPosition = position;
        long type = 0;
        // Pairs must be in ascending start order; the last pair whose start is no later than the
        // position wins. With {0,0,5000,1}, position 3000 gives type 0 and 6000 gives type 1.
        for (int i = 0, length = mChangeSmallWindows.length; i < length; i = i + 2) {
            long time = mChangeSmallWindows[i];
            if (mCurrentPosition < time) {
                break;
            }
            type = mChangeSmallWindows[i + 1];
        }
        // The view is notified only when the type actually changes.
        if (type != mCurrentType) {
            mCurrentType = type;
            if (mView != null) {
                mView.changeSmallWindowContent();
            }
        }
    }

}
