/*
 * Reports the use of a music track to the server as a fire-and-forget POST with no callback. The
 * report carries the track's tid, the current time in milliseconds and whether the tid matches the
 * previously reported one.
 */
package com.baidu.ugc.feature.music.manager;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.NetUtils;

import common.network.NetworkCallback;

import java.util.HashMap;

public class MusicPostBackManager {

    private static final String MUSIC_POST_BACK = "vlog/musicupload";
    /**
     * Static, so the repeat comparison spans all callers in the process; it is updated only after
     * a report is actually sent.
     */
    private static String mLastMusicTid;

    public static void doMusicPostBack(String musicTid) {
        if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
            return;
        }
        String host = UgcSdk.getInstance().getUgcSdkCallback() != null ?
                UgcSdk.getInstance().getUgcSdkCallback().getApiBase() : "";
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (TextUtils.isEmpty(musicTid)) {
            return;
        }
        // The tid "a" sent twice in a row gives isRepeat=1 on the second report; an intervening
        // "b" makes the next "a" report 0. Calls that exit early on network, host or empty tid do
        // not change the last tid.
        boolean isRepeat = TextUtils.equals(mLastMusicTid, musicTid);
        long timeNow = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("tid=").append(musicTid).append("&time=").append(timeNow)
                .append("&isRepeat=").append(isRepeat ? 1 : 0);
        HashMap<String, String> map = new HashMap<>();
        map.put(MUSIC_POST_BACK, builder.toString());
        VlogHttpRequest.submitPost(host, map, (NetworkCallback) null);
        mLastMusicTid = musicTid;
    }

}
