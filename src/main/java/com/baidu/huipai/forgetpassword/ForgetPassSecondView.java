/*
 * Second step of password recovery: it sends the typed phone number, the username and the
 * sessionId from the Intent to GetSmsCodePresenter. On a code-0 reply it opens ForgetPassThirdView
 * with the username, sessionId and phone. The activity is its own click listener and data
 * callback; error replies show the server's detail text, and transport failures are only logged.
 */
package com.baidu.huipai.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.commonlib.util.Logger;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.ForgetPasswordBaseResponse;
import com.baidu.huipai.presenter.GetSmsCodePresenter;

/**
 * 忘记密码界面第二步
 * 
 */
public class ForgetPassSecondView extends BaseForgetPassView implements View.OnClickListener, DataCallback<ForgetPasswordBaseResponse>{

	private EditTextWithDelBt phoneInput;
	private Button nextButton;

	// 编辑的手机号
	private String phone;
	// sessionId
	private String sessionId;
	// 验证手机号码
	private GetSmsCodePresenter checkPhoneLoader;
	
	private boolean hasSubmitted = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupTitleBar();
        readUsername();
        overridePendingTransition(R.anim.slide_left_in, 0);
    }
    
    
    /**
     * Only the sessionId is read from the Intent here; username is used as the inherited field
     * already holds it.
     */
    private void readUsername() {
    	Intent mIntent = getIntent();
    	if (mIntent == null) {
    		finish();
    		return;
    	}
    	
    	sessionId = mIntent.getStringExtra("session_id_key");
    }

	private void setupTitleBar() {
		initTitleBar();
		
		phoneInput = (EditTextWithDelBt) findViewById(R.id.userPhone);
		nextButton = (Button) findViewById(R.id.button1);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);
		
		if (phoneInput != null) {
			phoneInput.editText.setHint(getString(R.string.forget_password_user_phone_hint));
			// The button follows only this field, so blank or whitespace-only input such as " "
			// disables it.
			phoneInput.editText.addTextChangedListener(new TextWatcher() {
				@Override
		    	public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					if (s.toString().trim().equals("")){
						nextButton.setEnabled(false);
					} else {
						nextButton.setEnabled(true);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
	}
	
	private void initTitleBar() {
		resetTitleBar();
		
		setLeftIconRes(R.drawable.title_back);
		setRightText(R.string.no);
		
		setTitleResource(R.string.forget_password_second_title);
	}
	
	private void checkPhone() {
		// showRightIfHidden runs before the request, and showLeftIfHidden runs on every reply
		// path.
		showRightIfHidden();
		
		if (checkPhoneLoader == null) {
        	checkPhoneLoader = new GetSmsCodePresenter(this);
        }

        // The reply arrives in onReceivedData or onReceivedDataFailed of this activity.
        checkPhoneLoader.requestSmsCode(username, phone, sessionId);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button1:       	
			// The phone is read at click time, so the number sent is the same one later passed to
			// the third step.
			phone = phoneInput.getInputText();
			checkPhone();
			break;
		}
	}
	
	@Override
	public void onReceivedData(ForgetPasswordBaseResponse response) {
		handleCheckPhoneResponse(response);
	}
	
	public void handleCheckPhoneResponse(ForgetPasswordBaseResponse response) {
		showLeftIfHidden();
		
		// Code 0 is success; the extras use the same keys as the first step, plus "phone_key".
		if (response != null && response.getCode() == 0) {
			Intent mIntent = new Intent();
			mIntent.setClass(DataManager.getInstance().getContext(),
					ForgetPassThirdView.class);
			// 用户名
			mIntent.putExtra("username_key", username);
			// sessionId
			mIntent.putExtra("session_id_key",
					sessionId);
			// 手机号
			mIntent.putExtra("phone_key", phone);

			// The third step is started for a result with request code 1000.
			startActivityForResult(mIntent, 1000);
		} else if (response != null) {
			ToastUtils.showToast(
					MainApplication.getInstance(),
					response.getCodeDetail());
		}
	}

	@Override
	public void onReceivedDataFailed(long statusCode) {
		showLeftIfHidden();
		
		// A transport failure shows no toast; only a log line with the status is written.
		Logger.log("ForgetPassSecondView", "statusCode = " + statusCode);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.forget_pass_second_layout;
	}

}
