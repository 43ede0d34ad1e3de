/*
 * Answers the SDK's host callbacks with fixed values. The user always counts as logged in, with an
 * empty user id and session uid, a null UK and no location. Emotion text is returned without
 * spans, two keys are constants, and every navigation, login, draft and player callback returns
 * without acting. createPoxy builds a new UgcSdkProvider, whose initUgcSdkCallback in turn returns
 * a new instance of this class.
 */
package com.baidu.huipai.gartelin.creator.request;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

import com.baidu.ugc.api.IPoxy;
import com.baidu.ugc.api.UgcSdkCallback;
import com.baidu.ugc.api.login.IVLogLoginListener;

public class SdkCallbackAdapter implements UgcSdkCallback {

    /**
     * Each call returns a fresh provider with its own adapter instances; nothing is cached here.
     */
    public static IPoxy createPoxy() {
        return new UgcSdkProvider();
    }

    @Override
    public boolean isLogin() {
        // Reports logged in regardless of state, since login and logout in this class do nothing.
        return true;
    }

    @Override
    public String getLocationJson() {
        return null;
    }

    @Override
    public void getTop1DraftEntity(String rid) {

    }

    @Override
    public void updateVlogAlbumData(String existAlbumList) {

    }

    @Override
    public SpannableString parseEmotion(Context context, CharSequence emotionStr, TextView textView) {
        // Wraps the text without adding image spans, so emotion codes appear exactly as typed.
        return new SpannableString(emotionStr);
    }

    @Override
    public void getDraftEntityList(String rid) {

    }

    @Override
    public String getUserId() {
        // The ids come back as empty strings but getUserUK returns null, so callers must handle
        // both forms.
        return "";
    }

    @Override
    public String getSessionUid() {
        return "";
    }

    @Override
    public String getUserUK() {
        return null;
    }

    @Override
    public String getGoSettingKillProcessKey() {
        return "go_setting_kill_process";
    }

    @Override
    public String getApiBase() {
        // Ends with '?' so request parameters can be appended directly.
        return "https://media.example/creator/api?";
    }

    @Override
    public void saveHasShoot() {

    }

    @Override
    public void releaseMiniVideoPlayer() {

    }

    @Override
    public void schemeJump(String schemeUrl, Context context, Bundle bundle) {

    }

    @Override
    public void schemeJump(String url, Context context) {

    }

    @Override
    public void goThereByScheme(String url, Context context) {

    }

    @Override
    public void login(Context context) {

    }

    @Override
    public void login(Context context, IVLogLoginListener loginListener) {
    }

    @Override
    public void schemeJumpToHome(Context context, int position) {

    }

    @Override
    public void jumpToWebView(Context context, String title, String url) {

    }

    @Override
    public void toLogin(Context context, int fromType) {

    }

    @Override
    public void toLogin(Context context, int fromType, String trigger) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void showTemplateDialog() {

    }
}
