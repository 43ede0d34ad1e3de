/*
 * Sends an SMS code for a cell number and then verifies the code the user enters, both against the
 * same LoginService path. Each request builds a pipe-separated body of user name, token, action,
 * device id and request JSON, and posts it with this presenter as listener. A send uses request ID
 * 67 and tracker 243; a verify uses 68 and 244. onSuccess picks the response type by request ID
 * and hands it to the matching parse method, which navigates the view or shows a toast. Failures
 * reach the view as an ApiException through its onError.
 */
package com.baidu.huipai.presenter;

import android.app.Activity;
import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.bean.VerifySmsResponse;
import com.baidu.commonlib.common.presenter.BaseBatchPresenter;
import com.baidu.commonlib.net.FcHttpConnection;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.commonlib.util.DeviceAttribute;
import com.baidu.commonlib.util.FengchaoParameters;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.SharedPreferenceUtils;
import com.baidu.commonlib.util.ToastUtil;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.SendSmsRequest;
import com.baidu.huipai.bean.VerifySmsRequest;
import com.baidu.huipai.iview.IVerificationSecondView;

/**
 * 发送并校验短信验证码
 */
public class VerificationSecondPresenter extends BaseBatchPresenter {

	/**
	 * Both send and verify post to this path; the action word in the body tells them apart.
	 */
	private static final String URL_GET_SECURITY_CODE = "sem/common/LoginService";
	private static final String TAG = "VerificationSecondPresenter";

	private Activity context;
	private IVerificationSecondView mVerificationSecondView;
	private boolean isLoading;

	public VerificationSecondPresenter(
			IVerificationSecondView mVerificationSecondView,Activity context) {
		this.mVerificationSecondView = mVerificationSecondView;
		this.context = context;
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param cellNum
	 */
	public void sendCellVerificationRequest(String cellNum) {

		// Unlike sendIdentifyCodeRequest, this neither checks nor sets isLoading. Its reply (ID
		// 67) leaves the flag alone.
		SendSmsRequest mAppLoginRequest = new SendSmsRequest();
		mAppLoginRequest.setStrMobile(cellNum);
		mAppLoginRequest.setUcid(DataManager.getInstance().getUCID());
		mAppLoginRequest.setSt(DataManager.getInstance().sessionID);

		// Stores the device IMEI in DataManager as the UUID, which also goes into the body.
		DeviceAttribute deviceAttribute = new DeviceAttribute(context);
		String uuid = deviceAttribute.getIMEI(context);
		DataManager.getInstance().setUUID(uuid);

		FengchaoParameters mFengchaoParameters = new FengchaoParameters();
		// The body is userName|token|sendSms|uuid|requestJson; if the JSON step throws, the body
		// still goes out ending in the separator.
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

		// Request ID 67 routes the reply to the send branch of onSuccess.
		FcHttpConnection.getDataFromUCNet(context, mFengchaoParameters, url,
				this, 67);

		mVerificationSecondView.setProgressDialog();
	}

	/**
	 * 发送验证码进行校验
	 * 
	 * @param identifyCode
	 */
	public void sendIdentifyCodeRequest(String identifyCode) {
		// A second verify call is dropped while isLoading is set. Any reply, except one to a send
		// request, clears it.
		if (!isLoading) {
			isLoading = true;
			VerifySmsRequest mVerifySmsRequest = new VerifySmsRequest();
			mVerifySmsRequest.setCode(identifyCode);
			mVerifySmsRequest.setUcid(DataManager.getInstance().getUCID());
			mVerifySmsRequest.setSt(DataManager.getInstance().sessionID);

			DeviceAttribute deviceAttribute = new DeviceAttribute(context);
			String uuid = deviceAttribute.getIMEI(context);
			DataManager.getInstance().setUUID(uuid);

			FengchaoParameters mFengchaoParameters = new FengchaoParameters();
			// Same layout as the send body, with action verifySms and the entered code inside the
			// JSON.
			StringBuilder builder = new StringBuilder();
			builder.append(DataManager.getInstance().getUserName());
			builder.append('|');
			builder.append(ConfigEnvironAttributes.getMetaValueByKey(context,
					"token"));// TOKEN，key为token
			builder.append('|');
			builder.append("verifySms");
			builder.append('|');
			builder.append(uuid);
			builder.append('|');
			try {
				builder.append(JacksonUtil.obj2Str(mVerifySmsRequest));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String baseUrl = ConfigEnvironAttributes.getMetaValueByKey(context,
					"API_BASE_URL");
			String url = baseUrl + URL_GET_SECURITY_CODE;
			mFengchaoParameters.add("body", builder);
			mFengchaoParameters.add("tracker", "244");

			// ID 68 routes the reply to parseVerifySmsResponse; tracker 244 tells it apart from
			// the send request's 243.
			FcHttpConnection.getDataFromUCNet(context, mFengchaoParameters,
					url, this, 68);

			mVerificationSecondView.setProgressDialog();
		}
	}

	/**
	 * 解析发送短信验证码的返回结果
	 * 
	 * @param response
	 */
	public void parseSendSmsResponse(SendSmsResponse response) {
		// A null response is ignored with no toast and no navigation.
		if (response == null)
			return;
		// The codes match VerificationPresenter's send handling, except that success also saves
		// islogout as false before moving on.
		int status = response.getRetcode();
		Context context = DataManager.getInstance().getContext();
		switch (status) {
		case 0:
			SharedPreferenceUtils.saveSharedPreferencesValue(DataManager.getInstance()
					.getContext(), "islogout", "false");
			mVerificationSecondView.goToNext();
			break;
		case 197:
			ToastUtil.showToast(context,
					context.getString(R.string.verification_cell_num_error));
			break;
		case 190:
			ToastUtil.showToast(context,
					context.getString(R.string.login_out_of_time));
			mVerificationSecondView.goToLogin();
			break;
		case 502:
			ToastUtil.showToast(context, response.getRetmsg());
			break;
		default:
			ToastUtil.showToast(context, response.getRetmsg());
		}
	}

	/**
	 * 校验短信验证码
	 * @param response
	 */
	public void parseVerifySmsResponse(VerifySmsResponse response) {
		if (response == null)
			return;
		// 0 moves on; 199 means a wrong code; 194 and any unknown code show the generic system
		// error; 196 shows the three-wrong-codes message and sends the user back to login.
		int status = response.getRetcode();
		Context context = DataManager.getInstance().getContext();
		switch (status) {
		case 0:
			mVerificationSecondView.goToNext();
			break;
		case 199:
			ToastUtil.showToast(
					context,
					context.getString(R.string.verification_code_error));
			break;
		case 194:
			ToastUtil.showToast(context, "系统错误");
			break;
		case 196:
			ToastUtil.showToast(
					context,
					context.getString(R.string.three_verification_code_error));
			mVerificationSecondView.goToLogin();
			break;
		default:
			ToastUtil.showToast(context, "系统错误");
		}
	}

	@Override
	public void onSuccess(int requestID, String response) {
		super.onSuccess(requestID, response);
		// View state is reset before dispatch, and the flag too unless the reply is to a send
		// request (67). A request ID other than 67 or 68 gets only this reset.
		mVerificationSecondView.resetState();
		if (requestID != 67) {
			isLoading = false;
		}
		// Each case parses into its own response type; a parse failure shows a toast, reports an
		// ApiException with code -1 and skips the parse method.
		switch (requestID) {
		case 67:
			SendSmsResponse sData = null;
			try {
				sData = JacksonUtil.str2Obj(response, SendSmsResponse.class);
			} catch (Exception e) {
				ToastUtil.showToast(context,"系统错误");
				mVerificationSecondView.onError(new ApiException(-1,"系统错误"));
				e.printStackTrace();
				return;
			}

			parseSendSmsResponse(sData);

			break;
		case 68:
			VerifySmsResponse vData = null;
			try {
				vData = JacksonUtil.str2Obj(response, VerifySmsResponse.class);
			} catch (Exception e) {
				ToastUtil.showToast(context,"系统错误");
				mVerificationSecondView.onError(new ApiException(-1,"系统错误"));
				e.printStackTrace();
				return;
			}

			parseVerifySmsResponse(vData);
			break;
		}
	}



	@Override
	public void onError(int requestId, ResHeader header) {
		super.onError(requestId, header);
		// A pending verify is released on failure; a failed send leaves the flag as it was.
		if (requestId != 67) {
			isLoading = false;
		}
		mVerificationSecondView.resetState();
		// The failure code is narrowed to int; with no header the code is -1 and the message is
		// the generic system error text.
		int errorCode = header!=null?(int)header.getFailureCode(-1):-1;
		String msg = header==null?"系统错误": header.getFailureDesc();
		ApiException e = new ApiException(errorCode,msg);
		mVerificationSecondView.onError(e);
	}

	@Override
	public void onIOException(int requestID, long failCode) {
		super.onIOException(requestID, failCode);
		// Same flag rule as onError; IO failures reach the view with code -1 and the generic
		// message, whatever failCode is.
		if (requestID != 67) {
			isLoading = false;
		}
		mVerificationSecondView.resetState();
		ApiException e = new ApiException(-1,"系统错误");
		mVerificationSecondView.onError(e);
	}
}
