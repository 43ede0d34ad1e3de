/*
 * Shared base activity for the forget-password screens. onCreate hides the window title, inflates
 * the layout a subclass returns from getLayoutId, sets up the title bar, then stores the
 * "username_key" extra in username for subclasses to send with their requests. The left title
 * button closes the screen with a slide-right animation. The right one opens the React "Login"
 * page through the app's navigator and then closes. When a child started with request code 1000
 * returns RESULT_OK, this screen sets RESULT_OK for its own caller and finishes, so a success
 * reported further down is passed back up.
 */
package com.baidu.huipai.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.baidu.commonlib.common.activity.BaseProgressActivity;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseForgetPassView extends BaseProgressActivity{

    /**
     * Null when the extra is absent; subclasses pass it to their presenters as is.
     */
    protected String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        setupTitleBar();

        // Runs after the layout is set. If finish is called here, onCreate still returns normally
        // and subclass setup after super.onCreate still runs.
        readUsername();
    }

    abstract protected int getLayoutId();

    private void readUsername() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            username = intent.getStringExtra("username_key");
        }
    }

    private void setupTitleBar() {
        resetTitleBar();

        setLeftIconRes(R.drawable.topbar_arrow_return_selector);
        setRightText(R.string.no);
        setTitleText(R.string.forget_password);
    }

    @Override
    public void onTitleBarLeftButtonClick(View v) {
        super.onTitleBarLeftButtonClick(v);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        finish();
    }

    @Override
    public void onTitleBarRightButtonClick(View v) {
        super.onTitleBarRightButtonClick(v);
        openLoginPage();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_out);
        finish();
    }

    /**
     * Builds {"page":"Login","params":{"barStyle":{"from":"light-content","to":"dark-content"}}}
     * and passes it as a string to the navigator. If a put throws, the trace is printed and
     * whatever was built so far is still sent.
     */
    public void openLoginPage() {
        JSONObject data = new JSONObject();
        JSONObject barStyle = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            barStyle.put("from", "light-content");
            barStyle.put("to", "dark-content");
            data.put("page", "Login");
            params.put("barStyle", barStyle);
            data.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MainApplication.getInstance().reactModule.navigator.startPage(data.toString());
    }

    protected void setTitleResource(int titleRes) {
        setTitleText(titleRes);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code ForgetPassThirdView uses to start the next step, so only that
        // child's success closes this screen.
        if(requestCode == 1000 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
