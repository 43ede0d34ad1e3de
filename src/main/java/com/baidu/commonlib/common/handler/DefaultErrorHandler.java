/*
 * Receives HttpConnection's three results and turns failures into toast messages for the user. An
 * error header or a numeric error code is mapped to a message, and codes 8206 and 8101 also open
 * the login view. A successful string reply reaches onSuccess, which does nothing here, so
 * subclasses override it or the three result methods.
 */
package com.baidu.commonlib.common.handler;

import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.R;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.net.HttpConnection;
import com.baidu.commonlib.util.ToastUtils;

/**
 * DefaultErrorHandler
 */
public class DefaultErrorHandler implements HttpConnection.ResponseCallback {

    /**
     * HttpConnection's results are passed on under the handler names that subclasses override:
     * a reply to onSuccess, an error header to onRequestFailed, an error code to onRequestError.
     */
    @Override
    public void onHeaderResult(int reqCode, ResHeader resHeader) {
        onRequestFailed(reqCode, resHeader);
    }

    @Override
    public void onStringResult(int reqCode, String content) {
        onSuccess(reqCode, content);
    }

    @Override
    public void onLongResult(int reqCode, long result) {
        onRequestError(reqCode, result);
    }

    public void onRequestFailed(int reqCode, ResHeader resHeader) {
        Context context = DataManager.getInstance().getContext();
        // A null header carries no description or code, so only the generic error hint is shown.
        if (resHeader == null) {
            String hint = context.getString(R.string.error_hint);
            ToastUtils.showToast(context, hint);
            return;
        }
        // -1, which is also the value handed to getFailureCode, shows only the failure
        // description. Any other code not matched below gets the code appended to the description,
        // e.g. the description followed by 1234.
        long failureCode = resHeader.getFailureCode(-1);
        if (failureCode == -1) {
            ToastUtils.showToast(context, resHeader.getFailureDesc());
        } else if (failureCode == 8206 || failureCode == 8101) {//重登、未登陆
            ToastUtils.showToast(context, context.getString(R.string.relogin_hint));
            DataManager.getInstance().startLoginView();
            return;
        } else if (failureCode == 8611) {
            ToastUtils.showToast(context, context.getString(R.string.time_out_hint));
            return;
        } else {//其他api返回错误
            ToastUtils.showToast(context, resHeader.getFailureDesc() + failureCode);
            return;
        }
    }

    public void onSuccess(int reqCode, String content) {

    }

    /**
     * -6 and -3 map to fixed network and system texts. 8206 and 8101 toast the relogin hint, open
     * login and return before the final toast, so only one message appears. 8611 uses the time-out
     * text, and any other value, e.g. 42, gives the unknown-error text followed by 42.
     */
    public void onRequestError(int reqCode, long result) {
        Context context = DataManager.getInstance().getContext();
        StringBuffer info = new StringBuffer();
        if (result == -6) {
            info.append("网络异常");
        } else if (result == -3) {
            info.append("系统错误");
        } else {
            if (result == 8206 || result == 8101) {//重登、未登陆
                ToastUtils.showToast(context, context.getString(R.string.relogin_hint));
                DataManager.getInstance().startLoginView();
                return;
            }
            if (result == 8611) {
                info.append(context.getString(R.string.time_out_hint));
            } else {
                info.append("未知错误:" + result);
            }
        }
        ToastUtils.showToast(context, info.toString());
    }
}
