/*
 * First step of password recovery: the user enters an account name and the text shown in a
 * security-code image. On create the screen fills the name field and asks GetSecurityCodePresenter
 * for an image for the current username; the reply gives a sessionId, kept in a field, and a
 * Base64 image shown at double size. Pressing next sends the username, the typed code and that
 * sessionId to VerifySecurityCodePresenter. Success opens ForgetPassSecondView with the name and
 * sessionId, status 125 opens UnBindPhoneView, and other failures fetch a fresh image.
 */
package com.baidu.huipai.forgetpassword;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.commonlib.util.Base64Utils;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.huipai.bean.ForgetPasswordBaseResponse;
import com.baidu.huipai.bean.GetSecurityCodeResponse;
import com.baidu.huipai.presenter.GetSecurityCodePresenter;
import com.baidu.huipai.presenter.VerifySecurityCodePresenter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 忘记密码界面第一步
 * 
 */
public class ForgetPassFirstView extends BaseForgetPassView implements View.OnClickListener{

	// 用户名输入
	private EditTextWithDelBt userNameInput;
	// 安全码输入
	private EditTextWithDelBt securityCodeInput;
	// 安全码图片
	private ImageView securityCodeImage;
	// 下一步按钮
	private Button nextButton;

	// sessionId
	private String sessionId;

	// 获取安全码
	private GetSecurityCodePresenter securityCodeLoader;

	/**
	 * Resources come from the shared DataManager context and are read once, when the activity
	 * object is built.
	 */
	private Resources resources = DataManager.getInstance().getContext().getResources();

	private DataCallback<GetSecurityCodeResponse> securityCodeCallback = new DataCallback<GetSecurityCodeResponse>() {
		@Override
		public void onReceivedData(GetSecurityCodeResponse response) {
			handleSecurityCodeResponse(response);
		}

		@Override
		public void onReceivedDataFailed(long statusCode) {
			showLeftIfHidden();

			showSecurityCodeError(resources.getString(R.string.forget_password_security_code_error));
		}

		private void showSecurityCodeError(String errorMsg) {
			// Clearing sessionId means a verify sent after a failed load does not reuse the
			// session of an older image.
			sessionId = null;
			securityCodeImage.setImageDrawable(resources
					.getDrawable(R.drawable.security_code_default));

			ToastUtils.showToast(DataManager.getInstance().getContext(),
					errorMsg);
		}

		public void handleSecurityCodeResponse(GetSecurityCodeResponse response) {
			showLeftIfHidden();

			// Code 0 is success. A null response leaves the screen unchanged, and any other code
			// shows the server's detail text and drops the session.
			if (response != null && response.getCode() == 0) {
				sessionId = response.getSessionId();
				showSecurityCodeImage(response.getImage());
			} else if (response != null) {
				showSecurityCodeError(response.getCodeDetail());
			}
		}
	};
	
	// 校验安全验证码
	private VerifySecurityCodePresenter checkUserLoader;
	private DataCallback<ForgetPasswordBaseResponse> checkUserCallback = new DataCallback<ForgetPasswordBaseResponse>() {

		@Override
		public void onReceivedData(ForgetPasswordBaseResponse response) {
			handleCheckUserResponse(response);
		}

		@Override
		public void onReceivedDataFailed(long statusCode) {
			showLeftIfHidden();

			// Per the inline note, status 125 means the account has no bound phone; any other
			// failure requests a new image.
			if (statusCode == 125L) {//显示未绑定手机界面
				Intent mIntent = new Intent();
				mIntent.setClass(DataManager.getInstance().getContext(),
						UnBindPhoneView.class);
				startActivity(mIntent);
			} else {
				readUsername();//刷新安全验证码
			}
		}

		public void handleCheckUserResponse(ForgetPasswordBaseResponse response) {
			showLeftIfHidden();

			// The sessionId passed on is the one that came with the image the user just answered;
			// ForgetPassSecondView reads it back under "session_id_key".
			if (response != null && response.getCode() == 0) {
				Intent mIntent = new Intent();
				mIntent.setClass(DataManager.getInstance().getContext(),
						ForgetPassSecondView.class);
				// 用户名
				mIntent.putExtra("username_key",
						username);
				// sessionId
				mIntent.putExtra("session_id_key",
						sessionId);

				// The next step is started for a result with request code 1000.
				startActivityForResult(mIntent, 1000);
			} else if (response != null && response.getCode() == 125) {
				// A 125 code inside a received reply takes the same path as a failed request with
				// status 125, so it opens the unbound-phone screen.
				onReceivedDataFailed(125);
			} else if (response != null) {
				ToastUtils.showToast(
						MainApplication.getInstance(),
						response.getCodeDetail());

				readUsername();
			}
		}
	};
	
	private TextWatcher userInputWatcher = new TextWatcher() {
		@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
			// One watcher is attached to both inputs and rechecks both on every keystroke, so next
			// is enabled only while neither trimmed field is empty; a name of "  " keeps it
			// disabled.
			if (userNameInput != null && userNameInput.editText.getText().toString().trim().equals("")) {
				nextButton.setEnabled(false);
			} else if (securityCodeInput != null && securityCodeInput.editText.getText().toString().trim().equals("")) {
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
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		initViews();
		// The image is requested for username as it is at creation; initViews has just copied it
		// into the name field if it was non-empty.
		readUsername();
		overridePendingTransition(R.anim.slide_up_in, 0);
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();

		// Returning from a later step clears the typed code and shows the placeholder image; no
		// new image is requested here.
		if (securityCodeImage != null) {
			securityCodeImage.setImageDrawable(resources
					.getDrawable(R.drawable.security_code_default));
			securityCodeInput.editText.setText("");
		}
	}
    
    // 显示安全码图片
    @SuppressWarnings("deprecation")
	protected void showSecurityCodeImage(String imgString) {
        // A null image string leaves the current picture unchanged.
        if (imgString == null) {
            return;
        }

        ByteArrayInputStream inputStream = null;
        try {
            byte[] bytes = Base64Utils.decode(imgString);
            inputStream = new ByteArrayInputStream(bytes);
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);

            Matrix matrix = new Matrix();
            // Both axes are scaled by two, so a 60×20 decoded image is shown as 120×40. If
            // decoding yields no bitmap, the exception that follows is caught and the placeholder
            // is shown.
            matrix.postScale(2f, 2f); // 长和宽放大缩小的比例
            Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);

            securityCodeImage.setImageBitmap(resizeBmp);
        } catch (Exception e) {
            e.printStackTrace();

            securityCodeImage
                    .setImageDrawable(resources
                            .getDrawable(R.drawable.security_code_default));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void readUsername() {  	
    	if (securityCodeLoader == null) {
            securityCodeLoader = new GetSecurityCodePresenter(securityCodeCallback);
        }
    	
        // Each call asks for a new image; the reply arrives in securityCodeCallback, which
        // replaces sessionId.
        securityCodeLoader.requestSecurityCode(username);
    }

	/**
	 * Sends the typed code for checking with the current username and sessionId; the presenter is
	 * created on first use and then reused.
	 */
	private void setupTitleBar() {
		showRightIfHidden();
		
		if (checkUserLoader == null) {
            checkUserLoader = new VerifySecurityCodePresenter(checkUserCallback);
        }
		
		String securityCode = null;
		if (securityCodeInput != null) {
			// If the code field is absent, the code is sent as null.
			securityCode = securityCodeInput.getInputText();
		}

        checkUserLoader.verifySecurityCode(username, securityCode, sessionId);
	}
	
	private void initViews() { 
		initTitleBar();
		
		userNameInput = (EditTextWithDelBt) findViewById(R.id.userName);
		nextButton = (Button) findViewById(R.id.button1);
		// Next starts disabled until the watcher sees both fields filled.
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(this);
		
		// When a username is already set, the name field is filled with it and the cursor is
		// placed at its end.
		if (username != null && username.length() > 0) {
			userNameInput.setText(username);
			userNameInput.editText.setSelection(username.length());
        }
		
		securityCodeInput = (EditTextWithDelBt) findViewById(R.id.security_code);
		securityCodeImage = (ImageView) findViewById(R.id.security_img);
		securityCodeImage.setOnClickListener(this);
		
		userNameInput.editText.setHint(resources
				.getString(R.string.forget_password_pls_input_name));
		securityCodeInput.editText.setHint(resources
				.getString(R.string.forget_password_security_code_hint));
	
		userNameInput.editText.addTextChangedListener(userInputWatcher);
		securityCodeInput.editText.addTextChangedListener(userInputWatcher);
	}
	
	private void initTitleBar() {
		resetTitleBar();
		
		setLeftIconRes(R.drawable.title_back);
		setRightText(R.string.no);
		
		setTitleText(R.string.forget_password_first_title);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button1:
			// The name is read from the field on every click, so any edit made after the image was
			// fetched is what gets verified.
			username = userNameInput.getInputText();
			setupTitleBar();
			break;
		case R.id.security_img:
			// The image is tied to a username, so the field is re-read, the old typed code is
			// cleared and a new image is requested.
			username = userNameInput.getInputText();
			securityCodeInput.setText("");
			readUsername();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.forget_pass_first_layout;
	}

}
