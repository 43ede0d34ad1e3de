/*
 * Declares what the host app must supply to the video SDK: login state and login flows, user and
 * session ids, scheme and web navigation, draft and album refreshes, emotion text parsing, the
 * template dialog and location. Its constants are the login-source flags, result codes and jump
 * types that callers pass through these methods.
 */
package com.baidu.ugc.api;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

import com.baidu.ugc.api.login.IVLogLoginListener;

public interface UgcSdkCallback {
    String GUIDE_ACTION_DRAFT_BOX_LOGIN = "guide_action_draft_box_login";

    String URL_GET_FACE = "face"; //留闲
    String URL_GET_FILTER = "filter";//留闲

    //草稿箱登录登录链路
    String DRAFT_BOX_LOGIN = "draft_box_login";
    // 收藏音乐登录登录链路
    String MUSIC_COLLECTION_LOGIN = "collection_music_login";
    // 收藏音乐tab登录登录链路
    String MUSIC_COLLECTION_TAB_LOGIN = "collection_music_tab_login";

    int REPORT_TYPE_LOGIN_FROM_DRAFT = 1; //草稿箱登录汇报

    /**
     * The three result codes are distinct values, so a login outcome maps to exactly one of
     * failure, success or cancel.
     */
    int RESULT_CODE_FAIL = -1; //失败
    int RESULT_CODE_SUCC = 0;  //成功
    int RESULT_CODE_CANCEL = 1; //登陆取消

    // schemeJumpToHome 的跳转类型
    int JUMP_PUBLISH_SUCCESS = 0;
    /**
     * These values are the jumpType argument of schemeJumpToHome, as its javadoc lists them.
     */
    int JUMP_DRAFT_SAVE = 1;
    int JUMP_FOLLOW = 2;

    /**
     * 登陆页
     *
     * @param from 区分初始化页跳转登陆还是我的页跳转登陆
     */
    void toLogin(Context context, int from);

    void releaseMiniVideoPlayer();

    /**
     * 最新拍摄的，非手机相册视频
     */
    void saveHasShoot();

    void login(Context context);

    void logout();

    boolean isLogin();

    void jumpToWebView(Context context, String url, String title);

    /**
     * @param from from 区分初始化页跳转登陆还是从初始化页的草稿箱快速进入的登陆
     * @param loginFlag 区分登录来源
     */
    void toLogin(Context context, int from, String loginFlag);


    /**
     * 更新相册数据
     */
    void updateVlogAlbumData(String uid);

    /**
     * 获取视频草稿列表(封装草稿箱数据 及排序在业务侧做)
     */
    void getDraftEntityList(String uid);

    /**
     * 获取草稿箱最新数据
     */
    void getTop1DraftEntity(String uid);

    /**
     * Three separate user identifiers are exposed: the UK, the logged-in user id and the session
     * uid, so callers must pick the one their request expects.
     */
    String getUserUK();

    /**
     * 获取登录用户id
     */
    String getUserId();

    /**
     * 获取当前session带有的uid
     */
    String getSessionUid();

    void login(Context mContext, IVLogLoginListener loginListener);

    /**
     * 获取接口地址
     */
    String getApiBase();

    /**
     * 获取存储key值 跳转登录时 杀掉当前进程
     */
    String getGoSettingKillProcessKey();
    /**
     * 表情解析
     */
    SpannableString parseEmotion(Context mContext, CharSequence fileTextStr, TextView textView);

    /**
     * schemeJump has a second overload that also carries a Bundle of preset actions; this one
     * carries only the scheme and context.
     */
    void schemeJump(String scheme, Context context);

    void goThereByScheme(String scheme, Context context);


    /**
     * 跳转主页（或home显示的混排页面）
     * @param jumpType 0 跳转至拍摄发布成功页 1 跳转草稿箱 2 跳转关注tab
     */
    void schemeJumpToHome(Context context, int jumpType);


    /**
     * 跳转home(或混排页)采集页并执行预置操作
     * @param infoBundle 预置操作，如拍照片、弹出模板选择等
     **/
    void schemeJump(String scheme, Context context, Bundle infoBundle);

    void showTemplateDialog();

    String getLocationJson();
}
