package com.baidu.huipai.iview;

import com.baidu.commonlib.common.iview.IBaseView;

/**
 * Title: 验证码
 */
public interface IVerificationSecondView extends IBaseView {

    /**
     * 跳转到登录页面
     */
    void goToLogin();

    /**
     * 验证码是否合法
     * @param identifyCode
     * @return {@code true}合法<br>
     * 			{@code false}不合法
     */
    boolean isIdentifyCodeLegal(String identifyCode);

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
