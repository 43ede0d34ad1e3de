package com.baidu.ugc.record.presenter;

import androidx.annotation.NonNull;

import com.baidu.ugc.record.contract.ChorusRecordContract;

/**
 * Description:合拍录制界面
 *
 */

public class ChorusRecordPresenter implements ChorusRecordContract.Presenter {

    /**
     * Only the view is held; pause, resume and destroy do nothing.
     */
    private ChorusRecordContract.View mView;

    @Override
    public void initialize(@NonNull ChorusRecordContract.View view) {
        this.mView = view;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

}
