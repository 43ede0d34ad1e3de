package com.baidu.ugc.record.contract;

import com.baidu.ugc.record.basevp.IPresenter;
import com.baidu.ugc.record.basevp.IView;

/**
 * Description:合拍录制界面契约类
 *
 */

public interface TogetherRecordContract {

    interface View extends IView<Presenter> {

        /**
         * Called by the presenter only when the small-window type at the current position changes.
         */
        void changeSmallWindowContent();
    }

    interface Presenter extends IPresenter<View> {

    }

}
