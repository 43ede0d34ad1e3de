package com.baidu.huipai.iview;

import com.baidu.commonlib.common.iview.IBaseView;

/**
 * Title: 手机验证
 */
public interface IVerificationView extends IBaseView {

    /**
     * 检测手机号是否合法
     * @param cellNum
     * @return {@code true}合法<br>
     * 			{@code false}不合法
     */
    boolean isCellNumLegal(String cellNum);

    /**
     * 跳转到登录页面
     */
    void goToLogin();

    /**
     * 跳转到下一个页面
     */
    void goToNext();

    /**
     * 结束本页面
     */
    void finish();

    /**
     * 重置状态
     */
    void resetState();

    /**
     * 显示进度条
     */
    void setProgressDialog();
}
