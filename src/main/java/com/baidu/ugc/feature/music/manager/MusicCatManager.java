/*
 * Fetches the music category list from the server and hands it to a MusicCatListener. request()
 * marks any previous Request disabled, replaces it and sends it. loadMore() re-sends the current
 * Request only while it is enabled, and clearRequest() disables and drops it. Every path ends in
 * one onResponse call with a status constant, except a null response body or a null listener.
 * onDestroy() nulls the listener, so later callbacks are dropped. The mDisable flag gates only
 * loadMore(); the response callback does not read it.
 */
package com.baidu.ugc.feature.music.manager;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.MusicCatBean;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.NetUtils;

import common.network.NetworkCallback;
import common.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicCatManager {

    /**
     * Endpoint key handed to NetworkHelper.singleParamMap; this class adds no page number or other
     * fields to the request.
     */
    private static final String CAT_MUSIC_KEY = "vlog/musiccat";

    /**
     * Values passed as the second onResponse argument. NO_NET is reported for no connectivity, an
     * empty API base and a nonzero server status. NO_RESULT is reported for a transport failure or
     * an exception while parsing. SUCCESS comes only with a parsed list.
     */
    public static final int STATUS_NO_NET = 1;
    public static final int STATUS_NO_RESULT = 2;
    public static final int STATUS_SUCCESS = 3;

    private MusicCatListener mListener;

    /**
     * Latest request: replaced on each request() and set to null by clearRequest(), after which
     * loadMore() does nothing.
     */
    private Request mLastRequest;

    public MusicCatManager(MusicCatListener listener) {
        mListener = listener;
    }

    public void request() {
        // The old request is only flagged, not cancelled, and its callback still reaches the
        // listener because onload does not check mDisable.
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
        }
        mLastRequest = new Request();
        mLastRequest.request();
    }

    public void loadMore() {
        if (mLastRequest != null && !mLastRequest.mDisable) {
            mLastRequest.request();
        }
    }

    public void clearRequest() {
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
            mLastRequest = null;
        }
    }

    /**
     * Clearing the listener silences pending and future callbacks, but any in-flight network call
     * keeps running.
     */
    public void onDestroy() {
        mListener = null;
    }


    private class Request {

        /**
         * Written by the outer request() and clearRequest(); read only by loadMore().
         */
        private boolean mDisable;

        public Request() {
        }

        private void request() {

            if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
                if (mListener != null) {
                    mListener.onResponse(false, STATUS_NO_NET, null);
                }
                return;
            }
            // A missing SDK callback yields an empty host, which takes the same STATUS_NO_NET path
            // as a lost connection.
            final String host = UgcSdk.getInstance().getUgcSdkCallback() != null ? UgcSdk.getInstance()
                    .getUgcSdkCallback().getApiBase() : "";
            if (TextUtils.isEmpty(host)) {
                if (mListener != null) {
                    mListener.onResponse(false, STATUS_NO_NET, null);
                }
                return;
            }
            VlogHttpRequest.submitPost(
                    host, NetworkHelper.singleParamMap(CAT_MUSIC_KEY), new NetworkCallback() {
                        @Override
                        public void onload(JSONObject jsonObject) {
                            // A null body produces no onResponse call at all.
                            if (jsonObject != null) {
                                try {
                                    // A missing status defaults to -1, so only an explicit 0
                                    // counts as success.
                                    if (jsonObject.optInt("status", -1) == 0) {

                                        List<MusicCatBean> musicCatBeans = new ArrayList<>();
                                        JSONArray data = jsonObject.optJSONArray("data");
                                        // If "data" is absent, optJSONArray returns null and
                                        // data.length() throws, so the catch below reports
                                        // STATUS_NO_RESULT; a non-object entry throws at
                                        // object.optString in the same way.
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject object = data.optJSONObject(i);
                                            MusicCatBean musicBaseBean = new MusicCatBean();
                                            // optString returns "" for a missing key, so an entry
                                            // without an id still yields a bean, with an empty
                                            // catId.
                                            musicBaseBean.catId = object.optString("id");
                                            musicBaseBean.name = object.optString("name");
                                            musicBaseBean.cover = object.optString("cover");
                                            musicCatBeans.add(musicBaseBean);
                                        }
                                        if (mListener != null) {
                                            mListener.onResponse(true, STATUS_SUCCESS, musicCatBeans);
                                        }
                                    } else if (mListener != null) {
                                        mListener.onResponse(false, STATUS_NO_NET, null);
                                    }
                                } catch (Exception e) {
                                    if (mListener != null) {
                                        mListener.onResponse(false, STATUS_NO_RESULT, null);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            if (mListener != null) {
                                mListener.onResponse(false, STATUS_NO_RESULT, null);
                            }
                        }
                    });
        }
    }


    public interface MusicCatListener {
        /**
         * @param result   STATUS_NO_NET/STATUS_NO_RESULT/STATUS_SUCCESS
         */
        void onResponse(boolean resultOk, int result, List<MusicCatBean> list);
    }

}
