/*
 * Abstract base screen for the forgot-password flow: onCreate hides the window title, sets the
 * subclass layout, fills the title bar and reads the user name from the launching intent. The left
 * title button slides back and closes the screen. The right one opens the login page through the
 * React Native bridge, then closes. When a screen started with REQUEST_CODE_FORGET_PASSWORD
 * returns RESULT_OK, this screen also reports RESULT_OK and finishes, so one successful step
 * closes the whole chain.
 */
package com.baidu.huipai.forgetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.baidu.commonlib.common.activity.BaseActivity;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码控制器
 */
public abstract class ForgetPasswordBaseView extends BaseActivity {
    protected static final int REQUEST_CODE_FORGET_PASSWORD = 1000;
    public static final int SMSCODE_THREETIME_ERROR = 129;
    public static final int NO_PHONE = 125;
    protected String userName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewResID());
        // 设置标题栏状态
        setTitle();
        parseIntent();
    }
    
    protected abstract int getContentViewResID();
    
    private void parseIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        // Reads the extra "username_key"; it is null when the extra is absent, so subclasses must
        // allow a null userName.
        userName = intent.getStringExtra("username_key");
    }

    /**
     * 设置标题栏
     *
     */
    private void setTitle() {
        getTitleContext();
        setLeftButtonDrawable(R.drawable.topbar_arrow_return_selector);
        setRightButtonText(R.string.no);
        setTitleText(R.string.forget_password);
    }

    @Override
    public void onTitleBarLeftButtonClick(View v) {
        super.onTitleBarLeftButtonClick(v);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
        finish();
    }

    @Override
    public void onTitleBarRightButtonClick(View v) {
        super.onTitleBarRightButtonClick(v);
        goToLogin();
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_up_out);
        finish();
    }

    public void goToLogin() {
        // Builds
        // {"page":"Login","params":{"barStyle":{"from":"light-content","to":"dark-content"}}} and
        // hands it to the bridge as a string; a JSONException is only logged, and the partly
        // filled object is still sent.
        JSONObject jsonobject = new JSONObject();
        JSONObject barStyleobject = new JSONObject();
        JSONObject paramsobject = new JSONObject();
        try {
            barStyleobject.put("from","light-content");
            barStyleobject.put("to","dark-content");
            jsonobject.put("page","Login");
            paramsobject.put("barStyle",barStyleobject);
            jsonobject.put("params",paramsobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainApplication.get().reactNativeBridgePackage.recordBridgeModule.startPage(jsonobject.toString());
    }

    /**
     * 设置标题栏文字
     *
     */
    protected void setHeaderTxt(int rid) {
        setTitleText(rid);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves this screen open.
        if (requestCode == REQUEST_CODE_FORGET_PASSWORD && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
