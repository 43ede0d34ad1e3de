/*
 * Final step of password recovery: it reads the sessionId and reset token passed in the Intent and
 * takes a new password typed twice. When both entries match, it calls ChangePasswordPresenter with
 * the username, new password, token and sessionId. The activity is the presenter's callback: on
 * success it shows a toast, opens the login page, sets RESULT_OK and finishes, while other reply
 * codes show the server's detail text.
 */
package com.baidu.huipai.forgetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.ForgetPasswordBaseResponse;
import com.baidu.huipai.presenter.ChangePasswordPresenter;

/**
 * 忘记密码界面第四步
 * 
 */
public class ForgetPassFourthView extends BaseForgetPassView implements View.OnClickListener, DataCallback<ForgetPasswordBaseResponse> {

	/**
	 * Both fields are masked as passwords in setupTitleBar and share passwordInputWatcher.
	 */
	private EditTextWithDelBt newPasswordInput;
	private EditTextWithDelBt confirmPasswordInput;
	private Button submitButton;

	// sessionId
	private String sessionId;
	// 重设密码所需的token
	private String token;
	// 密码
	private String newPassword;

	// 重设密码
	private ChangePasswordPresenter resetPasswordLoader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupTitleBar();
        readUsername();
        overridePendingTransition(R.anim.slide_left_in, 0);
    }
    
    
    /**
     * The extras are read under exactly "session_id_key" and "token_key"; a missing extra leaves
     * its field null, and it is then sent as null.
     */
    private void readUsername() {
    	Intent mIntent = getIntent();
    	if (mIntent == null) {
    		finish();
    		return;
    	}
    	
    	sessionId = mIntent.getStringExtra("session_id_key");
    	
    	token = mIntent.getStringExtra("token_key");
    }
    
	/**
	 * Binds the two inputs and the submit button, masks both fields and attaches one watcher to
	 * both.
	 */
	private void setupTitleBar() {
		initTitleBar();
		
		newPasswordInput = (EditTextWithDelBt) findViewById(R.id.new_password);
		confirmPasswordInput = (EditTextWithDelBt) findViewById(R.id.new_password_2);
		
		newPasswordInput.editText.setHint(R.string.forget_password_new_pass_hint);
		confirmPasswordInput.editText.setHint(R.string.forget_password_new_pass2_hint);
		
		submitButton = (Button) findViewById(R.id.button1);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		
		newPasswordInput.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordInput.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	
		newPasswordInput.editText.addTextChangedListener(passwordInputWatcher);
		confirmPasswordInput.editText.addTextChangedListener(passwordInputWatcher);
	}
	
	private void initTitleBar() {
		resetTitleBar();
		
		setLeftIconRes(R.drawable.title_back);
		setRightText(R.string.no);
		
		setTitleResource(R.string.forget_password_fourth_title);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button1:
			// The entries are compared exactly as getInputText returns them; any difference shows
			// a toast and nothing is sent.
			if (newPasswordInput == null || confirmPasswordInput == null || 
					!newPasswordInput.getInputText().equals(confirmPasswordInput.getInputText())) {
				ToastUtils.showToast(DataManager.getInstance()
						.getContext(),
						getString(R.string.forget_password_pass_unsame_toast));
				
				return;
			}

            // Kept in a field because submitReset reads it from there.
            newPassword = newPasswordInput.getInputText();
			submitReset();
			break;
		}
	}
	
    
    private void submitReset() {
		showRightIfHidden();
		
		if (resetPasswordLoader == null) {
        	resetPasswordLoader = new ChangePasswordPresenter(this);
        }
		
		// The reply arrives in onReceivedData or onReceivedDataFailed of this activity.
		resetPasswordLoader.changePassword(username, newPassword, token, sessionId);
	}
    
    public void handleResetResponse(ForgetPasswordBaseResponse response) {
		showLeftIfHidden();
		
		if (response != null && response.getCode() == 0) {
			ToastUtils.showToast(DataManager.getInstance().getContext(),
					getString(R.string.forget_password_change_psw_succeed));
			
			openLoginPage();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_out);
			// RESULT_OK is set before finish so the screen that started this step receives the
			// success result.
			setResult(Activity.RESULT_OK);
			finish();
		} else if (response != null) {
			ToastUtils.showToast(MainApplication.getInstance(),
					response.getCodeDetail());

		}
	}

    private TextWatcher passwordInputWatcher = new TextWatcher() {
		@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Submit is enabled only while both trimmed inputs are non-empty; "abc" in one field
			// and "" in the other keeps it disabled.
			if (newPasswordInput != null && newPasswordInput.editText.getText().toString().trim().equals("")) {
				submitButton.setEnabled(false);
			} else if (confirmPasswordInput != null && confirmPasswordInput.editText.getText().toString().trim().equals("")) {
				submitButton.setEnabled(false);
			} else {
				submitButton.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	@Override
	public void onReceivedData(ForgetPasswordBaseResponse response) {
		handleResetResponse(response);
	}

	@Override
	public void onReceivedDataFailed(long statusCode) {
		showLeftIfHidden();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.forget_pass_fourth_layout;
	}

}
