/*
 * Presents a bottom sheet for choosing background music from category pages. onCreate sizes the
 * window, builds the tab strip and pager, shows a loading or no-network state, and then asks
 * MusicCatManager for categories. On success the callback creates one MusicSearchLayout per
 * category, hands them to the pager adapter and shows the content. Selections from every layout
 * come back to this dialog, which forwards them with the audio container to the registered
 * controller. The shared layout list is what the paging, stop, active and dismiss handlers pause,
 * stop or destroy.
 */
package com.baidu.ugc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.MusicCatBean;
import com.baidu.ugc.bean.MusicData;
import com.baidu.ugc.editvideo.editmusic.shaft.BaseMusicAudioContainer;
import com.baidu.ugc.editvideo.editmusic.shaft.MusicAudioContainer;
import com.baidu.ugc.editvideo.player.AudioPlayData;
import com.baidu.ugc.feature.music.MusicSearchLayout;
import com.baidu.ugc.feature.music.OnMusicControllerListener;
import com.baidu.ugc.feature.music.OnMusicSelectListener;
import com.baidu.ugc.feature.music.manager.MusicCatManager;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.provided.MToast;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.adapter.MusicCatPageAdapter;
import com.baidu.ugc.ui.view.VlogPagerSlidingTabStrip;
import com.baidu.ugc.ui.widget.LoadingView;
import com.baidu.ugc.utils.NetUtils;
import com.baidu.ugc.utils.UIUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicSelectDialog extends Dialog implements OnMusicSelectListener, OnScreenResizeInterface {
    public static final String NO_MUSIC = "no_music";
    public static final String LIB_MUSIC = "lib_music";
    public static final int STATUS_NO_NET = 1;
    public static final int STATUS_NO_RESULT = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_LOADING = 4;

    private Activity mContext;
    private BaseMusicAudioContainer mAddMusicAudioContainerontainer;
    /**
     * Holds one layout per category, in the same order as the categories, so pager positions index
     * into it. updateMusicCat appends to it.
     */
    private List<MusicSearchLayout> mMusicListViews = new ArrayList<>();
    private boolean isActive = true;
    private VlogPagerSlidingTabStrip mPagerSlidingTabStrip;

    private MusicCatManager mMusicCatManager;
    private ViewPager mViewPager;
    private MusicCatPageAdapter mMusicCatPagerAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private FrameLayout mNetErrorView;
    private LoadingView mLoadingView;
    private LinearLayout mMusicWrapperView;
    private Button mRetry;
    private TextView cancelView;
    /**
     * Written from both the scroll and the select callbacks, so it follows the page currently
     * under the finger.
     */
    private int mSelectIndex;
    private OnMusicControllerListener musicSelectListener;

    private MusicCatManager.MusicCatListener musicCatListener = new MusicCatManager.MusicCatListener() {
        @Override
        public void onResponse(boolean isSuccess, int errorCode, List<MusicCatBean> data) {
            // Any failure shows the network-error view with its retry button, whatever the
            // errorCode.
            if (isSuccess) {
                updateMusicCat(data);
                changeViewStatus(STATUS_SUCCESS);
            } else {
                changeViewStatus(STATUS_NO_NET);
            }
        }
    };

    public MusicSelectDialog(Activity context, BaseMusicAudioContainer addMusicAudioContainerontainer) {
        // Only stores references. All views are created in onCreate, so methods that touch views
        // or the adapter rely on the dialog having been created.
        super(context, R.style.ugc_capture_dialog);
        this.mContext = context;
        this.mAddMusicAudioContainerontainer = addMusicAudioContainerontainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hot_music_select);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.ugc_capture_dialog_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // The width and height come from the activity's window, so the sheet fills the window and
        // sits at the bottom for its animation. onResize repeats this.
        params.width = UIUtils.getWindowWidth(mContext);
        params.height = UIUtils.getWindowHeight(mContext);
        window.setAttributes(params);
        // Order matters: initView creates the views and the adapter that the response callback
        // later fills, and sets the loading or no-network state before initData starts the
        // request.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        mMusicCatManager = new MusicCatManager(musicCatListener);
        mMusicCatManager.request();
    }

    private void initView() {
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMusicWrapperView = (LinearLayout) findViewById(R.id.music_info_ll);
        mRetry = (Button) findViewById(R.id.errorview_clickreload);
        // The listener is an instance-field initializer, so it already exists when onCreate runs.
        mRetry.setOnClickListener(mClickListener);
        mNetErrorView = (FrameLayout) findViewById(R.id.vlog_music_error);
        mLoadingView = (LoadingView) findViewById(R.id.vlog_music_loading);
        cancelView = (TextView) findViewById(R.id.music_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Whichever way the dialog closes (cancel text, blank area or outside touch), every
        // category layout is paused and destroyed here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                destroyData();
            }
        });

        findViewById(R.id.music_select_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initTab();
        initState();
    }

    private void initState() {
        // This only picks the initial view. initData still sends the request while offline, and a
        // failed response keeps the error view.
        if (!NetUtils.isNetworkConnected(UgcSdk.getInstance().getContext())) {
            changeViewStatus(STATUS_NO_NET);
        } else {
            changeViewStatus(STATUS_LOADING);
        }
    }

    private void initListener() {
    }

    private void initTab() {
        mMusicCatPagerAdapter = new MusicCatPageAdapter();
        mPagerSlidingTabStrip = (VlogPagerSlidingTabStrip) findViewById(R.id.music_cat_tabs);
        mViewPager = (ViewPager) findViewById(R.id.music_view_pager);
        mViewPager.setAdapter(mMusicCatPagerAdapter);
        mViewPager.setCurrentItem(0);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Pausing every layout as soon as a swipe begins stops playback before the page
                // changes.
                mSelectIndex = position;
                for (MusicSearchLayout view : mMusicListViews) {
                    view.onPause();
                }
            }

            @Override
            public void onPageSelected(int position) {
                mSelectIndex = position;
                for (MusicSearchLayout view : mMusicListViews) {
                    view.onPause();
                }
                // The tab is reported only on selection, not on every scroll frame.
                reportTabClickStatistic(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void stopMusic() {
        // stopMusic and isActive forward to each layout built so far; before the categories load,
        // the list is empty and they do nothing.
        for (MusicSearchLayout view : mMusicListViews) {
            view.onStopPlay();
        }
    }

    public void isActive(boolean isActive) {
        for (MusicSearchLayout view : mMusicListViews) {
            view.onActive(isActive);
        }
    }

    private void destroyData() {
        for (MusicSearchLayout view : mMusicListViews) {
            // Each layout is paused before it is destroyed.
            view.onPause();
            view.onDestroy();
        }
    }

    private void changeViewStatus(int statud) {
        // Each handled state leaves exactly one of content, loading or error visible; any other
        // value leaves visibility unchanged.
        if (statud == STATUS_SUCCESS) {
            mMusicWrapperView.setVisibility(View.VISIBLE);
            mNetErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        } else if (statud == STATUS_NO_NET) {
            mMusicWrapperView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mNetErrorView.setVisibility(View.VISIBLE);
            mRetry.setVisibility(View.VISIBLE);
        } else if (statud == STATUS_LOADING) {
            mMusicWrapperView.setVisibility(View.GONE);
            mNetErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void updateMusicCat(List<MusicCatBean> data) {
        String musicId = null;
        // The last chosen music id is passed on only when the container is a MusicAudioContainer
        // with play data; otherwise every layout receives null.
        if (mAddMusicAudioContainerontainer != null && mAddMusicAudioContainerontainer instanceof MusicAudioContainer) {
            if (mAddMusicAudioContainerontainer.getAudioPlayData() != null) {
                musicId = mAddMusicAudioContainerontainer.getAudioPlayData().id;
            }
        }

        // Each category gets a layout that starts its search by catId at once. For example, three
        // categories give pages at positions 0, 1 and 2.
        for (int i = 0; i < data.size(); i++) {
            MusicSearchLayout musicSearchLayout = new MusicSearchLayout(mContext);
            musicSearchLayout.setLastSeletMusicId(musicId);
            musicSearchLayout.doMusicSearchByCatId(data.get(i).catId);
            musicSearchLayout.setOnMusicSelectListener(this);
            mMusicListViews.add(musicSearchLayout);
        }
        // The views and the category data reach the adapter before the tab strip rebuilds its tabs
        // from it.
        mMusicCatPagerAdapter.setView(mMusicListViews);
        mMusicCatPagerAdapter.setData(data);
        mPagerSlidingTabStrip.notifyDataSetChanged();
        // The first tab is reported here because ViewPager does not call onPageSelected for the
        // page shown initially.
        reportTabClickStatistic(0);
    }

    public void setOnMusicSelectListener(OnMusicControllerListener listener) {
        musicSelectListener = listener;
    }

    @Override
    public void onMusicSelect(AudioPlayData audioPlayData, MusicData musicData) {
        // The AudioPlayData argument is dropped; the controller receives the MusicData and this
        // dialog's container.
        if (musicSelectListener != null) {
            musicSelectListener.onMusicSelect(musicData, mAddMusicAudioContainerontainer);
        }
    }

    private void reportTabClickStatistic(int index) {
        // The report label is the adapter's page title at index. This is called only after the
        // data is set, from the page listener and from updateMusicCat.
        String tab = mMusicCatPagerAdapter.getPageTitle(index).toString();
        List<Map.Entry<String, String>> list = new ArrayList<>();
        list.add(new AbstractMap.SimpleEntry("videotype", "video"));
        VlogReportManager.doClickReport("tag", "music_library", tab, null, null, null, null, list);
    }

    @Override
    public void onResize(int parentWidth, int parentHeight) {
        // Reapplies the full window size; parentWidth and parentHeight are not used.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = UIUtils.getWindowWidth(mContext);
        params.height = UIUtils.getWindowHeight(mContext);
        window.setAttributes(params);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.errorview_clickreload) {
                // Retry checks connectivity first. Offline shows a toast and keeps the error view;
                // online requests again and shows loading until the listener answers.
                if (!NetUtils.isNetworkConnected(mContext)) {
                    MToast.showToastMessage(R.string.no_network);
                    return;
                } else {
                    mMusicCatManager.request();
                    changeViewStatus(STATUS_LOADING);
                }
            }
        }
    };

}
