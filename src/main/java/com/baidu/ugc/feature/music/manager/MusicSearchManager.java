/*
 * Pages through a category's music list from the server and hands each page to a
 * MusicSearchListener. request() replaces the current Request, which starts at page 1. loadMore()
 * re-sends that Request, and each non-empty page advances its page number. isLoading() and
 * isCanLoadMore() expose the Request's flags. onResponse gets code 1 for no network, 2 for any
 * failure or missing data and 3 for success; disabled requests and a listener cleared by
 * onDestroy() drop callbacks, though mIsLoading is still reset.
 */
package com.baidu.ugc.feature.music.manager;

import android.text.TextUtils;

import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.feature.music.bean.MusicCategoryBean;
import com.baidu.ugc.provided.VlogHttpRequest;
import com.baidu.ugc.utils.NetUtils;

import common.network.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicSearchManager {

    private static final String SEARCH_MUSIC_KEY = "vlog/musicsearch";

    /**
     * Category from the last parsed page, -1 before any; it is written even when that page's list
     * is empty.
     */
    public int mCategory = -1;
    private MusicSearchListener mListener;
    private Request mLastRequest;
    private String mCatID;

    public MusicSearchManager(MusicSearchListener listener) {
        mListener = listener;
    }

    /**
     * searchName is stored and echoed back to the listener but not sent; only catId and the page
     * number go to the server. With both empty, code 2 is reported at once and no request is made.
     */
    public void request(String catId, String searchName) {
        if (TextUtils.isEmpty(catId) && TextUtils.isEmpty(searchName)) {
            if (mListener != null) {
                mListener.onResponse(false, 2, catId, searchName, null);
            }
            return;
        }
        mCatID = catId;
        if (mLastRequest != null) {
            mLastRequest.mDisable = true;
        }
        mLastRequest = new Request(catId, searchName);
        mLastRequest.request();
    }

    /**
     * Returns the catId of the latest accepted request(), even after clearRequest().
     */
    public String getCatID() {
        return mCatID;
    }

    /**
     * Nothing here blocks a duplicate: the page is re-sent even while one is in flight or after
     * hasMore was false, and isLoading() and isCanLoadMore() expose those states.
     */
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
     * Both queries return false once the request is disabled or cleared, whatever its own flags
     * say.
     */
    public boolean isLoading() {
        return mLastRequest != null && !mLastRequest.mDisable && mLastRequest.mIsLoading;
    }

    public boolean isCanLoadMore() {
        return mLastRequest != null && !mLastRequest.mDisable && mLastRequest.mIsCanLoadMore;
    }

    public void onDestroy() {
        mListener = null;
    }

    private class Request {
        /**
         * Page number, starting at 1 and raised only after a page with at least one item, so a
         * failed or empty page is asked for again on the next loadMore().
         */
        private int mPn = 1;
        private String mName, mCatId;
        private boolean mDisable;
        private boolean mIsLoading;
        /**
         * Starts true so a fresh request can load more before any response; later set from
         * "hasMore", or to false on a nonzero status.
         */
        private boolean mIsCanLoadMore = true;

        public Request(String catId, String searchName) {
            mCatId = catId;
            mName = searchName;
        }

        private void request() {
            if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
                if (mListener != null) {
                    mListener.onResponse(false, 1, mCatId, mName, null);
                }
                return;
            }

            final String host = UgcSdk.getInstance().getUgcSdkCallback() != null ?
                    UgcSdk.getInstance().getUgcSdkCallback().getApiBase() : "";
            if (TextUtils.isEmpty(host)) {
                if (mListener != null) {
                    mListener.onResponse(false, 2, mCatId, mName, null);
                }
                return;
            }
            // Set before sending and cleared in both callbacks, even for a request that has since
            // been disabled.
            mIsLoading = true;
            StringBuilder postData = new StringBuilder();
            // Null fields become "" so the body never contains "null"; catId "7" on page 2 sends
            // "catId=7&pn=2".
            if (mName == null) {
                mName = "";
            }
            if (mCatId == null) {
                mCatId = "";
            }
            postData.append("catId=").append(mCatId).append("&pn=").append(mPn);
            HashMap<String, String> map = new HashMap<>();
            map.put(SEARCH_MUSIC_KEY, postData.toString());
            VlogHttpRequest.submitPost(
                    host, map, new NetworkCallback() {
                        @Override
                        public void onload(JSONObject jsonObject) {
                            mIsLoading = false;
                            if (mListener != null && !mDisable && jsonObject != null) {
                                if (jsonObject != null) {
                                    JSONArray data = jsonObject.optJSONArray("data");
                                    if (jsonObject.optInt("status", -1) == 0) {
                                        if (data != null && data.length() > 0) {
                                            MusicCategoryBean musicCategoryBean = null;
                                            musicCategoryBean = MusicCategoryBean.parseNetArray(data.optJSONObject(0));
                                            mCategory = musicCategoryBean.mCategory;
                                            ArrayList<MusicBaseBean> musicBaseBeans = musicCategoryBean.list;
                                            if (musicBaseBeans.size() > 0) {
                                                // A first page with 20 items moves mPn from 1 to 2;
                                                // an empty page leaves it at 1 but still reports
                                                // success with the empty list.
                                                mPn += 1;
                                            }
                                            // A missing hasMore counts as no more pages.
                                            mIsCanLoadMore = data.optJSONObject(0).optBoolean("hasMore", false);
                                            mListener.onResponse(true, 3, mCatId, mName, musicBaseBeans);
                                            return;
                                        }
                                    } else {
                                        // mIsCanLoadMore is cleared after the listener runs, so
                                        // isCanLoadMore() still returns the old value inside
                                        // onResponse.
                                        mListener.onResponse(false, 2, mCatId, mName, null);
                                        mIsCanLoadMore = false;
                                        return;
                                    }
                                }
                                // Status 0 with empty or missing data lands here; mIsCanLoadMore
                                // keeps its previous value.
                                mListener.onResponse(false, 2, mCatId, mName, null);
                            } else if (mListener != null && !mDisable) {
                                mListener.onResponse(false, 2, mCatId, mName, null);
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            // The flag is cleared before the disabled check; transport errors
                            // leave mPn and mIsCanLoadMore unchanged, so loadMore() retries the
                            // same page.
                            mIsLoading = false;
                            if (mListener != null && !mDisable) {
                                mListener.onResponse(false, 2, mCatId, mName, null);
                            }
                        }
                    });
        }
    }

    public interface MusicSearchListener {
        void onResponse(boolean resultOk, int result, String catId, String name, ArrayList<MusicBaseBean> list);
    }

}
