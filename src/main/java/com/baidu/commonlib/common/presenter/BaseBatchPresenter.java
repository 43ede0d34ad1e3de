/*
 * Turns failures of FcHttpConnection batch calls into toasts. onError reads the failure code from
 * the response header, onIOException maps a numeric error code, and both open the login view for
 * codes 8206 and 8101. onSuccess does nothing, so subclasses such as LoginPresenter override it
 * and call super in their error paths to keep these toasts.
 */
package com.baidu.commonlib.common.presenter;

import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.R;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.net.FcHttpConnection;
import com.baidu.commonlib.util.ToastUtil;

/**
 *@ClassName BaseBatchPresenter
 *<p> 用户batch接口的通用presenter.
 *function：onError()是通用处理部分，处理大部分情况下的错误处理
 */
public class BaseBatchPresenter implements FcHttpConnection.FcApiRequestListener {


    @Override
    public void onSuccess(int i, String s) {

    }

    @Override
    public void onError(int requestType, ResHeader header) {
        // The toast context comes from the DataManager singleton, so no Activity is needed here.
        Context context = DataManager.getInstance().getContext();
        if (header == null) {
            ToastUtil.showToast(context, context.getString(R.string.error_hint));
            return;
        }
        // Codes not listed fall to the last branch, which appends the number to the description:
        // description "X" with code 123 shows "X123".
        long failureCode = header.getFailureCode(-1);
        if (failureCode == -1) {
            ToastUtil.showToast(context, header.getFailureDesc());
        } else if (failureCode == 8206 || failureCode == 8101) {
            // 没有登陆
            ToastUtil.showToast(context, context.getString(R.string.relogin_hint));
            DataManager.getInstance().startLoginView();
        } else if (failureCode == 8611) {
            // 超时
            ToastUtil.showToast(context, context.getString(R.string.time_out_hint));
        } else {
            ToastUtil.showToast(context, header.getFailureDesc() + failureCode);
        }
    }

    @Override
    public void onIOException(int requestType, long errorCode) {

        // The message is built in the buffer and shown once at the end; the login branch returns
        // early, shows its own toast and skips that final one.
        StringBuffer buffer = new StringBuffer();
        Context context = DataManager.getInstance().getContext();
        if (errorCode == -6) {
            buffer.append("网络异常");
        } else if (errorCode == -3) {
            buffer.append("系统错误");
        } else if (errorCode == 8206 || errorCode == 8101) {
            // 没有登陆，重新启动登录页
            ToastUtil.showToast(context, context.getString(R.string.relogin_hint));
            DataManager.getInstance().startLoginView();
            return;
        } else if (errorCode == 8611) {
            // 超时
            buffer.append(context.getString(R.string.time_out_hint));
        } else {
            buffer.append("未知错误:" + errorCode);
        }
        ToastUtil.showToast(context, buffer.toString());
    }
}
