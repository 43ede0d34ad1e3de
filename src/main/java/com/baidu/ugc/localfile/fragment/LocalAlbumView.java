/*
 * Shows album memories in a two-column grid with an empty-state text. Construction builds the
 * adapter, a grid whose per-item span comes from each AlbumBaseBean, and a spacing decoration. It
 * also registers a listener on the shared LocalAlbumDataManager. requestData asks that manager for
 * data; the listener's notifyUI rebuilds the adapter list and toggles the empty text. onDestroy
 * unregisters the listener, and item clicks only record a theme id for logging.
 */
package com.baidu.ugc.localfile.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ugc.R;
import com.baidu.ugc.bean.LocalAlbumInfo;
import com.baidu.ugc.drafs.model.VlogAlbumEntity;
import com.baidu.ugc.localfile.adapter.AlbumMenuAdapter;
import com.baidu.ugc.localfile.albummanager.LocalAlbumDataManager;
import com.baidu.ugc.localfile.entity.bean.AlbumBaseBean;
import com.baidu.ugc.localfile.listener.OnItemClickListener;
import com.baidu.ugc.localfile.util.AlbumMVLogger;

import java.util.List;

public class LocalAlbumView extends BaseLocalFileView implements OnItemClickListener {
    private TextView mNoAlbumLayout;

    private RecyclerView mRecyclerView;
    private AlbumMenuAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private LocalAlbumDataManager mDataManager;
    private LocalAlbumDataManager.LocalAlbumDataChangeListener mListener;

    /**
     * Set when views are looked up during construction; being static, each new instance overwrites
     * it.
     */
    public static long startTime = 0;
    public LocalAlbumView(@NonNull Context context) {
        super(context);
        // Runs after the base constructor's hooks, so the tag is set only once data has already
        // been applied.
        mPageTag = "timeline";
    }
    @Override
    public void onRequestedResult(boolean granted) {

    }

    /**
     * The empty hint reflects the adapter count at the moment of the call; notifyUI sets it again
     * whenever the manager reports a list.
     */
    public void requestData() {
        //请求数据
        mDataManager.requestData();

        //无相册时显示空页面提示
        if (mAdapter != null && mAdapter.getAlbumCount() > 0) {
            mNoAlbumLayout.setVisibility(GONE);
        } else {
            mNoAlbumLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected int getResourceView() {
        return R.layout.fragment_local_album;
    }

    @Override
    protected void onFindView(View rootView) {
        startTime = System.currentTimeMillis();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.album_menu_recyclerView);
        mNoAlbumLayout = (TextView) rootView.findViewById(R.id.no_album_layout);
    }

    @Override
    protected void onApplyData() {
        // The adapter also receives the empty-state view and this view as its click listener.
        mAdapter = new AlbumMenuAdapter(mContext, mNoAlbumLayout, this);
        mLayoutManager = new GridLayoutManager(mContext, 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A null entry gets span 0; an item with span 2, such as MainAlbumBean, fills a
                // whole row of this 2-column grid.
                return mAdapter.getTypeList().get(position) == null ? 0 : ((AlbumBaseBean) mAdapter.getTypeList().get(position)).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setVisibility(VISIBLE);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only adapter position 0 gets top spacing; every item gets 17 px on each side and
                // 28 px below.
                if (parent.getChildPosition(view) == 0) {
                    outRect.top = 32;
                }
                outRect.left = 17;
                outRect.right = 17;
                outRect.bottom = 28;
            }
        });
        //让嵌套的RecyclerView可以直接滑动(不用滑动到头再响应嵌套View的滑动事件)
        mRecyclerView.setNestedScrollingEnabled(false);

        mDataManager = LocalAlbumDataManager.getInstance(getContext());
        // The listener is created once per view and added to the manager singleton; onDestroy
        // removes it again.
        if (mListener == null) {
            mListener = new LocalAlbumDataManager.LocalAlbumDataChangeListener() {
                @Override
                public void notifyUI(List<VlogAlbumEntity> list) {
                    //渲染页面
                    if (list != null && list.size() > 0) {
                        mNoAlbumLayout.setVisibility(GONE);
                    } else {
                        mNoAlbumLayout.setVisibility(VISIBLE);
                    }
                    if (mAdapter != null) {
                        // The type list is rebuilt before notifying, so span lookup and binding
                        // read the new items.
                        mAdapter.updateTypeList();
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void faceDetectSuccess(String title, LocalAlbumInfo albumInfo) {
                    if (mAdapter != null) {
                        mAdapter.onDetectUpdate(title, albumInfo);
                    }
                }
            };
        }
        mDataManager.addListener(mListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        AlbumMVLogger.sendAlbumListDisplay(mPagefrom);
    }

    @Override
    public void onItemClick(View view, int position) {

        // Theme id is the title, joined with '_' to the subtitle when one exists: 'Title' with
        // '2020年' gives 'Title_2020年'.
        String id = ((AlbumBaseBean) mAdapter.getTypeList().get(position)).mTitle;
        if (!TextUtils.isEmpty(((AlbumBaseBean) mAdapter.getTypeList().get(position)).mSubTitle)) {
            id = id + "_" + ((AlbumBaseBean) mAdapter.getTypeList().get(position)).mSubTitle;
        }
        if (!TextUtils.isEmpty(id)) {
            AlbumMVLogger.setThemeId(id);
        }
        AlbumMVLogger.sendThemeClickStart();
    }

    @Override
    public void onDestroy() {
        if (mListener != null)
            mDataManager.removeListener(mListener);
    }

    /**
     * Lets a host restore nested scrolling that onApplyData turned off; does nothing before the
     * RecyclerView is found.
     */
    public void addNestedScrollingEnabled(boolean enable) {
        if (mRecyclerView != null) {
            mRecyclerView.setNestedScrollingEnabled(enable);
        }
    }
}
