/*
 * SMS-code step of the forget-password flow. The screen shows the masked phone number, runs a
 * 60-second countdown that keeps resend disabled, and enables next only while the input is
 * non-blank. Next sends username, the entered code and the session id to VerifySmsCodePresenter,
 * which answers through this activity's DataCallback methods. On success the returned token goes
 * to ForgetPassFourthView, started for result 1000. Resend restarts the countdown and asks
 * GetSmsCodePresenter for a new code through a separate callback. Error code 129 sends the user to
 * the login page, and every finish cancels the timer.
 */
package com.baidu.huipai.forgetpassword;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.util.ToastUtils;
import com.baidu.commonlib.common.callback.DataCallback;
import com.baidu.commonlib.common.widget.EditTextWithDelBt;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;
import com.baidu.huipai.presenter.GetSmsCodePresenter;
import com.baidu.huipai.presenter.VerifySmsCodePresenter;
import com.baidu.huipai.bean.ForgetPasswordBaseResponse;
import com.baidu.huipai.bean.VerifySMSCodeResponse;

public class ForgetPassThirdView extends BaseForgetPassView implements
        View.OnClickListener, DataCallback<VerifySMSCodeResponse> {

    private EditTextWithDelBt smsCodeInput;
    private TextView phoneTxt;
    private Button resendButton;
    private Button nextButton;

    /**
     * sessionId and phone come from the launch extras. smsCode is read when next is clicked, and
     * token is filled from a successful verify response.
     */
    private String sessionId;
    private String phone;
    private String smsCode;
    private String token;
    private VerifySmsCodePresenter verifyRequest;
    private GetSmsCodePresenter sendSmsRequest;
    /**
     * Counts down 60000 ms in 1000 ms ticks. Resources are looked up once when this field is
     * initialised, using DataManager's context rather than the activity's.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        Resources resources = DataManager.getInstance().getContext().getResources();

        @Override
        public void onTick(long millisUntilFinished) {
            if (resendButton != null) {
                // Whole seconds left, truncated: 59400 ms shows "(59s)". The null check covers
                // ticks arriving before initSmsViews has assigned the button.
                resendButton.setText(resources.getString(R.string.resend) + "(" + millisUntilFinished / 1000 + "s)");
            }
        }

        @Override
        public void onFinish() {
            resendButton.setText("获取验证码");
            // Only the end of a countdown re-enables resend.
            resendButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the layout and username are already in place when the
        // extras are read.
        readIntentExtras();
        initSmsViews();
        overridePendingTransition(R.anim.slide_left_in, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_pass_third_layout;
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            sessionId = intent.getStringExtra("session_id_key");
            phone = intent.getStringExtra("phone_key");
        }
    }

    /**
     * Masks only 11-character strings, keeping the first 3 and last 4 characters: "12345678901"
     * becomes "123****8901". Any other length, and null, is returned unchanged.
     */
    private String maskPhone(String s) {
        if (s != null && s.length() == 11) {
            return s.substring(0, 3) + "****" + s.substring(7);
        }
        return s;
    }

    private void initSmsViews() {
        initSmsTitleBar();

        phoneTxt = findViewById(R.id.phone_txt);
        smsCodeInput = findViewById(R.id.userSMS);
        smsCodeInput.editText.setHint(R.string.forget_password_sms_code_hint);
        smsCodeInput.editText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Whitespace-only input counts as empty, so the next button stays disabled
                        // until a visible character is typed.
                        if (s.toString().trim().equals("")) {
                            nextButton.setEnabled(false);
                        } else {
                            nextButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
        resendButton = findViewById(R.id.resend);
        resendButton.setOnClickListener(this);
        nextButton = findViewById(R.id.button1);
        // Starts disabled because the input is empty. The watcher above is what later turns it on.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        phoneTxt.setText(getString(R.string.forget_password_sms_code_title_txt) + maskPhone(phone));

        // Resend is locked and the countdown starts as soon as the screen opens; onFinish unlocks
        // it 60 seconds later.
        resendButton.setEnabled(false);
        countDownTimer.start();
    }

    private void initSmsTitleBar() {
        resetTitleBar();
        setLeftIconRes(R.drawable.title_back);
        setRightText(R.string.no);
        setTitleResource(R.string.forget_password_third_title);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.button1) {
            smsCode = smsCodeInput.getInputText();
            verifySmsCode();
        } else if (i == R.id.resend) {
            // Resend can only be clicked while the button is enabled, which is after a countdown
            // has finished, so start here begins a fresh 60-second cycle.
            if (countDownTimer != null) {
                resendButton.setEnabled(false);
                countDownTimer.start();
            }
            sendSmsCode();
        }
    }

    private void verifySmsCode() {
        // Each request calls showRightIfHidden, and every response path, success or failure, calls
        // showLeftIfHidden.
        showRightIfHidden();
        // The presenter is created on first use and reused for later attempts. It reports to this
        // activity's onReceivedData and onReceivedDataFailed.
        if (verifyRequest == null) {
            verifyRequest = new VerifySmsCodePresenter(this);
        }
        verifyRequest.verifySmsCode(username, smsCode, sessionId);
    }

    private void sendSmsCode() {
        showRightIfHidden();
        if (sendSmsRequest == null) {
            // Uses sendSmsCallback instead of this, so resend results never reach the verify
            // handlers or trigger navigation.
            sendSmsRequest = new GetSmsCodePresenter(sendSmsCallback);
        }
        sendSmsRequest.requestSmsCode(username, phone, sessionId);
    }

    @Override
    public void onReceivedData(VerifySMSCodeResponse verifySMSCodeResponse) {
        handleVerifyResponse(verifySMSCodeResponse);
    }

    public void handleVerifyResponse(VerifySMSCodeResponse responseData){
        showLeftIfHidden();
        // Code 0 means success; 129 goes to the failure branch. Any other code shows codeDetail as a
        // toast. A null response only calls showLeftIfHidden.
        if(responseData != null && responseData.getCode() == 0){
            token = responseData.getToken();
            Intent intent = new Intent();
            intent.setClass(DataManager.getInstance().getContext(), ForgetPassFourthView.class);
            intent.putExtra("username_key", username);
            intent.putExtra("session_id_key", sessionId);
            intent.putExtra("token_key", token);
            // Request code 1000 matches the check in the base onActivityResult, so RESULT_OK from
            // the fourth step closes this screen too.
            startActivityForResult(intent,1000);
        } else if(responseData != null && responseData.getCode() == 129){
            onReceivedDataFailed(129);
        } else if(responseData != null){
            ToastUtils.showToast(MainApplication.getInstance(), responseData.getCodeDetail());
        }
    }

    @Override
    public void onReceivedDataFailed(long errorCode) {
        showLeftIfHidden();
        // Only 129 leads to the login page. Any other failure code just restores the title bar and
        // leaves the user on this screen.
        if(129 ==  errorCode){
            openLoginPage();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_out);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Send-code results only restore the title bar. Success and failure are handled the same way,
     * and no message is shown.
     */
    private DataCallback<ForgetPasswordBaseResponse> sendSmsCallback = new DataCallback<ForgetPasswordBaseResponse>() {
        @Override
        public void onReceivedData(ForgetPasswordBaseResponse data) {
            handleSendResponse(data);
        }

        @Override
        public void onReceivedDataFailed(long errorCode) {
            showLeftIfHidden();
        }

        public void handleSendResponse(ForgetPasswordBaseResponse responseData){
            showLeftIfHidden();
        }
    };
}
