/*
 * Sends the SMS code request for a cell number and turns the server reply into view navigation or
 * toasts. sendCellVerificationRequest builds a pipe-separated body and posts it with request ID
 * 67, passing itself as the network listener. The reply comes back through onSuccess, onError or
 * onIOException. The isLoading flag is set on send and cleared in all three callbacks, so repeat
 * taps are dropped while a request is in flight. Successful replies go to the view, while parse
 * and network failures are reported through the NetCallBack given to the constructor.
 */
package com.baidu.huipai.presenter;

import android.app.Activity;
import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.iview.NetCallBack;
import com.baidu.commonlib.common.presenter.BaseBatchPresenter;
import com.baidu.commonlib.net.FcHttpConnection;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.commonlib.util.DeviceAttribute;
import com.baidu.commonlib.util.FengchaoParameters;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.ToastUtil;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.SendSmsRequest;
import com.baidu.huipai.iview.IVerificationView;

/**
 * 手机验证manager
 */
public class VerificationPresenter extends BaseBatchPresenter {
	private static final String URL_GET_SECURITY_CODE = "sem/common/NmsAppLoginService";
	private static final String TAG = "VerificationPresenter";

	private Activity context;
	private NetCallBack<SendSmsResponse> callBack;
	private IVerificationView mVerificationView;
	private boolean isLoading;

	public VerificationPresenter(NetCallBack<SendSmsResponse> callBack,
			 IVerificationView mVerificationView,Activity context) {
		this.context = context;
		this.callBack = callBack;
		this.mVerificationView = mVerificationView;
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param cellNum
	 */
	public void sendCellVerificationRequest(String cellNum) {
		// Ignored while a previous request is still awaiting its reply.
		if (!isLoading) {
			isLoading = true;
			SendSmsRequest mAppLoginRequest = new SendSmsRequest();
			mAppLoginRequest.setStrMobile(cellNum);
			mAppLoginRequest.setUcid(DataManager.getInstance().getUCID());
			mAppLoginRequest.setSt(DataManager.getInstance().sessionID);

			// The device IMEI is stored in DataManager as the UUID and also goes into the body.
			DeviceAttribute deviceAttribute = new DeviceAttribute(context);
			String uuid = deviceAttribute.getIMEI(context);
			DataManager.getInstance().setUUID(uuid);

			FengchaoParameters mFengchaoParameters = new FengchaoParameters();
			// The body format is userName|token|sendSms|uuid|requestJson; if serialization throws,
			// the body ends with the trailing separator and is still sent.
			StringBuilder builder = new StringBuilder();
			builder.append(DataManager.getInstance().getUserName());
			builder.append('|');
			builder.append(ConfigEnvironAttributes.getMetaValueByKey(context,
					"token"));// TOKEN，key为token
			builder.append('|');
			builder.append("sendSms");
			builder.append('|');
			builder.append(uuid);
			builder.append('|');
			try {
				builder.append(JacksonUtil.obj2Str(mAppLoginRequest));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String baseUrl = ConfigEnvironAttributes.getMetaValueByKey(context,
					"API_BASE_URL");
			String url = baseUrl + URL_GET_SECURITY_CODE;
			mFengchaoParameters.add("body", builder);
			mFengchaoParameters.add("tracker", "243");

			// ID 67 is passed along, but onSuccess here handles every reply the same way without
			// checking it.
			FcHttpConnection.getDataFromUCNet(context, mFengchaoParameters,
					url, this, 67);
			mVerificationView.setProgressDialog();
		}
	}

	/**
	 * 解析发送短信验证码的返回结果
	 * 
	 * @param response
	 */
	public void parseSendSmsResponse(SendSmsResponse response) {
		if (response == null)
			return;
		// Retcode 0 moves on; 197 reports a bad number; 190 reports an expired login and returns
		// to login; 502 and any other code show the server's own message.
		int status = response.getRetcode();
		Context context = DataManager.getInstance().getContext();
		switch (status) {
		case 0:
			mVerificationView.goToNext();
			break;
		case 197:
			ToastUtil.showToast(context,
					context.getString(R.string.verification_cell_num_error));
			break;
		case 190:
			ToastUtil.showToast(context,
					context.getString(R.string.login_out_of_time));
			mVerificationView.goToLogin();
			break;
		case 502:
			ToastUtil.showToast(context, response.getRetmsg());
			break;
		default:
			ToastUtil.showToast(context, response.getRetmsg());
		}
	}

	@Override
	public void onSuccess(int requestID, String response) {
		super.onSuccess(requestID, response);
		// The flag and the view are reset before parsing, so a parse failure still lets the user
		// try again.
		isLoading = false;
		mVerificationView.resetState();
		SendSmsResponse data = null;
		try {
			data = JacksonUtil.str2Obj(response, SendSmsResponse.class);
		} catch (Exception e) {
			ToastUtil.showToast(context,"系统错误");
			// Parse failures are reported with -3, the same code onIOException uses.
			callBack.onReceivedDataFailed(-3);
			e.printStackTrace();
			return;
		}
		parseSendSmsResponse(data);
	}


	@Override
	public void onError(int requestId, ResHeader header) {
		super.onError(requestId, header);
		isLoading = false;
		// A missing header maps to -1; otherwise the header's failure code is used, with -1 as its
		// fallback.
		callBack.onReceivedDataFailed(header == null ? -1 : header.getFailureCode(-1));
	}
	@Override
	public void onIOException(int requestID, long failCode) {
		super.onIOException(requestID, failCode);
		isLoading = false;
		callBack.onReceivedDataFailed(-3);
	}

}
