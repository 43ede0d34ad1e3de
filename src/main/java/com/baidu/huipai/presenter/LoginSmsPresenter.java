/*
 * Drives SMS verification during login: sendSms asks the server to text a code to a phone, and
 * verifySms submits the code the user typed. Both build the same body of user name, config token,
 * action name, device id and JSON request joined by '|'. They post it to the LoginService endpoint
 * with tag 67 for sending and 68 for verifying, and onSuccess switches on that tag to choose the
 * reply type. Replies and failures hide progress and report errors through the LoginView, and a
 * successful verification writes "islogout" as "false" before onLoginSuccess.
 */
package com.baidu.huipai.presenter;

import android.app.Activity;
import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.bean.VerifySmsResponse;
import com.baidu.commonlib.common.handler.DefaultErrorHandler;
import com.baidu.commonlib.net.HttpConnection;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.DeviceIdProvider;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.OrderedMap;
import com.baidu.commonlib.util.PrefsStore;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.SendSmsRequest;
import com.baidu.huipai.bean.VerifySmsRequest;
import com.baidu.huipai.view.LoginView;

public class LoginSmsPresenter extends DefaultErrorHandler {
    private boolean sending;
    private LoginView view;
    private Activity activity;

    public LoginSmsPresenter(LoginView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void sendSms(String phone) {
        SendSmsRequest smsRequest = new SendSmsRequest();
        smsRequest.setStrMobile(phone);
        smsRequest.setUcid(DataManager.getInstance().getUCID());
        // Both ids come from the current DataManager session, so a login session must already
        // exist.
        smsRequest.setSt(DataManager.getInstance().sessionID);

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(activity);
        String deviceId = deviceIdProvider.getId(activity);
        // Each call overwrites DataManager's UUID with this device id, the same value that goes
        // into the body.
        DataManager.getInstance().setUUID(deviceId);
        OrderedMap data = new OrderedMap();
        StringBuilder sb = new StringBuilder();
        sb.append(DataManager.getInstance().getUserName());
        sb.append('|');
        // With user "u", token "t" and device "d" the body reads "u|t|sendSms|d|{request json}".
        sb.append(ConfigUtil.getConfig(activity, "token"));
        sb.append('|');
        sb.append("sendSms");
        sb.append('|');
        sb.append(deviceId);
        sb.append('|');
        try {
            sb.append(JsonMapper.toJson(smsRequest));
        } catch (Exception e) {
            // If serialization fails the request is still posted, and the body ends with the
            // trailing '|'.
            e.printStackTrace();
        }

        String url = ConfigUtil.getConfig(activity, "API_BASE_URL") + "sem/common/LoginService";
        data.put("body", sb);
        data.put("tracker", "243");
        // Tag 67 comes back as cmd in onSuccess, onRequestFailed and onRequestError. Progress is
        // shown only after the post is queued.
        HttpConnection.postAsync(activity, data, url, this, 67);
        view.showProgress();
    }

    public void verifySms(String verifyCode) {
        // Guards verification only. Any reply or failure clears the flag, except one to sendSms.
        if (sending) {
            return;
        }
        sending = true;
        VerifySmsRequest verifyRequest = new VerifySmsRequest();
        verifyRequest.setCode(verifyCode);
        verifyRequest.setUcid(DataManager.getInstance().getUCID());
        verifyRequest.setSt(DataManager.getInstance().sessionID);

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(activity);
        String deviceId = deviceIdProvider.getId(activity);
        DataManager.getInstance().setUUID(deviceId);
        OrderedMap data = new OrderedMap();
        StringBuilder sb = new StringBuilder();
        sb.append(DataManager.getInstance().getUserName());
        sb.append('|');
        sb.append(ConfigUtil.getConfig(activity, "token"));
        sb.append('|');
        sb.append("verifySms");
        sb.append('|');
        sb.append(deviceId);
        sb.append('|');
        try {
            // Same layout as in sendSms, with "verifySms" as the action, e.g.
            // "u|t|verifySms|d|{request json}".
            sb.append(JsonMapper.toJson(verifyRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = ConfigUtil.getConfig(activity, "API_BASE_URL") + "sem/common/LoginService";
        data.put("body", sb);
        data.put("tracker", "244");
        // Tag 68 makes onSuccess parse a VerifySmsResponse; tracker "244" differs from the "243"
        // used for sending.
        HttpConnection.postAsync(activity, data, url, this, 68);
        view.showProgress();
    }

    @Override
    public void onSuccess(int cmd, String response) {
        super.onSuccess(cmd, response);
        // Progress is hidden and, unless this is a sendSms reply (67), the flag cleared before the
        // switch. Both therefore happen even if parsing fails or cmd is neither 67 nor 68.
        view.hideProgress();
        if (cmd != 67) {
            sending = false;
        }
        SendSmsResponse bean;
        switch (cmd) {
            case 68:
                VerifySmsResponse verifySmsResponse;
                try {
                    verifySmsResponse = JsonMapper.fromJson(response, VerifySmsResponse.class);
                } catch (Exception e) {
                    // A parse failure shows the fixed error message as a toast, reports an
                    // ApiException with code -1 to the view and returns without calling the
                    // handler.
                    ToastUtils.showToast(activity, "\u7cfb\u7edf\u9519\u8bef");
                    view.onException(new ApiException(-1L, "\u7cfb\u7edf\u9519\u8bef"));
                    e.printStackTrace();
                    return;
                }
                handleVerifySmsResponse(verifySmsResponse);
                break;
            case 67:
                try {
                    bean = JsonMapper.fromJson(response, SendSmsResponse.class);
                } catch (Exception e) {
                    ToastUtils.showToast(activity, "\u7cfb\u7edf\u9519\u8bef");
                    view.onException(new ApiException(-1L, "\u7cfb\u7edf\u9519\u8bef"));
                    e.printStackTrace();
                    return;
                }
                handleSendSmsResponse(bean);
                break;
        }

    }

    public void handleVerifySmsResponse(VerifySmsResponse response) {
        // A null reply does nothing here; progress was already hidden and the flag cleared in
        // onSuccess.
        if (response == null) {
            return;
        }
        int retcode = response.getRetcode();
        Context context = DataManager.getInstance().getContext();
        switch (retcode) {
            case 0:
                // The flag is written before onLoginSuccess, so the next MainActivity launch may
                // auto-login.
                PrefsStore.putValue(DataManager.getInstance().getContext(), "islogout", "false");
                view.onLoginSuccess();
                break;
            // 199 only shows a toast and leaves the login open so another code can be submitted;
            // 196 also ends it with onLoginFailed.
            case 199:
                ToastUtils.showToast(context, context.getString(R.string.verification_code_error));
                break;
            case 196:
                ToastUtils.showToast(context, context.getString(R.string.three_verification_code_error));
                view.onLoginFailed();
                break;
            // 194 and every other unlisted retcode show the same fixed error message and nothing
            // else.
            case 194:
                ToastUtils.showToast(context, "\u7cfb\u7edf\u9519\u8bef");
                break;
            default:
                ToastUtils.showToast(context, "\u7cfb\u7edf\u9519\u8bef");
                break;
        }
    }

    public void handleSendSmsResponse(SendSmsResponse response) {
        if (response == null) {
            return;
        }
        int retcode = response.getRetcode();
        Context context = DataManager.getInstance().getContext();
        switch (retcode) {
            // Success needs no action here; progress was hidden in onSuccess.
            case 0:
                break;
            case 197:
                ToastUtils.showToast(context, context.getString(R.string.verification_cell_num_error));
                break;
            case 190:
                // 190 is the one send retcode that ends the login through onLoginFailed.
                ToastUtils.showToast(context, context.getString(R.string.login_out_of_time));
                view.onLoginFailed();//登录过期
                break;
            // 502 and all unlisted codes show the server's retmsg as the toast text.
            case 502:
                ToastUtils.showToast(context, response.getRetmsg());
                break;
            default:
                ToastUtils.showToast(context, response.getRetmsg());
                break;
        }

    }

    @Override
    public void onRequestFailed(int cmd, ResHeader res) {
        super.onRequestFailed(cmd, res);
        // A failed send leaves the flag as it was, matching onSuccess.
        if (cmd != 67) {
            sending = false;
        }
        view.hideProgress();
        // A null header gives code -1 and the fixed message; otherwise the header's failure code,
        // with -1 as its default, is narrowed to int.
        int code = res != null ? (int) res.getFailureCode(-1) : -1;
        String message = res == null ? "\u7cfb\u7edf\u9519\u8bef" : res.getFailureDesc();
        ApiException exception = new ApiException(code, message);
        view.onException(exception);
    }

    @Override
    public void onRequestError(int cmd, long code) {
        super.onRequestError(cmd, code);
        if (cmd != 67) {
            sending = false;
        }
        view.hideProgress();
        // The code passed in is not used; the view always gets -1 and the fixed message here.
        ApiException exception = new ApiException(-1L, "\u7cfb\u7edf\u9519\u8bef");
        view.onException(exception);
    }
}
