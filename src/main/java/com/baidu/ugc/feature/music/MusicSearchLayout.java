/*
 * Frame layout that searches music by category id or keyword and lists the results in a vertical
 * RecyclerView with paging. A search call records the query and asks MusicSearchManager for
 * results. The manager's callback either replaces the list for a new query or appends a page, then
 * switches among the list, loading and error views. Scrolling to the last row calls loadMore when
 * the manager allows it, and the last row shows no-more or retry states. Lifecycle and download
 * callbacks go to the adapter or to the holder at the adapter's current position.
 */
package com.baidu.ugc.feature.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.MusicBaseBean;
import com.baidu.ugc.download.exception.DownloadException;
import com.baidu.ugc.feature.music.adapter.MusicSearchAdapter;
import com.baidu.ugc.feature.music.holder.MusicCommonHolder;
import com.baidu.ugc.feature.music.holder.MusicMoreHolder;
import com.baidu.ugc.feature.music.manager.MusicDownloadManager;
import com.baidu.ugc.feature.music.manager.MusicSearchManager;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.ui.widget.LoadingView;
import com.baidu.ugc.utils.LogUtils;
import com.baidu.ugc.utils.NetUtils;

import java.util.ArrayList;

public class MusicSearchLayout extends FrameLayout implements MusicDownloadManager.DownloadStatus,
    MusicDownloadManager.onCancelDownloadListener {

    private static final String TAG = "MusicSearchLayout";

    /**
     * View states applied by changeViewStatus.
     */
    public static final int STATUS_NO_NET = 1;
    public static final int STATUS_NO_RESULT = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_LOADING = 4;

    /**
     * Stored in mCurrentType so responses can be matched against the kind of search last started.
     */
    private static final int SEARCH_TYPE_CAT_ID = 1;
    private static final int SEARCH_TYPE_KEY_WORD = 2;

    private Context mContext;
    private RecyclerView mRecyclerView;
    private View mErrorLayout;
    private View mRetry;
    private LoadingView mLoadingView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Results gathered across pages. It is null until the first matching successful response, and
     * the whole list is handed to the adapter on each success.
     */
    private ArrayList<MusicBaseBean> mDatas;

    private MusicSearchAdapter mAdapter;

    private MusicSearchManager mSearchManager;

    private int mCurrentType;
    private String mCurrentKeyWord;
    /**
     * mCatId and mKeyWord hold the query last requested, used for retry and response matching; at
     * most one is non-null. mCurrentCatId and mCurrentKeyWord hold the query whose data is in
     * mDatas, used to tell a new search from a further page.
     */
    private String mCatId;
    private String mKeyWord;
    private String mCurrentCatId;
    /**
     * Set to "video_music" by each search and sent to the adapter together with mPreTab and
     * mSourceType, which come from setPageInfo.
     */
    private String mPageTab;
    private String mPreTab;
    private int mSourceType;

    public MusicSearchLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MusicSearchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicSearchLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Field initializers such as mClickListener, searchListener and mScrollListener run after the
     * super constructor and before this method, so they are already set when they are registered
     * here.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.ugc_music_view_search_layout, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.music_search_recycler);
        mErrorLayout = findViewById(R.id.music_search_error_layout);
        mRetry = findViewById(R.id.music_search_btn_retry);
        mLoadingView = (LoadingView) findViewById(R.id.music_search_loading);
        
        mRetry.setOnClickListener(mClickListener);


        // The manager reports results through searchListener, and the adapter is given the same
        // manager instance.
        mSearchManager = new MusicSearchManager(searchListener);
        mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new MusicSearchAdapter(mContext);
        // The adapter reports download status and cancellation back to this layout.
        mAdapter.setDownloadStatusListener(this);
        mAdapter.setCancelDownloadListener(this);
        mAdapter.setManager(mSearchManager);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    public void setLastSeletMusicId(String lastSelMusicId) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setLastSeletMusicId(lastSelMusicId);
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network only a toast appears. Otherwise the last query is requested again
            // from mCatId and mKeyWord, one of which is null, and the loading view is shown.
            if (v.getId() == R.id.music_search_btn_retry) {
                if (!NetUtils.isNetworkConnected(mContext)) {
                    MToast.showToastMessage(R.string.no_network);
                    return;
                }
                mSearchManager.request(mCatId, mKeyWord);
                changeViewStatus(STATUS_LOADING);
            }
        }
    };

    public void setOnMusicSelectListener(OnMusicSelectListener onMusicSelectListener) {
        mAdapter.setOnMusicSelectListener(onMusicSelectListener);
    }

    public void setPageInfo(String pageTab, int sourceType) {
        mPreTab = pageTab;
        mSourceType = sourceType;
    }

    /*
     *@Param: 根据关键字搜索音乐
     */
    public void doMusicSearchByKeyWord(String keyWord) {
        // An empty keyword is ignored, and the previous query and results stay in place.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        mCurrentType = SEARCH_TYPE_KEY_WORD;
        // Clearing mCatId makes late responses for an earlier category fail the match in
        // onResponse.
        mCatId = null;
        mKeyWord = keyWord;
        mRecyclerView.scrollToPosition(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mSearchManager.request("", keyWord);
        mPageTab = "video_music";
        mAdapter.setPageInfo(mPageTab, mPreTab, mSourceType);
        // A keyword search clears the category name in the adapter; a category search leaves it
        // for the caller to set.
        setCatName(null);
    }

    public void setCatName(String catName) {
        if (mAdapter != null) {
            mAdapter.setCatName(catName);
        }
    }

    /*
     *@Param: 根据分类搜索音乐
     */
    public void doMusicSearchByCatId(String catId) {
        // An empty id is ignored, and the previous query stays active.
        if (TextUtils.isEmpty(catId)) {
            return;
        }
        mCurrentType = SEARCH_TYPE_CAT_ID;
        mCatId = catId;
        mKeyWord = null;
        mLoadingView.setVisibility(View.VISIBLE);
        mSearchManager.request(catId, "");
        mPageTab = "video_music";
        mAdapter.setPageInfo(mPageTab, mPreTab, mSourceType);
    }

    /**
     * The no-network and no-result states look the same, and neither touches the loading view,
     * which onResponse hides first.
     */
    private void changeViewStatus(int type) {
        if (type == STATUS_NO_NET) {
            mErrorLayout.setVisibility(VISIBLE);
            mRetry.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(GONE);
        } else if (type == STATUS_NO_RESULT) {
            mErrorLayout.setVisibility(VISIBLE);
            mRetry.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(GONE);
        } else if (type == STATUS_SUCCESS) {
            mRecyclerView.setVisibility(VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        } else if (type == STATUS_LOADING) {
            mRecyclerView.setVisibility(GONE);
            mErrorLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the adapter's current position has no holder laid out, so every caller
     * checks the type before using it.
     */
    private RecyclerView.ViewHolder getCurrentHolder () {
        RecyclerView.ViewHolder holder = null;
        if (mAdapter != null) {
            int current = mAdapter.getCurrentPosition();
            LogUtils.i("MusicSearchLayout", "getCurrentHolder = " + current);
            holder = mRecyclerView.findViewHolderForAdapterPosition(current);
        }
        return holder;
    }

    private RecyclerView.OnScrollListener mScrollListener =
        new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Skips while the manager reports a request in progress or no further pages.
            if (mSearchManager.isLoading() || !mSearchManager.isCanLoadMore()) {
                return;
            }
            // This is the last position that is at least partly visible; -1 means no row is laid
            // out yet.
            int lastCompletelyVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            if (lastCompletelyVisibleItemPosition == -1) {
                return;
            }
            // Example: with 21 items and position 20 visible, a more-row holder triggers loadMore,
            // unless it is already in retry state and waits for its own retry action.
            if (lastCompletelyVisibleItemPosition == mLayoutManager.getItemCount() - 1) {
                RecyclerView.ViewHolder holder =
                    mRecyclerView.findViewHolderForAdapterPosition(mLayoutManager.getItemCount() - 1);
                if (holder instanceof MusicMoreHolder) {
                    boolean isShowRetry =
                        ((MusicMoreHolder) holder).isShowRetry();
                    if (!isShowRetry) {
                        mSearchManager.loadMore();
                    }
                }
            }
        }
    };

    /**
     * Empties the list but keeps the object, so a later response for the same stored query is
     * appended rather than treated as new.
     */
    public void clearDatas() {
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    /**
     *
     * 停止网络请求
     */
    public void clearRequest() {
        if (mSearchManager != null) {
            mSearchManager.clearRequest();
        }
    }

    /**
     * Resets only the adapter; mDatas and the stored queries are kept.
     */
    public void cancelSearchLayout() {
        if (mAdapter != null) {
            mAdapter.resetAdapterData();
        }
    }

    public boolean isCollectMusic() {
        if (mAdapter != null) {
            return mAdapter.mIsCollectSuccess;
        } else {
            return false;
        }
    }

    private MusicSearchManager.MusicSearchListener searchListener =
        new MusicSearchManager.MusicSearchListener() {
            @Override
            public void onResponse(boolean status, int errno, String catId, String keyWord,
                                   ArrayList<MusicBaseBean> response) {
                // Hidden on every response, whether it matches the current query or not.
                mLoadingView.setVisibility(View.GONE);
                if (status) {
                    // && binds tighter than ||, so this reads as category match OR keyword match.
                    // Responses for an older query skip the merge but still reach the
                    // empty/success check below, using the current mDatas.
                    if (mCurrentType == SEARCH_TYPE_CAT_ID && !TextUtils.isEmpty(mCatId) &&
                        mCatId.equals(catId) || (mCurrentType == SEARCH_TYPE_KEY_WORD &&
                        !TextUtils.isEmpty(mKeyWord) && mKeyWord.equals(keyWord))) {
                        //非上拉加载
                        if ((mDatas == null) ||
                            (mCurrentType == SEARCH_TYPE_CAT_ID &&
                            !TextUtils.isEmpty(catId) &&
                            !TextUtils.equals(mCurrentCatId, catId))
                            || (mCurrentType == SEARCH_TYPE_KEY_WORD &&
                            !TextUtils.isEmpty(keyWord) &&
                            !TextUtils.equals(mCurrentKeyWord, keyWord))) {
                            // The list object itself is kept, so later pages are added straight
                            // into it; a null response leaves mDatas null and leads to the
                            // no-result view.
                            mDatas = response;
                            mCurrentCatId = catId;
                            mCurrentKeyWord = keyWord;
                            //刷新适配器
                            mAdapter.resetAdapterData();
                        } else {
                            if (response != null) {
                                mDatas.addAll(response);
                            } else {
                                //请求成功，但是返回数据为null  提示没有更多了
                                if (mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.getItemCount() - 1) {
                                    RecyclerView.ViewHolder moreHolder =
                                        mRecyclerView.findViewHolderForAdapterPosition(mLayoutManager.getItemCount() - 1);
                                    if (moreHolder != null && moreHolder instanceof MusicMoreHolder) {
                                        ((MusicMoreHolder) moreHolder).setNoMoreStatus();
                                    }
                                }
                            }
                        }
                    }
                    // The full accumulated list, not just the latest page, is passed to the
                    // adapter each time.
                    if (mDatas == null || mDatas.size() == 0) {
                        changeViewStatus(STATUS_NO_RESULT);
                    } else {
                        mAdapter.addSearchList(mDatas);
                        changeViewStatus(STATUS_SUCCESS);
                    }
                } else {
                    // When nothing is shown yet, errno 1 selects the no-network view and any other
                    // code the no-result view.
                    if (mDatas == null || mDatas.isEmpty()) {
                        if (errno == 1) {
                            changeViewStatus(STATUS_NO_NET);
                        } else {
                            changeViewStatus(STATUS_NO_RESULT);
                        }
                    } else {
                        //上拉加载返回错误 底部显示重试
                        if (mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.getItemCount() - 1) {
                            RecyclerView.ViewHolder moreHolder =
                                mRecyclerView.findViewHolderForAdapterPosition(mLayoutManager.getItemCount() - 1);
                            if (moreHolder != null && moreHolder instanceof MusicMoreHolder) {
                                ((MusicMoreHolder) moreHolder).setRetryStatus(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSearchManager.loadMore();
                                    }
                                });

                            }
                        }
                    }
                }
            }
        };

    protected void onStart() {
        if (mAdapter != null) {
            // Rebinds every row.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onResume() {
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    public void onPause() {
        if (mAdapter != null) {
            mAdapter.onPause();
        }
        // After pausing the adapter, passes play state 0 to the current row if it is an on-screen
        // MusicCommonHolder.
        RecyclerView.ViewHolder holder = getCurrentHolder();
        if (holder != null && holder instanceof MusicCommonHolder) {
            ((MusicCommonHolder) holder).changePlayStatus(0);
        }
    }

    public void onStopPlay() {
        if (mAdapter != null) {
            mAdapter.stopPlay();
        }
    }

    public void onActive(boolean active) {
        if (mAdapter != null) {
            mAdapter.setActive(active);
        }
    }

    public void onDestroy() {
        if (mSearchManager != null) {
            // Pending requests are cleared before the manager is destroyed; the adapter is not
            // touched here.
            mSearchManager.clearRequest();
            mSearchManager.onDestroy();
        }
    }

    @Override
    public void onCompleted(String path) {
        // The path is not used; the current row only gets play state 2.
        RecyclerView.ViewHolder holder = getCurrentHolder();
        if (holder != null && holder instanceof MusicCommonHolder) {
            ((MusicCommonHolder) holder).changePlayStatus(2);
        }
    }

    //隐藏当前音乐的下载进度动画
    @Override
    public void CancelDownload() {
        // Affects only the row at the adapter's current position, and only if it is on screen.
        RecyclerView.ViewHolder holder = getCurrentHolder();
        if (holder != null && holder instanceof MusicCommonHolder) {
            ((MusicCommonHolder) holder).setMusicProgressAnimVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(long totalLength, long length, int progress) {
        //不需要进度
    }

    @Override
    public void onFailed(DownloadException e) {

    }
}
