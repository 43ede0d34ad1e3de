/*
 * The second screen of SMS login takes the phone number from its intent and verifies a 6-digit
 * code through LoginSmsPresenter. It runs a 60-second resend countdown that starts as soon as the
 * screen is created. Leaving by back returns RESULT_OK with the remaining seconds in "time", so
 * the first screen can resume its own countdown. A successful login returns "status" set to "ok",
 * which makes the first screen finish too. The LoginView callbacks show and hide progress and
 * report the login outcome.
 */
package com.baidu.huipai.verification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.commonlib.common.activity.BaseProgressActivity;
import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.commonlib.util.UserAccount;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.huipai.presenter.LoginSmsPresenter;
import com.baidu.huipai.view.LoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationSecondView extends BaseProgressActivity implements View.OnClickListener, LoginView {

	private Handler handler = new Handler();
	/**
	 * Starts at 60 and is reset to 60 when a countdown completes. This value is handed back to the
	 * first screen.
	 */
	private int countdown = 60;

	private Button resendButton;

	private EditTextWithDelBt identifyCodeEt;
	private Button confirmButton;

	/**
	 * Filled only when the number has at least 11 characters, and it also gates the resend button.
	 * For example, 12345678901 becomes 123****8901.
	 */
	private String maskedCellNum = "";
	private String cellNum = "";
	private Runnable countdownTask;

	private LoginSmsPresenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.stay);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verification_second);
		initTitleBar();
		presenter = new LoginSmsPresenter(this, this);
		if (getIntent() == null) {
			ToastUtils.showToast(VerificationSecondView.this, "系统错误");
			finish();
		}
		// getStringExtra may return null, which TextUtils.isEmpty handles before length is read.
		cellNum = getIntent().getStringExtra("cellNum");

		if (!TextUtils.isEmpty(cellNum) && cellNum.length() >= 11) {
			// Keeps characters 0 to 2 and 7 to 10. Anything past the eleventh character is
			// dropped.
			maskedCellNum = cellNum.substring(0, 3) + "****" + cellNum.substring(7, 11);
		}
		resendButton = (Button) findViewById(R.id.resend);
		resendButton.setOnClickListener(this);
		identifyCodeEt = (EditTextWithDelBt) findViewById(R.id.identify_code);
		identifyCodeEt.editText.setHint(R.string.message_security_code);
		identifyCodeEt.editText.setTextSize(20.0f);
		identifyCodeEt.editText.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
				return numberChars;
			}

			@Override
			public int getInputType() {
				if (Build.MANUFACTURER != null) {
					if (Build.MANUFACTURER.equals("samsung")) {
						return InputType.TYPE_CLASS_TEXT;
					}
				}
				return InputType.TYPE_CLASS_NUMBER;
			}
		});
		identifyCodeEt.editText.requestFocus();
		confirmButton = (Button) this.findViewById(R.id.bottom_confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(false);

		identifyCodeEt.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the first screen, confirm here depends only on whether the field is
				// empty, not on the countdown.
				if (identifyCodeEt.editText.getText().toString().trim().equals("")) {
					identifyCodeEt.deleteButton.setVisibility(View.GONE);
					confirmButton.setEnabled(false);
				} else {
					identifyCodeEt.deleteButton.setVisibility(View.VISIBLE);
					confirmButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Each run shows the current value, decrements it, and reposts every 1000 ms. From 60 the
		// labels run 60 down to 0, after which the counter is reset to 60 and the resend label is
		// shown enabled.
		countdownTask = new Runnable() {

			@Override
			public void run() {
				String str = getString(R.string.resend);
				resendButton.setText(str + "(" + countdown + "s)");
				resendButton.setEnabled(false);
				countdown--;
				if (countdown >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					countdown = 60;
					resendButton.setText(getString(R.string.advice_feedback_resend));
					resendButton.setEnabled(true);
					handler.removeCallbacks(this);
				}
			}
		};
		// Starts at once, since reaching this screen means an SMS has just been sent.
		handler.post(countdownTask);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void initTitleBar() {
		showTitleBar();
		setTitle(getString(R.string.verification_title));
		setLeftButtonIcon(R.drawable.topbar_arrow_return_selector);
	}

	@Override
	public void onTitleBarLeftButtonClick(View v) {
		Intent intent = new Intent();
		// The counter has already been decremented past the shown value. When the label reads 45,
		// countdown holds 44, and 44 is returned.
		intent.putExtra("time", countdown);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_confirm: {
			String inputStr = identifyCodeEt.editText.getText().toString().trim();
			if (isValidCode(inputStr)) {
				presenter.verifySms(inputStr);
			}
			break;
		}
		case R.id.resend:
			// Resend goes ahead only if a masked number was built. It sends the SMS and restarts
			// the countdown, which disables the button again.
			if (!maskedCellNum.equals("")) {
				presenter.sendSms(cellNum);
				handler.post(countdownTask);
			} else {
				ToastUtils.showToast(VerificationSecondView.this, "系统错误");
			}
			break;
		default:
			break;
		}
	}

	public boolean isValidCode(String code) {
		boolean isValid = false;
		// Only a length of exactly 6 is accepted. The digits-only rule comes from the key
		// listener.
		if (code.length() == 6) {
			isValid = true;
		} else {
			ToastUtils.showToast(this, getString(R.string.verification_code_error));
		}
		return isValid;
	}

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(R.anim.stay, R.anim.slide_right_out);
	}

	@Override
	public void hideProgress() {
		// Dismissal is skipped while finishing, and any exception it throws is only printed.
		if (!isFinishing()) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showProgress() {
		progressDialog = showProgressDialog(this, getString(R.string.verification_progress_dialog));
	}

	@Override
	public void onLoginSuccess() {
		getIntent().getBooleanExtra("isLogout", false);
		Intent intent2 = new Intent();
		intent2.putExtra("status", "ok");
		// The result is set before finishing, so the first screen sees status "ok" and closes too.
		setResult(RESULT_OK, intent2);
		// If no user name is stored, the screen just finishes. Otherwise onLoginFailed is called
		// to open the React Native Home page before finishing.
		if (TextUtils.isEmpty(UserAccount.getUserName2(VerificationSecondView.this))) {
			finish();
			return;
		} else {
			onLoginFailed();
			finish();
		}
	}

	@Override
	public void onLoginFailed() {
		// Opens the React Native home page
		JSONObject jsonObject = new JSONObject();
		JSONObject barStyle = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			barStyle.put("from", "light-content");
			barStyle.put("to", "dark-content");
			jsonObject.put("page", "Home");
			params.put("barStyle", barStyle);
			jsonObject.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends the same JSON shape as the first screen's Login request, with page set to "Home".
		MainApplication.getInstance().reactModule.navigator.startPage(jsonObject.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Hardware back returns the remaining seconds the same way as the title-bar back
			// button.
			Intent intent = new Intent();
			intent.putExtra("time", countdown);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Pending ticks are removed so the runnable can't update the resend button after the
		// activity is destroyed.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
