package com.baidu.ugc.feature.music.net;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.provided.VlogHttpRequest;

import common.network.NetworkCallback;

import java.util.HashMap;

/**
 * Collects or uncollects a music track: posts the tid with its current collect status, like the
 * other music requests of feature.music.manager.
 */
public class MusicCollectRequester {

    private static final String MUSIC_COLLECT = "vlog/musiccollect";

    public void request(String musicTid, String collectStatus) {
        String host = UgcSdk.getInstance().getUgcSdkCallback() != null ?
                UgcSdk.getInstance().getUgcSdkCallback().getApiBase() : "";
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(musicTid)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(MUSIC_COLLECT, "tid=" + musicTid + "&collect_status=" + collectStatus);
        VlogHttpRequest.submitPost(host, map, (NetworkCallback) null);
    }
}
