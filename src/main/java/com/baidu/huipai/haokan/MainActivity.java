/*
 * Entry screen that initializes the SDK on creation and, if that succeeds, opens the video
 * shooting screen with launch parameters. initVlog builds a JSON string. enterVlog parses it back
 * and copies a fixed set of keys from its "jsonParam" object into a Bundle. If SDK init fails,
 * nothing is launched and this screen sets no layout of its own.
 */
package com.baidu.huipai.haokan;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.baidu.huipai.gartelin.sdk.SdkInitializer;
import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    private View mBtnInit;
    private View mBtnEdit;
    private View mBtnShoot;
    private boolean isInitSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initViews();
        initListeners();
    }

    private void initListeners() {
        initVlog();
    }

    private void initVlog() {
        // The result is kept in isInitSuccess; false skips the launch entirely.
        isInitSuccess = SdkInitializer.getInstance().init();

        if (isInitSuccess) {
            String from = "editor";
            String params = "{\"pretab\":\"vlog_index\"}";
            // Yields {"from":"editor","jsonParam":{"pretab":"vlog_index"}}.
            params = "{\"from\":\""+from+"\",\"jsonParam\":"+params +"}";
            enterVlog(params);
        }
    }

    private void enterVlog(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String from = json.optString("from");
            JSONObject jsonParam = json.optJSONObject("jsonParam");

            Bundle bundle = new Bundle();
            // optString gives "" for a missing key, so with the string built in initVlog every
            // extra is "" except "pretab", which is "vlog_index".
            if (jsonParam != null) {
                String modelId = jsonParam.optString("model_id");
                bundle.putString("model_id", modelId);

                String dowloadPath = jsonParam.optString("dowload_path");
                bundle.putString("dowload_path", dowloadPath);

                String md5 = jsonParam.optString("dowload_zip_md5");
                bundle.putString("dowload_zip_md5", md5);

                String topicId = jsonParam.optString("topic_id");
                bundle.putString("topic_id", topicId);

                String topicName = jsonParam.optString("topic_name");
                bundle.putString("topic_name", topicName);

                String source = jsonParam.optString("source");
                bundle.putString("source", source);

                String preTab = jsonParam.optString("pretab");
                bundle.putString("pretab", preTab);

                String backScheme = jsonParam.optString("back_scheme");
                bundle.putString("back_scheme", backScheme);
            }

            // The launch also runs when jsonParam is absent, with an empty Bundle; "none" is
            // passed through unchanged.
            VideoShootingActivity.launchActivity(MainActivity.this, from, "none", bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
    }
}
