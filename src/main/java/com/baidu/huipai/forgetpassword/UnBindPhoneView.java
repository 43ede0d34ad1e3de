/*
 * Screen of the forget-password flow whose title bar has both buttons disabled, so the user can
 * leave only through its own views. The confirm button opens the login page and closes the screen.
 * The phone-number text opens the dialer with a number taken from a string resource, with dashes
 * removed. Permission results are forwarded to PermissionHelper. openLoginPage is overridden with
 * the same JSON payload and navigator call as the base version.
 */
package com.baidu.huipai.forgetpassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.commonlib.util.PermissionHelper;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindPhoneView extends BaseForgetPassView implements View.OnClickListener{

    private Button confirmBtn;
    private TextView telTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUnbindViews();
        // Slides in from below, unlike ForgetPassThirdView, which slides in from the left.
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_pass_unbind_phone_layout;
    }

    private void initUnbindViews(){
        initUnbindTitleBar();

        confirmBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        telTxt = findViewById(R.id.tel_txt);
        telTxt.setOnClickListener(this);
    }

    private void initUnbindTitleBar(){

        resetTitleBar();

        // With both sides disabled, the base class's back and login title-bar actions cannot be
        // reached from this screen.
        setLeftEnabled(false);
        setRightEnabled(false);
        setTitleResource(R.string.forget_password_unbind_phone_title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives every permission result delivered to this activity, whatever
        // the request code.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void openLoginPage(){
        JSONObject data = new JSONObject();
        JSONObject barStyle = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            barStyle.put("from","light-content");
            barStyle.put("to","dark-content");
            data.put("page","Login");
            params.put("barStyle",barStyle);
            data.put("params",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MainApplication.getInstance().reactModule.navigator.startPage(data.toString());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.confirm_btn) {
            openLoginPage();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_out);
            finish();
        } else if (i == R.id.tel_txt) {
            Intent intent = new Intent();
            String telNum = getString(R.string.forget_password_unbind_phone_toast_phonenumber);
            if (telNum != null) {
                // Dashes are removed before building the tel: URI, so "400-800-8888" is dialled as
                // "4008008888".
                telNum = telNum.replace("-", "");
            }
            Uri data = Uri.parse("tel:" + telNum);
            // ACTION_DIAL only fills in the number in the dialer and does not place the call, so
            // no call permission is needed.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(data);
            // startActivity throws ActivityNotFoundException when no app handles ACTION_DIAL. Any
            // exception is printed, and the screen stays open.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
