/*
 * The first screen of SMS login takes an 11-digit phone number and asks SendSmsPresenter to send a
 * code, which reports back through the SmsView callbacks. On success it opens
 * VerificationSecondView for a result, passing the number and the isLogout flag. When that screen
 * returns, this one either finishes because login completed, or resumes a resend countdown using
 * the seconds handed back. Back or the title-bar back button opens the React Native Login page and
 * then finishes. The countdown field is shared by the text watcher and countdownTask, and while it
 * is non-zero the confirm button stays disabled.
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

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.activity.BaseProgressActivity;
import com.baidu.commonlib.common.bean.SendSmsResponse;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.huipai.presenter.SendSmsPresenter;
import com.baidu.huipai.view.SmsView;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationFirstView extends BaseProgressActivity implements View.OnClickListener, DataCallback, SmsView {

	private EditTextWithDelBt cellInput;
	private Button confirmButton;

	private Handler handler = new Handler();

	private Runnable countdownTask;
	/**
	 * Seconds left before another SMS can be requested. A value of 0 means idle, and the text
	 * watcher re-enables confirm only at 0.
	 */
	private int countdown = 0;

	private SendSmsPresenter presenter;

	@Override
	public void onReceivedData(Object obj) {
		// The cast assumes the callback always delivers a SendSmsResponse. Any other type throws
		// ClassCastException.
		SendSmsResponse response = (SendSmsResponse) obj;
		handleSmsResponse(response);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.stay);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent() == null) {
			ToastUtils.showToast(VerificationFirstView.this, "系统错误");
			finish();
		}
		setContentView(R.layout.verification_first);

		initTitleBar();

		presenter = new SendSmsPresenter(this, this, this);

		cellInput = (EditTextWithDelBt) findViewById(R.id.cellEt);
		cellInput.editText.setTextSize(20.0f);
		cellInput.editText.setHint(getString(R.string.put_in_cell_num));
		// Only the ten digits are accepted. getInputType returns a text class for one manufacturer
		// string and a number class otherwise, which changes the keyboard shown but not the
		// characters allowed.
		cellInput.editText.setKeyListener(new NumberKeyListener() {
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
		cellInput.editText.requestFocus();
		confirmButton = (Button) this.findViewById(R.id.bottom_confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(false);

		cellInput.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A blank or whitespace-only entry disables confirm. Typing during a countdown
				// shows the delete button but leaves confirm disabled.
				if (cellInput.editText.getText().toString().trim().equals("")) {
					cellInput.deleteButton.setVisibility(View.GONE);
					confirmButton.setEnabled(false);
				} else if (!cellInput.editText.getText().toString().trim().equals("")) {
					if (countdown == 0) {
						cellInput.deleteButton.setVisibility(View.VISIBLE);
						confirmButton.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Each run shows the remaining seconds, decrements the counter, and reposts itself after
		// 1000 ms while the counter is still at least 0. Starting from 3, the labels read 3, 2, 1,
		// 0. The counter then drops to -1, which resets it to 0 and restores and enables the
		// button.
		countdownTask = new Runnable() {

			@Override
			public void run() {
				String str = getString(R.string.get_verification_code);
				confirmButton.setText(str + "(" + countdown + "秒)");
				confirmButton.setEnabled(false);
				countdown--;
				if (countdown >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					countdown = 0;
					confirmButton.setText(R.string.get_verification_code);
					confirmButton.setEnabled(true);
					confirmButton.removeCallbacks(this);
				}
			}
		};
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
		// Opens the React Native Login page before closing, the same as the hardware back key.
		onSmsSessionExpired();
		finish();
	}

	@Override
	public void onReceivedDataFailed(long errNo) {
		// On failure the progress dialog is dismissed and nothing else happens.
		onSmsSendFinished();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_confirm:
			String inputStr = cellInput.editText.getText().toString().trim();

			if (isValidCellNum(inputStr)) {
				presenter.sendSms(inputStr);
			}
			break;
		default:
			break;
		}
	}

	public boolean isValidCellNum(String cellNum) {
		boolean isValid = false;
		// Only the length is checked. The key listener is what limits the input to digits.
		if (cellNum.length() == 11) {
			isValid = true;
		} else {
			ToastUtils.showToast(this, R.string.put_in_legal_cell_num_error);
		}
		return isValid;
	}

	@Override
	public void finish() {
		super.finish();

		// The exit animation is applied on every finish call, mirroring the entry animation set in
		// onCreate.
		overridePendingTransition(R.anim.stay, R.anim.slide_right_out);
	}

	@Override
	public void onSmsSendFinished() {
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
	public void onSmsSendStarted() {
		// progressDialog belongs to the base activity and is replaced on each send.
		progressDialog = showProgressDialog(VerificationFirstView.this, getString(R.string.verification_progress_dialog));
	}

	@Override
	public void onSmsSendSuccess() {

		// The number is read from the field at success time. If it was edited during the request,
		// the new text is what gets forwarded.
		String inputStr = cellInput.editText.getText().toString().trim();

		if (!isValidCellNum(inputStr)) {
			return;
		}
		Intent intent = getIntent();
		boolean isLogout = false;

		if (intent != null) {
			isLogout = intent.getBooleanExtra("isLogout", false);
		}

		Intent intent2 = new Intent(VerificationFirstView.this, VerificationSecondView.class);
		intent2.putExtra("cellNum", inputStr);
		intent2.putExtra("isLogout", isLogout);
		// Request code 0 is the one handled in onActivityResult.
		startActivityForResult(intent2, 0);
	}

	@Override
	public void onException(ApiException e) {
		super.onException(e);
		onSmsSendFinished();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					String status = data.getStringExtra("status");
					// A non-empty status means the second screen completed login, so this screen
					// closes as well.
					if (!TextUtils.isEmpty(status)) {
						finish();
						return;
					}
					// time holds the seconds left on the second screen. The countdown resumes only
					// for values from 1 to 59, for example 45 resumes at 45. A value of 0, 60 or a
					// missing extra leaves the button as it is.
					countdown = data.getIntExtra("time", 0);
					if (countdown > 0 && countdown < 60) {
						handler.post(countdownTask);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSmsSessionExpired() {
		// Opens the React Native login page
		JSONObject jsonObject = new JSONObject();
		JSONObject barStyle = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			barStyle.put("from", "light-content");
			barStyle.put("to", "dark-content");
			jsonObject.put("page", "Login");
			params.put("barStyle", barStyle);
			jsonObject.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends
		// {"page":"Login","params":{"barStyle":{"from":"light-content","to":"dark-content"}}} to
		// the navigator.
		MainApplication.getInstance().reactModule.navigator.startPage(jsonObject.toString());
	}

	@Override
	protected void onDestroy() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Pending ticks are removed so the runnable can't touch views after the activity is
		// destroyed.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed: it opens Login and then finishes. Other keys go to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			onSmsSessionExpired();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void handleSmsResponse(SendSmsResponse response) {
	}

}
