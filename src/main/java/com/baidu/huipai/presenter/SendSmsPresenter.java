/*
 * Requests an SMS code for a phone number, posting the same '|'-joined body as the login flow, but
 * to the NmsAppLoginService endpoint with tag 67. A sending flag drops repeat calls until a reply
 * or failure clears it. Results go two ways: the SmsView hears start, finish, success and session
 * expiry, while parse and request failures go to the DataCallback. Server retcodes other than 0
 * and 190 only show a toast.
 */
package com.baidu.huipai.presenter;

import android.app.Activity;
import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.handler.DefaultErrorHandler;
import com.baidu.commonlib.net.HttpConnection;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.DeviceIdProvider;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.OrderedMap;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.SendSmsRequest;
import com.baidu.huipai.view.SmsView;

public class SendSmsPresenter extends DefaultErrorHandler {
    /**
     * True from a post until onSuccess, onRequestFailed or onRequestError runs.
     */
    private boolean sending;
    private DataCallback<SendSmsResponse> callback;
    private Activity activity;
    private SmsView view;

    public SendSmsPresenter(DataCallback<SendSmsResponse> callback, SmsView view, Activity activity) {
        this.activity=activity;
        this.callback = callback;
        this.view = view;
    }

    public void sendSms(String phone) {
        // A second call while one request is in flight returns silently and does not touch the
        // view.
        if (sending) {
            return;
        }
        sending = true;
        SendSmsRequest smsRequest = new SendSmsRequest();
        smsRequest.setStrMobile(phone);
        smsRequest.setUcid(DataManager.getInstance().getUCID());
        smsRequest.setSt(DataManager.getInstance().sessionID);

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(activity);
        String deviceId = deviceIdProvider.getId(activity);
        // Overwrites DataManager's UUID with the id that goes into the body.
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
            // On a serialization failure the body ends in '|' and is still sent.
            e.printStackTrace();
        }

        String url = ConfigUtil.getConfig(activity, "API_BASE_URL") + "sem/common/NmsAppLoginService";
        data.put("body", sb);
        data.put("tracker", "243");
        HttpConnection.postAsync(activity, data, url, this, 67);
        // Called after the post is queued; the finish signal comes only from onSuccess.
        view.onSmsSendStarted();
    }

    @Override
    public void onSuccess(int cmd, String response) {
        super.onSuccess(cmd, response);
        // The flag is cleared and finish signalled before parsing, so both happen even when the
        // reply cannot be parsed.
        sending = false;
        view.onSmsSendFinished();
        SendSmsResponse bean;
        try {
            bean = JsonMapper.fromJson(response, SendSmsResponse.class);
        } catch (Exception e) {
            ToastUtils.showToast(activity, "\u7cfb\u7edf\u9519\u8bef");
            // -3 marks both a parse failure and a request error, while a failed request passes the
            // server's code.
            callback.onReceivedDataFailed(-3L);
            e.printStackTrace();
            return;
        }
        handleSendSmsResponse(bean);
    }
    public void handleSendSmsResponse(SendSmsResponse response) {
        if (response == null) {
            return;
        }
        int retcode = response.getRetcode();
        Context context = DataManager.getInstance().getContext();
        switch (retcode) {
            case 0:
                // Only retcode 0 reaches onSmsSendSuccess.
                view.onSmsSendSuccess();
                break;
            case 197:
                ToastUtils.showToast(context, context.getString(R.string.verification_cell_num_error));
                break;
            case 190:
                ToastUtils.showToast(context, context.getString(R.string.login_out_of_time));
                // 190 tells the view the session has expired after the toast.
                view.onSmsSessionExpired();
                break;
            case 502:
                // 502 and every unlisted code show the server's retmsg.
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
        sending = false;
        // A null header gives -1; otherwise the header's failure code, defaulting to -1. Neither
        // failure path calls onSmsSendFinished.
        long code = res == null ? -1L : res.getFailureCode(-1);
        callback.onReceivedDataFailed(code);
    }

    @Override
    public void onRequestError(int cmd, long code) {
        super.onRequestError(cmd, code);
        sending = false;
        // The error code passed in is replaced by -3.
        callback.onReceivedDataFailed(-3L);
    }
}
