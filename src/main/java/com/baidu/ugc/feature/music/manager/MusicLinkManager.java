/*
 * Looks up the download link data of one music track by its tid and passes the first entry of the
 * server's data array to a MusicLinkListener. request(tid) disables the previous Request and sends
 * a new one. Responses from a disabled request, or arriving after onDestroy() cleared the
 * listener, are dropped. A missing network or API base returns silently with no callback, unlike
 * the category and search managers.
 */
package com.baidu.ugc.feature.music.manager;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.NetUtils;

import common.network.NetworkCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐链接查询
 */
public class MusicLinkManager {

    private static final String LINK_MUSIC_KEY = "vlog/musiclink";
    private MusicLinkListener mListener;

    private Request mLastRequest;

    public MusicLinkManager(MusicLinkListener listener) {
        mListener = listener;
    }

    /**
     * An empty tid is ignored without any callback.
     */
    public void request(String tid) {
        if (TextUtils.isEmpty(tid)) {
            return;
        }
        // Only the latest tid can reach the listener; earlier in-flight requests see mDisable and
        // stay silent.
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
        }
        mLastRequest = new Request(tid);
        mLastRequest.request();
    }

    public void clearRequest() {
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
            mLastRequest = null;
        }
    }

    public void onDestroy() {
        mListener = null;
    }


    private class Request {

        private String mTid;
        private boolean mDisable;

        public Request(String tid) {
            mTid = tid;
        }

        private void request() {
            if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
                return;
            }
            final String host = UgcSdk.getInstance().getUgcSdkCallback() != null ?
                    UgcSdk.getInstance().getUgcSdkCallback().getApiBase() : "";
            if (TextUtils.isEmpty(host)) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            // The link key maps to a single "tid=<id>" string built from the stored tid.
            map.put(LINK_MUSIC_KEY, "tid=" + mTid);
            VlogHttpRequest.submitPost(
                    host, map, new NetworkCallback() {
                        @Override
                        public void onload(JSONObject jsonObject) {
                            // A null body from a live request produces no callback.
                            if (mListener != null && !mDisable && jsonObject != null) {
                                if (jsonObject != null) {
                                    JSONArray data = jsonObject.optJSONArray("data");
                                    // Status 0 with an empty or missing data array falls through
                                    // to the failure call below; a nonzero or absent status
                                    // (defaulting to -1) reports failure at once.
                                    if (jsonObject.optInt("status", -1) == 0) {
                                        if (data != null && data.length() > 0) {
                                            // Only the first element is passed on; startDownload
                                            // reads path, size, sk and rate from it.
                                            mListener.onResponse(true, mTid, data.optJSONObject(0));
                                            return;
                                        }
                                    } else {
                                        mListener.onResponse(false, mTid, null);
                                        return;
                                    }
                                }
                                mListener.onResponse(false, mTid, null);
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            if (mListener != null && !mDisable) {
                                mListener.onResponse(false, mTid, null);
                            }
                        }
                    });
        }
    }

    public interface MusicLinkListener {
        void onResponse(boolean resultOk, String tid, JSONObject jsonObject);
    }

}
