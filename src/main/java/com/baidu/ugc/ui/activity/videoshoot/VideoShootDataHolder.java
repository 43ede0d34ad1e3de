/*
 * Copies the screen's launch parameters out of the owning activity's Intent into public fields
 * once, at construction, so the rest of the shoot page can read them as plain values. The values
 * "from" and "shoot_type" come straight from the Intent, and every other value comes from the
 * Bundle stored under "data_key", so that Bundle must be present when the holder is built.
 */
package com.baidu.ugc.ui.activity.videoshoot;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.ugc.ui.activity.BaseActivity;

/**
 * Description: 承载那些从外面传进来的变量
 */
public class VideoShootDataHolder {
    private BaseActivity mActivity;
    public String mPagePreTab = "";
    public String mPageTab = "";
    public String mPageTag = "";
    public String mPagefrom = "";
    /**
     * init overwrites this default and mPagefrom, mPagePreTab and mVoiceType; a missing string
     * extra leaves null here, while mPageTab and mPageTag keep their empty defaults.
     */
    public String mShootType = "none";
    public int mVoiceType = -1;

    public String mSource;//从哪儿来
    public String mCallBack;//回调
    public String mDownloadPath;//录制模板下载地址
    public String mDownloadZipMD5;//zip文件md5
    public String mTopicId;//话题id
    public String mTopicName;//话题名字
    public String mMusicName;//音乐名字
    public String mMusicId;//音乐id
    /**
     * init does not fill this field, so it stays null until something assigns it.
     */
    public String mMusicPath;//音乐路径
    public String mModelId;//模板id
    public long mExchangeTime;//毫秒
    public String mBackScheme;//返回源端页面的scheme

    public VideoShootDataHolder(BaseActivity mActivity) {
        this.mActivity = mActivity;
        init();
    }

    private void init() {
        Intent intent = mActivity.getIntent();
        Bundle data = intent.getBundleExtra("data_key");
        mPagefrom = intent.getStringExtra("from");
        mShootType = intent.getStringExtra("shoot_type");
        // getString gives null for a missing key, while getInt below gives 0, so a Bundle without
        // "mute" or "exchange_time" yields mVoiceType -1 and mExchangeTime 0.
        mPagePreTab = data.getString("pretab");
        mSource = data.getString("source");
        mCallBack = data.getString("callback");
        mDownloadPath = data.getString("dowload_path");
        mDownloadZipMD5 = data.getString("dowload_zip_md5");
        mTopicId = data.getString("topic_id");
        mTopicName = data.getString("topic_name");
        mMusicName = data.getString("music_name");
        mMusicId = data.getString("music_id");
        mModelId = data.getString("model_id");
        int mute = data.getInt("mute");
        // mute: 0 -> -1, 1 -> 2, 其他 -> 1
        mVoiceType = mute == 0 ? -1 : (mute == 1 ? 2 : 1);
        // exchange_time arrives as whole seconds and becomes milliseconds, for example 15 becomes
        // 15000.
        mExchangeTime = data.getInt("exchange_time") * 1000;
        mBackScheme = data.getString("back_scheme");
    }
}
