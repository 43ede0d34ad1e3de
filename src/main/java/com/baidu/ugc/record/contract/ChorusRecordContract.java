package com.baidu.ugc.record.contract;

import com.baidu.ugc.record.basevp.IPresenter;
import com.baidu.ugc.record.basevp.IView;

/**
 * Description:合拍录制界面契约类
 *
 */

public interface  ChorusRecordContract {

    /**
     * Neither interface adds methods beyond IView and IPresenter.
     */
    interface View extends IView<Presenter> {

    }

    interface Presenter extends IPresenter<View> {

    }
}
