/*
 * Implements a media picker panel that slides over a capture screen and lets the user pick videos
 * and images from the device. A scroll view's vertical position decides the panel's state:
 * collapsed to a short strip, fully expanded, or dismissed once dragged far enough below the
 * collapsed point. A view pager holds four pages in a fixed order: all media, videos, images and
 * an album view. The tab indexes used throughout depend on that order. Construction builds the
 * views, initData loads media on a background task into the shared VideoImagePicker, and
 * setUIState chooses the page and position. Every selection goes through the picker and is
 * mirrored in a horizontal strip with a next button.
 */
package com.baidu.ugc.ui.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.bean.AlbumMemoryEntity;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.localfile.VideoImagePicker;
import com.baidu.ugc.localfile.entity.LocalAlbumInfo;
import com.baidu.ugc.localfile.entity.LocalEntity;
import com.baidu.ugc.localfile.entity.LocalVideoInfo;
import com.baidu.ugc.localfile.entity.VideoImageFolder;
import com.baidu.ugc.localfile.fragment.LocalAlbumView;
import com.baidu.ugc.localfile.listener.OnTaskResultListener;
import com.baidu.ugc.localfile.task.VideoImageLoadTask;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.adapter.MediaFolderAdapter;
import com.baidu.ugc.ui.fragment.PhotoPreviewDialogFragment;
import com.baidu.ugc.ui.fragment.PreviewDialogFragment;
import com.baidu.ugc.ui.fragment.VideoPreviewDialogFragment;
import com.baidu.ugc.ui.widget.LoadingView;
import com.baidu.ugc.utils.UIUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, grid item taps and selections, header fix and release
 * events from the scroll view, and removals from the selected strip, so all of that state is
 * handled here.
 */
public class VideoImageSelectView extends RelativeLayout implements View.OnClickListener, OnScreenResizeInterface, MediaRecyclerAdapter.OnMediaItemClickListener, MediaRecyclerAdapter.OnMediaItemSelectedListener, MyScrollView.OnFixHeadListener, SelectContentAdapter.OnSelectClickListener {
    private final static String TAG = "VideoImageSelectView";

    private LinearLayout mNextLayout;
    private TextView mNextBtn;
    /**
     * Fourth pager page. It is created in initRecyclerView and can be taken out of the page list
     * by hideAlbumMv.
     */
    private LocalAlbumView mLocalAlbumView;

    /**
     * 导入页面状态中层
     */
    public final static int UI_STATE_SHOW_CAPTURE = 1 << 1;
    /**
     * 导入页面状态视频图层
     */
    public final static int UI_STATE_SHOW_TAB_ALBUM = 1 << 3;

    /**
     * 导入页面状态视频页
     */
    public final static int UI_STATE_SHOW_TAB_VIDEO = 1 << 4;
    /**
     * 导入页面状态照片页
     */
    public final static int UI_STATE_SHOW_TAB_IMAGE = 1 << 5;

    /**
     * 导入页面状态图集
     */
    public final static int UI_STATE_SHOW_TAB_ALBUM_MV = 1 << 6;

    /**
     * Grid managers for the video and image pages. They are separate from the all-media manager
     * because a RecyclerView layout manager can be attached to only one RecyclerView.
     */
    private GridLayoutManager manager1;
    private GridLayoutManager manager2;

    private ViewPager viewPager;

    private OnTitleShowListener onTitleShowListener;

    /**
     * Guards that make onEnableNestedScrolling and onDisableNestedScrolling act once per
     * transition. After setFlag, exactly one of the two is true; both start false.
     */
    private boolean fixedFlag = false;
    private boolean resetFlag = false;
    private ImageView captureLogo;

    /**
     * Full width of the capture logo in pixels (39dp). setVCaptureSizeAndAlpha scales it down as
     * the panel rises.
     */
    private int vLogW;
    private LoadingView loadingView;

    /**
     * Fired by the next button, only while at least one media item is selected.
     */
    public interface OnFinishSelectedListener {
        void onFinishSelectedListener();
    }

    /**
     * Fired by any of the three close buttons, after the picker's selection has been cleared.
     */
    public interface OnCloseActivty {
        void onCloseActivty();

    }

    /**
     * Fired by turnOff, which runs when the panel is dragged far enough down, or when a capture
     * button or the header is tapped.
     */
    public interface OnPageTurnOff {
        void onPageTurnOff();

    }

    /**
     * Set by initData and used to show preview dialogs. While it is null, item taps open no
     * preview.
     */
    private FragmentManager mSupportFragmentManager;

    private SelectContentAdapter mSelAdapter;
    private WrapContentLinearLayoutManager mLinearLayoutManager;

    private ViewPagerAdapter mPagerAdapter;
    /**
     * Shared by reference with the pager adapter. Its order fixes the page index of each tab, and
     * adding or removing entries changes the adapter's count.
     */
    private List<View> mPageList = new ArrayList<>();

    /**
     * Hint labels on the album tab in both headers. They stay visible until the album page has
     * been opened once.
     */
    private TextView tvDir42Tip;
    private TextView tvDir4Tip;

    private ImageView btnClose3;

    public interface OnTitleShowListener {

        void onTitleShow(boolean flag);
    }

    /**
     * Drag distance of 20dp. Pulling the panel more than this below its collapsed position
     * dismisses it, and anything less snaps it back.
     */
    private final int MIN_REMOVE;

    /**
     * Scroll Y of the fully expanded panel, 3/4 of the screen height; for example, 1500 on a 2000
     * px screen. It is also the scroll view's maximum scroll.
     */
    private final int MAX_TOP_WINDOW;

    /**
     * Visible header height when collapsed, 1/5 of the screen height; for example, 400 on a 2000
     * px screen. That puts the collapsed scroll Y at MAX_TOP_WINDOW - WINDOW_NORMAL_H = 1100.
     */
    private final int WINDOW_NORMAL_H;
    private Context mContext;

    private View mRootView;
    private FrameLayout fHeader;
    private LinearLayout lHeader;
    private LinearLayout lHeader2;

    private LinearLayout lContainer;
    private RelativeLayout mRootRl;
    private ImageView btnCapture;
    private ImageView btnCapture2;
    private ImageView btnClose;
    private ImageView btnClose2;
    private MyScrollView myScrollView;
    private RecyclerView mMainRecyclerView;
    private RecyclerView mVideoRecyclerView;
    private RecyclerView mImageRecyclerView;
    private RecyclerView mNextListView;
    /**
     * Grid manager for the all-media page, four columns wide.
     */
    private GridLayoutManager manager;
    private int mStatusBarHeight = 0;
    /**
     * Current page index, 0 to 3. It is written both by onPageSelected and directly by the tab
     * clicks in onClick.
     */
    private int tabIndex = 0;
    private FrameLayout fTitle;
    /**
     * Tabs in the first header. The tvDirN2 fields are the same tabs in the second header,
     * lHeader2, and changeTabState keeps both sets in the same colors.
     */
    private TextView tvDir1, tvDir2, tvDir3, tvDir4;
    private FrameLayout flDir4;
    private TextView tvDir12, tvDir22, tvDir32, tvDir42;
    private FrameLayout flDir42;
    /**
     * Top margin handed to the folder popup; computed in createPopupFolderList.
     */
    private int popupWindowY;

    private String mModelId;

    private MediaRecyclerAdapter mediaRecyclerAdapter;
    private MediaRecyclerAdapter mVideoRecyclerAdapter;
    private MediaRecyclerAdapter mImageRecyclerAdapter;
    private MediaFolderAdapter mediaFolderAdapter;

    private Activity activity;
    /**
     * A new window is built every time createPopupFolderList runs.
     */
    private FolderPopUpWindow mFolderPopupWindow;
    /**
     * Load task from the latest initData call. initData will not start a second one while this one
     * is still RUNNING.
     */
    private VideoImageLoadTask videoImageLoadTask;

    private VideoImagePicker videoImagePicker;

    /**
     * Preview dialogs are created on first use and then reused. The page tab given at creation
     * stays with them, even if setPageTab is called later.
     */
    private VideoPreviewDialogFragment videoPreviewDialogFragment;
    private PhotoPreviewDialogFragment photoPreviewDialogFragment;

    /**
     * Set to true as soon as a load starts, before any result arrives. It goes back to false if
     * the task reports failure or a result that is not a list.
     */
    public boolean isloaded = false;

    private OnFinishSelectedListener onFinishSelectedListener;
    private OnCloseActivty onCloseActivty;

    /**
     * Makes setUIState report the initial "my_photos" tab just once per view instance.
     */
    private boolean isfirstIn = true;

    /**
     * Tags copied into the album view by updateTagInfo. mPageTab is also passed to the preview
     * dialog factories, and pagefrom goes into the next-button report.
     */
    private String mPageTab;
    public String pagefrom;
    public String pretab;

    public VideoImageSelectView(Context context) {
        super(context);
        this.mContext = context;
        // The three final sizes must be set before initView, which reads them. The same block is
        // repeated in every constructor for that reason.
        MAX_TOP_WINDOW = (int) (UIUtils.getScreenHeight(mContext) * 3.0f / 4);
        WINDOW_NORMAL_H = (int) (UIUtils.getScreenHeight(mContext) * 1.0f / 5);
        MIN_REMOVE = UIUtils.dip2px(mContext, 20f);
        initView();
    }

    public VideoImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        MAX_TOP_WINDOW = (int) (UIUtils.getScreenHeight(mContext) * 3.0f / 4);
        WINDOW_NORMAL_H = (int) (UIUtils.getScreenHeight(mContext) * 1.0f / 5);
        MIN_REMOVE = UIUtils.dip2px(mContext, 20f);
        initView();
    }

    public VideoImageSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        MAX_TOP_WINDOW = (int) (UIUtils.getScreenHeight(mContext) * 3.0f / 4);
        WINDOW_NORMAL_H = (int) (UIUtils.getScreenHeight(mContext) * 1.0f / 5);
        MIN_REMOVE = UIUtils.dip2px(mContext, 20f);
        initView();
    }

    /**
     * Only stores the tag. The album view picks it up on the next updateTagInfo call, and only
     * preview dialogs created after this call use it.
     */
    public void setPageTab(String mPageTab) {
        this.mPageTab = mPageTab;
    }

    /**
     * Looks up the views, wires the listeners, sizes the header, container and grids, and ends in
     * the collapsed state. The grids, pager pages and adapters are built in initRecyclerView,
     * partway through.
     */
    private void initView() {

        videoImagePicker = VideoImagePicker.getInstance();
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.view_videoimage_select_layout, this, true);
        mRootRl = mRootView.findViewById(R.id.vlog_rl_root);

        tvDir1 = mRootView.findViewById(R.id.tv_dir1);
        tvDir2 = mRootView.findViewById(R.id.tv_dir2);
        tvDir3 = mRootView.findViewById(R.id.tv_dir3);
        flDir4 = mRootView.findViewById(R.id.fl_dir4);
        tvDir4 = mRootView.findViewById(R.id.tv_dir4);
        tvDir4Tip = mRootView.findViewById(R.id.tv_dir4_tips);

        tvDir12 = mRootView.findViewById(R.id.tv_dir12);
        tvDir22 = mRootView.findViewById(R.id.tv_dir22);
        tvDir32 = mRootView.findViewById(R.id.tv_dir32);
        flDir42 = mRootView.findViewById(R.id.fl_dir42);
        tvDir42 = mRootView.findViewById(R.id.tv_dir42);
        tvDir42Tip = mRootView.findViewById(R.id.tv_dir42_tips);

        // AlbumMemoryEntity's resume count is raised the first time the album page is opened, so
        // the hints disappear for good after that.
        if (AlbumMemoryEntity.getResumeCount() < 1) {
            tvDir4Tip.setVisibility(View.VISIBLE);
            tvDir42Tip.setVisibility(View.VISIBLE);
        } else {
            tvDir4Tip.setVisibility(GONE);
            tvDir42Tip.setVisibility(GONE);
        }

        mNextLayout = (LinearLayout) mRootView.findViewById(R.id.vlog_next_layout);
        mNextBtn = (TextView) mRootView.findViewById(R.id.vlog_tv_next);
        mNextListView = (RecyclerView) mRootView.findViewById(R.id.vlog_next_recylerview);
        lHeader = mRootView.findViewById(R.id.l_header);
        lHeader2 = mRootView.findViewById(R.id.l_header2);
        myScrollView = mRootView.findViewById(R.id.myscroll_view);
        fHeader = mRootView.findViewById(R.id.f_header);
        lContainer = mRootView.findViewById(R.id.l_container);
        btnCapture = mRootView.findViewById(R.id.img_capture);
        btnClose = mRootView.findViewById(R.id.img_close);
        btnCapture2 = mRootView.findViewById(R.id.img_capture2);
        btnClose2 = mRootView.findViewById(R.id.img_close2);
        captureLogo = mRootView.findViewById(R.id.capture_logo);
        viewPager = mRootView.findViewById(R.id.view_pager);

        fTitle = mRootView.findViewById(R.id.f_title);

        btnClose3 = mRootView.findViewById(R.id.img_close3);
        loadingView = mRootView.findViewById(R.id.media_loading);

        // Caps scrolling at the fully expanded position, so the panel never scrolls past it.
        myScrollView.setMaxScrollY(MAX_TOP_WINDOW);

        mLinearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Leaves a 5dp gap to the right of each thumbnail in the horizontal selected strip.
        mNextListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, UIUtils.dip2px(mContext, 5), 0);
            }
        });
        mNextListView.setLayoutManager(mLinearLayoutManager);
        mSelAdapter = new SelectContentAdapter(mContext);
        mSelAdapter.setmSelectClickListener(this);
        mSelAdapter.setOnMediaItemClickListener(this);
        mNextListView.setAdapter(mSelAdapter);

        mNextBtn.setOnClickListener(this);
        tvDir1.setOnClickListener(this);
        tvDir2.setOnClickListener(this);
        tvDir3.setOnClickListener(this);
        tvDir4.setOnClickListener(this);
        tvDir12.setOnClickListener(this);
        tvDir22.setOnClickListener(this);
        tvDir32.setOnClickListener(this);
        tvDir42.setOnClickListener(this);
        btnClose3.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnCapture2.setOnClickListener(this);
        fHeader.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnClose2.setOnClickListener(this);

        // The header starts at collapsed height. The LayoutParams object is changed in place, and
        // resetPos at the end of this method overwrites the value with MAX_TOP_WINDOW.
        ViewGroup.LayoutParams containerLp = fHeader.getLayoutParams();
        containerLp.height = (WINDOW_NORMAL_H);

        //监听滚动时的值变化
        myScrollView.setFixHeadListener(this);

        // Each span lookup reads its adapter field only when the grid lays out. The adapters are
        // assigned later, in initRecyclerView, and that order works because no layout happens in
        // between.
        manager = new GridLayoutManager(mContext, 4);
        manager1 = new GridLayoutManager(mContext, 4);
        manager2 = new GridLayoutManager(mContext, 4);

        lHeader.setOnClickListener(this);
        lHeader2.setOnClickListener(this);

        // item types 1 and 2 take the whole row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mediaRecyclerAdapter.getItemViewType(position) == 1 || mediaRecyclerAdapter.getItemViewType(position) == 2) ? 4 : 1;
            }
        });
        manager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mVideoRecyclerAdapter.getItemViewType(position) == 1 || mVideoRecyclerAdapter.getItemViewType(position) == 2) ? 4 : 1;
            }
        });
        manager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mImageRecyclerAdapter.getItemViewType(position) == 1 || mImageRecyclerAdapter.getItemViewType(position) == 2) ? 4 : 1;
            }
        });
        // The container is tall enough to scroll the MAX_TOP_WINDOW header fully out of view while
        // a 50dp strip and a screen-high pager stay. For example, on a 2000 px screen at density
        // 3: 1500 + 150 + 2000 = 3650.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lContainer.getLayoutParams();
        int menuH = UIUtils.dip2px(mContext, 50);
        lp.height = (MAX_TOP_WINDOW + (menuH + UIUtils.getScreenHeight(mContext)));

        lContainer.setLayoutParams(lp);
        // Must run before the touch listeners below are set, because it creates the three
        // RecyclerViews they are attached to.
        initRecyclerView(viewPager);

        vLogW = UIUtils.dip2px(mContext, 39);
        myScrollView.setOnTouchListener(onScrollTouchListener);
        myScrollView.setOnScrollDistanceListener(new MyScrollView.OnScrollDistanceListener() {
            @Override
            public void onScrollDistance(int l, int t, int oldl, int oldt) {
                // Visible header height. A scroll Y of 1100 gives 400, the full collapsed size
                // with the logo complete. A scroll Y of 1500 gives 0, where the logo shrinks to
                // nothing.
                int offset = MAX_TOP_WINDOW - myScrollView.getScrollY();
                setVCaptureSizeAndAlpha(offset);
            }
        });

        mMainRecyclerView.setOnTouchListener(onScrollTouchListener);
        mVideoRecyclerView.setOnTouchListener(onScrollTouchListener);
        mImageRecyclerView.setOnTouchListener(onScrollTouchListener);
        // Every new instance starts collapsed.
        resetPos();
    }

    /**
     * Reacts only when a gesture ends (up or cancel) on the scroll view or one of the grids. Since
     * doScrollAction always returns false, the touched view still handles the event itself.
     */
    private OnTouchListener onScrollTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    boolean flag = doScrollAction(v);

                    if (v instanceof MyScrollView) {
                        // Clears the direction that doScrollAction reads, so the next gesture
                        // starts with no direction.
                        myScrollView.orientation = 0;
                    }
                    return flag;
            }

            return false;
        }
    };

    /**
     * Snaps the panel once a gesture ends. For example, with MAX_TOP_WINDOW 1500, WINDOW_NORMAL_H
     * 400 and MIN_REMOVE 60: at scroll Y 1300, offset 200, an upward drag goes to 1500 and a
     * downward one goes back to 1100. Scroll Y 1080 (offset -20) snaps to 1100, while 1000 (offset
     * -100) dismisses the panel.
     */
    private boolean doScrollAction(View view) {

        //获取要滚动的距离
        int offset = myScrollView.getScrollY() - (MAX_TOP_WINDOW - WINDOW_NORMAL_H);

        // On an upward gesture, a RecyclerView returns at once. A downward gesture on one can
        // still snap to collapsed, but it never reaches the dismiss checks below.
        if (myScrollView.orientation > 0) {//向上滚动

            if (view instanceof RecyclerView) {
                return false;
            }

            //上滚距离不够
            if (offset >= 0 && offset <= WINDOW_NORMAL_H) {
                // The scroll is posted so it runs after the current touch event has been
                // processed.
                myScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        myScrollView.smoothScrollTo(0, MAX_TOP_WINDOW);
                    }
                });
            }


        } else if (myScrollView.orientation < 0) {//向下滚动

            if (offset >= 0 && offset <= WINDOW_NORMAL_H)//下滚不够距离,让他越界弹回来
            {
                myScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        myScrollView.smoothScrollTo(0, (MAX_TOP_WINDOW - WINDOW_NORMAL_H));
                    }
                });
            }
        }

        //如果本次手指事件是滚动某个view
        if (view instanceof RecyclerView) {
            return false;
        }


        // Within MIN_REMOVE below the collapsed point, the panel bounces back. Past that distance
        // it is dismissed.
        if (offset < 0 && offset >= -MIN_REMOVE) {//下滚距离

            myScrollView.post(new Runnable() {
                @Override
                public void run() {
                    myScrollView.smoothScrollTo(0, (MAX_TOP_WINDOW - WINDOW_NORMAL_H));
                }
            });
        } else if (offset < -MIN_REMOVE) {//超过范围，关闭模块

            turnOff();
        }
        return false;
    }

    /**
     * Puts the panel in the collapsed state: full-size logo, capture button hidden, title bar
     * shown. The scroll is posted so it runs after layout. smoothScrollTo followed by scrollTo
     * makes the panel land there at once.
     */
    public void resetPos() {
        ViewGroup.LayoutParams lphead = fHeader.getLayoutParams();
        lphead.height = MAX_TOP_WINDOW;
        setVCaptureSizeAndAlpha(WINDOW_NORMAL_H);
        fHeader.post(new Runnable() {
            @Override
            public void run() {
                myScrollView.smoothScrollTo(0, (MAX_TOP_WINDOW - WINDOW_NORMAL_H));
                myScrollView.scrollTo(0, (MAX_TOP_WINDOW - WINDOW_NORMAL_H));
            }
        });
        showTitleBtn(false);
        fTitle.setVisibility(VISIBLE);
    }

    /**
     * Puts the panel in the expanded state: scrolled to MAX_TOP_WINDOW, capture button shown,
     * title bar hidden.
     */
    public void reset2TopPos() {
        ViewGroup.LayoutParams lphead = fHeader.getLayoutParams();
        lphead.height = MAX_TOP_WINDOW;
        setVCaptureSizeAndAlpha(WINDOW_NORMAL_H);
        fHeader.post(new Runnable() {
            @Override
            public void run() {
                myScrollView.smoothScrollTo(0, MAX_TOP_WINDOW);
                myScrollView.scrollTo(0, MAX_TOP_WINDOW);
            }
        });
        showTitleBtn(true);

        fTitle.setVisibility(GONE);
    }

    /**
     * Out-of-range ids are ignored. For example, after hideAlbumMv(true) only three pages are
     * left, so id 3 does nothing. Switching is instant, with no animation.
     */
    public void change2Tab(int pageId) {
        if (viewPager != null && mPageList.size() > 0 && pageId < mPageList.size()) {
            viewPager.setCurrentItem(pageId, false);
        }
    }

    public void setModelId(String modelId) {
        this.mModelId = modelId;
    }

    /**
     * The first matching bit wins, in this order: album, video, image, album MV, capture. A state
     * holding both the video and image bits opens the video page. The capture bit alone gives a
     * collapsed page 0, and no known bit gives an expanded page 0.
     */
    public void setUIState(int state) {
        String tag = "my_photos";
        if ((state & UI_STATE_SHOW_TAB_ALBUM) > 0) {
            reset2TopPos();
            change2Tab(0);
            tag = "my_photos";
        } else if ((state & UI_STATE_SHOW_TAB_VIDEO) > 0) {
            reset2TopPos();
            change2Tab(1);
            tag = "video";
        } else if ((state & UI_STATE_SHOW_TAB_IMAGE) > 0) {
            reset2TopPos();
            change2Tab(2);
            tag = "photos";
        } else if ((state & UI_STATE_SHOW_TAB_ALBUM_MV) > 0) {
            reset2TopPos();
            change2Tab(3);
            tag = "album_mv";
        } else if ((state & UI_STATE_SHOW_CAPTURE) > 0) {
            resetPos();
            change2Tab(0);
        } else {
            reset2TopPos();
            change2Tab(0);
        }

        // The tag stays "my_photos" in the album, capture and default cases. Those are the only
        // cases logged here, and only on the first call.
        if (isfirstIn && tag.equals("my_photos")) {
            logTabChange(tag);
            isfirstIn = false;
        }
    }

    /**
     * Jumps to the collapsed position right away instead of waiting for layout, then repeats it
     * through resetPos, whose posted scroll lands on the same spot.
     */
    public void resetScorllPosAfterHide() {
        setVCaptureSizeAndAlpha(WINDOW_NORMAL_H);
        myScrollView.smoothScrollTo(0, (MAX_TOP_WINDOW - WINDOW_NORMAL_H));
        myScrollView.scrollTo(0, (MAX_TOP_WINDOW - WINDOW_NORMAL_H));

        resetPos();
        showTitleBtn(false);
    }

    /**
     * Resets the picker and starts loading local media. It returns at once on a null activity.
     * With keepLoaded false, the picker's previously loaded media list is also emptied.
     */
    public void initData(Activity activity, FragmentManager supportFragmentManager, final boolean keepLoaded) {
        if (activity == null) {
            return;
        }

        this.mSupportFragmentManager = supportFragmentManager;
        // The start data gives the limit in seconds, and it is stored in milliseconds. For
        // example, 60 becomes 60000. Zero or a negative value falls back to 240 s.
        VideoImagePicker.MAX_MATERIAL_TIME = UgcSdk.getInstance().getStartData().editVideoMaxTime * 1000;
        if (VideoImagePicker.MAX_MATERIAL_TIME <= 0) {
            VideoImagePicker.MAX_MATERIAL_TIME = 240 * 1000;
        }

        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }

        // The album page loads its data itself, apart from the task below.
        if (mLocalAlbumView != null) {
            mLocalAlbumView.requestData();
        }

        this.activity = activity;

        videoImagePicker.clear();
        videoImagePicker.clearSelectedMedia();
        if (!keepLoaded) {
            videoImagePicker.getLoadeddMedias().clear();
        }

        // The folder adapter is rebuilt empty on each call and filled only when the load succeeds.
        mediaFolderAdapter = new MediaFolderAdapter(this.activity, null);

        // If an earlier task is still running, no new one starts, and that task's result fills the
        // grids when it arrives. In this path isloaded keeps its old value.
        if (videoImageLoadTask != null && videoImageLoadTask.getStatus() == AsyncTask.Status.RUNNING) {

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            return;
        }

        videoImageLoadTask = new VideoImageLoadTask(mContext, new OnTaskResultListener() {
            @Override
            public void onResult(boolean flag, String msg, Object object) {
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                // The grids start INVISIBLE and are shown whatever the result, so a failed load
                // shows empty grids rather than nothing.
                mMainRecyclerView.setVisibility(View.VISIBLE);
                mVideoRecyclerView.setVisibility(View.VISIBLE);
                mImageRecyclerView.setVisibility(View.VISIBLE);
                if (flag && null != object && object instanceof ArrayList) {
                    try {
                        videoImagePicker.setCurrentFolderPosition(0);
                        videoImagePicker.setmAllDatas(videoImageLoadTask.getDataList());
                        videoImagePicker.setmImageList(videoImageLoadTask.getImageList());
                        videoImagePicker.setmVideoList(videoImageLoadTask.getVideoList());
                        videoImagePicker.setmVideoImageFolders(videoImageLoadTask.getVideoImageFolders());
                        // Empty lists are passed to the adapters as null. Any exception while
                        // storing or showing the data is swallowed, which leaves the grids as they
                        // were.
                        if (videoImagePicker.getmAllDatas().size() == 0) mediaRecyclerAdapter.refreshData(null);
                        else mediaRecyclerAdapter.refreshData(videoImagePicker.getmAllDatas());

                        if (videoImagePicker.getmVideoList().size() == 0) mVideoRecyclerAdapter.refreshData(null);
                        else mVideoRecyclerAdapter.refreshData(videoImagePicker.getmVideoList());

                        if (videoImagePicker.getmImageList().size() == 0) mImageRecyclerAdapter.refreshData(null);
                        else mImageRecyclerAdapter.refreshData(videoImagePicker.getmImageList());
                        mediaFolderAdapter.refreshData(videoImagePicker.getmVideoImageFolders());
                    } catch (Exception e) {
                    }
                } else {
                    isloaded = false;
                }
            }
        });
        // Runs on the shared thread pool, so the task does not wait behind other AsyncTasks on the
        // serial executor.
        videoImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        isloaded = true;
    }

    /**
     * Builds the three grid pages and the album page, in the order that fixes the tab indexes 0 to
     * 3. It then sizes them and keeps the tab headers in step with page changes.
     */
    private void initRecyclerView(ViewPager pager) {
        if (pager != null) {
            mediaRecyclerAdapter = new MediaRecyclerAdapter(mContext, null);
            mVideoRecyclerAdapter = new MediaRecyclerAdapter(mContext, null);
            mImageRecyclerAdapter = new MediaRecyclerAdapter(mContext, null);
            mMainRecyclerView = new RecyclerView(mContext);
            mVideoRecyclerView = new RecyclerView(mContext);
            mImageRecyclerView = new RecyclerView(mContext);

            mLocalAlbumView = new LocalAlbumView(mContext);
            mLocalAlbumView.onRequestedResult(true);

            mPageList.add(mMainRecyclerView);
            mPageList.add(mVideoRecyclerView);
            mPageList.add(mImageRecyclerView);
            mPageList.add(mLocalAlbumView);

            mediaRecyclerAdapter.setOnMediaItemClickListener(this);
            mediaRecyclerAdapter.setOnMediaItemSelectedListener(this);

            mVideoRecyclerAdapter.setOnMediaItemClickListener(this);
            mVideoRecyclerAdapter.setOnMediaItemSelectedListener(this);

            mImageRecyclerAdapter.setOnMediaItemClickListener(this);
            mImageRecyclerAdapter.setOnMediaItemSelectedListener(this);

            mPagerAdapter = new ViewPagerAdapter(mPageList);
            pager.setAdapter(mPagerAdapter);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.height = UIUtils.getScreenHeight(mContext);

            pager.setLayoutParams(lp);

            // One LayoutParams instance is shared by all three grids. It makes each grid 50dp
            // shorter than the screen, so the bottom of the pager stays clear.
            FrameLayout.LayoutParams tempLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int menuH = UIUtils.dip2px(mContext, 50);
            tempLp.height = (UIUtils.getScreenHeight(mContext) - menuH);

            mMainRecyclerView.setLayoutManager(manager);
            mMainRecyclerView.setNestedScrollingEnabled(false);
            mMainRecyclerView.addItemDecoration(new LocalVideoDecoration(4));
            mMainRecyclerView.setAdapter(mediaRecyclerAdapter);
            mMainRecyclerView.setLayoutParams(tempLp);
            mMainRecyclerView.setVisibility(View.INVISIBLE);

            final int padding2DP = 4;
            // setPadding takes pixels, so the value 4 is a 4 px left padding.
            mMainRecyclerView.setPadding(padding2DP, 0, 0, 0);
            mVideoRecyclerView.setLayoutManager(manager1);
            mVideoRecyclerView.setNestedScrollingEnabled(false);
            mVideoRecyclerView.addItemDecoration(new LocalVideoDecoration(4));
            mVideoRecyclerView.setAdapter(mVideoRecyclerAdapter);
            mVideoRecyclerView.setLayoutParams(tempLp);
            mVideoRecyclerView.setVisibility(View.INVISIBLE);
            mVideoRecyclerView.setPadding(4, 0, 0, 0);

            mImageRecyclerView.setLayoutManager(manager2);
            mImageRecyclerView.setNestedScrollingEnabled(false);
            mImageRecyclerView.addItemDecoration(new LocalVideoDecoration(4));
            mImageRecyclerView.setAdapter(mImageRecyclerAdapter);
            mImageRecyclerView.setLayoutParams(tempLp);
            mImageRecyclerView.setVisibility(View.INVISIBLE);
            mImageRecyclerView.setPadding(4, 0, 0, 0);

            // 不开启越界“光圈弹性”效果
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Each page change sets the tab colors and tabIndex and sends a tag report.
                // Opening the album page also resumes it and hides the hint labels. The first such
                // visit raises the resume count, so the hints stay hidden on later runs.
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        changeTabState(0);
                        tabIndex = 0;
                        logTabChange("my_photos");
                    } else if (position == 1) {
                        changeTabState(1);
                        tabIndex = 1;
                        logTabChange("video");
                    } else if (position == 2) {
                        changeTabState(2);
                        tabIndex = 2;
                        logTabChange("photos");
                    } else if (position == 3) {
                        changeTabState(3);
                        tabIndex = 3;
                        logTabChange("album_mv");

                        if (mLocalAlbumView != null) {
                            mLocalAlbumView.onResume();
                        }

                        tvDir4Tip.setVisibility(GONE);
                        tvDir42Tip.setVisibility(GONE);

                        if (AlbumMemoryEntity.getResumeCount() < 1) {
                            AlbumMemoryEntity.upgradeResumeCount();
                        }
                    }
                }
            });
            pager.setCurrentItem(0);
        }
    }

    /**
     * Builds the folder list popup. It gives up if the activity is missing, finishing or, from API
     * 17 on, destroyed. It also expands the panel, points the folder arrows up and dims the header
     * buttons to 0.6 until the popup closes.
     */
    private void createPopupFolderList() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }

        mFolderPopupWindow = new FolderPopUpWindow(activity, mediaFolderAdapter);

        // Bottom of lHeader measured from the expanded offset, but never less than lHeader's own
        // height. For example, with top 1500, height 150 and MAX_TOP_WINDOW 1500, the result is
        // 150.
        popupWindowY = (lHeader.getHeight() + lHeader.getTop() - MAX_TOP_WINDOW);

        if (popupWindowY <= lHeader.getHeight()) {
            popupWindowY = lHeader.getHeight();
        }

        mFolderPopupWindow.setMargin(popupWindowY);

        mFolderPopupWindow.setOnItemClickListener(new FolderPopUpWindow.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Picking a folder refills only the all-media grid and renames both folder tabs.
                // The video and image pages keep their full lists.
                mediaFolderAdapter.setSelectIndex(position);
                videoImagePicker.setCurrentFolderPosition(position);
                mFolderPopupWindow.dismiss();

                VideoImageFolder folder = (VideoImageFolder) adapterView.getAdapter().getItem(position);
                if (null != folder) {
                    mediaRecyclerAdapter.refreshData(folder.datas);
                    tvDir1.setText(folder.name);
                    tvDir12.setText(folder.name);
                }

            }
        });

        mFolderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                tvDir1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.vlog_image_picker_arrow_bottom), null);
                tvDir12.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.vlog_image_picker_arrow_bottom), null);

                btnClose2.setAlpha(1.0f);
                btnClose.setAlpha(1.0f);
                btnCapture2.setAlpha(1.0f);
            }
        });

        tvDir1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.vlog_image_picker_arrow_top), null);
        tvDir12.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.vlog_image_picker_arrow_top), null);

        myScrollView.smoothScrollTo(0, MAX_TOP_WINDOW);
        btnClose2.setAlpha(0.6f);
        btnClose.setAlpha(0.6f);
        btnCapture2.setAlpha(0.6f);
    }

    /**
     * Scrolls the all-media grid so the given position sits at the top edge.
     */
    private void clearlyMove2Position(int position) {
        manager.scrollToPositionWithOffset(position, 0);
        manager.setStackFromEnd(false);

    }

    /**
     * All clicks land here, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dir1 || id == R.id.tv_dir12) {

            // While another tab is showing, the first tap on the folder tab only switches to page
            // 0. The folder list opens on a tap made while page 0 is already showing.
            if (tabIndex != 0) {
                viewPager.setCurrentItem(0, false);
                tabIndex = 0;
                return;
            }

            if (mediaFolderAdapter == null) {
                return;
            }

            createPopupFolderList();
            mediaFolderAdapter.refreshData(videoImagePicker.getmVideoImageFolders());

            if (null != mFolderPopupWindow) {
                if (mFolderPopupWindow.isShowing()) {
                    mFolderPopupWindow.dismiss();
                } else {
                    mFolderPopupWindow.showAtLocation(tvDir1, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        } else if (id == R.id.tv_dir2 || id == R.id.tv_dir22) {
            try {
                viewPager.setCurrentItem(1, false);
            } catch (Exception e) {
            }
            // tabIndex is set even when setCurrentItem throws, since the exception is swallowed.
            tabIndex = 1;

        } else if (id == R.id.tv_dir3 || id == R.id.tv_dir32) {
            try {
                viewPager.setCurrentItem(2, false);
            } catch (Exception e) {
            }
            tabIndex = 2;
        } else if (id == R.id.tv_dir4 || id == R.id.tv_dir42) {
            try {
                viewPager.setCurrentItem(3, false);
            } catch (Exception e) {
            }
            tabIndex = 3;

        } else if (id == R.id.vlog_tv_next) {
            try {
                List<Map.Entry<String, String>> entryitems = new ArrayList<>();
                entryitems.add(new AbstractMap.SimpleEntry<>("from", pagefrom));
                // Reports the click with the "from" value taken from pagefrom. The report is sent
                // even if nothing is selected.
                VlogReportManager.doClickReport("import_material", "vlog_upload", "", null, null, null, "", entryitems);
            } catch (Exception e) {
            }

            if (onFinishSelectedListener != null && videoImagePicker != null && videoImagePicker.getSelectMediasCount() > 0) {
                onFinishSelectedListener.onFinishSelectedListener();
            }
        } else if (id == R.id.img_close || id == R.id.img_close2 || id == R.id.img_close3) {
            // The selection is cleared before the host is told to close.
            if (videoImagePicker != null)
                videoImagePicker.clearSelectedMedia();     // 返回的时候需要清空

            if (onCloseActivty != null)
                onCloseActivty.onCloseActivty();

        } else if (id == R.id.img_capture || id == R.id.img_capture2) {
            // The capture buttons and a tap on the header both collapse and then dismiss the
            // panel.
            resetPos();
            turnOff();
        } else if (id == R.id.f_header) {
            resetPos();
            turnOff();
        }
    }

    /**
     * Highlights the chosen tab in both headers. The folder arrow points down on page 0 and shows
     * the disabled drawable on every other page. The next bar is hidden on the album page.
     */
    private void changeTabState(int tabIndex) {
        if (tabIndex == 0) {
            tvDir1.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));
            tvDir2.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir3.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir4.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));

            tvDir12.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));
            tvDir22.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir32.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir42.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));

            tvDir1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_bottom), null);
            tvDir12.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_bottom), null);

        } else if (tabIndex == 1) {
            tvDir1.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir2.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));
            tvDir3.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir4.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));

            tvDir12.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir22.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));
            tvDir32.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir42.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));

            tvDir1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_disable), null);
            tvDir12.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_disable), null);

        } else if (tabIndex == 2) {
            tvDir1.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir2.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir3.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));
            tvDir4.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));

            tvDir12.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir22.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir32.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));
            tvDir42.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));

            tvDir1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_disable), null);
            tvDir12.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_disable), null);

        } else if (tabIndex == 3) {
            tvDir1.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir2.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir3.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir4.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));

            tvDir12.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir22.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir32.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_unfocus));
            tvDir42.setTextColor(mContext.getResources().getColor(R.color.video_imge_select_tab_focus));

            tvDir1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_disable), null);
            tvDir12.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.vlog_image_picker_arrow_disable), null);

        }


        if (tabIndex == 3) {
            mNextLayout.setVisibility(GONE);
        } else {
            mNextLayout.setVisibility(View.VISIBLE);
        }
    }


    public void showTitleBtn(boolean show) {
        if (show) {
            btnCapture.setVisibility(VISIBLE);
        } else {
            btnCapture.setVisibility(GONE);
        }
    }

    public void showTitleBar(boolean show) {
        if (!show) {
            fTitle.setVisibility(GONE);
        } else {
            fTitle.setVisibility(VISIBLE);
        }
    }

    /**
     * Brings the strip item at index into view. An index at or before the first visible item, or
     * after the last, is jumped to. A visible index is smooth-scrolled to the start edge by its
     * child's left position; for example, with first 2 and index 4, child 2 is used.
     */
    private void moveToPosition(int index) {
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();

        if (index <= firstItem) {
            mNextListView.scrollToPosition(index);
        } else if (index <= lastItem) {
            int top = mNextListView.getChildAt(index - firstItem).getLeft();
            mNextListView.smoothScrollBy(top, 0);
        } else {
            mNextListView.scrollToPosition(index);
        }
    }

    /**
     * item.isSelected decides whether the item is added to or removed from the picker. All three
     * grids are then redrawn so their marks match the picker's selection.
     */
    @Override
    public void onMediaItemSelected(int position, LocalEntity item, ImageView shade) {
        if (videoImagePicker != null) {
            if (item.isSelected) {
                videoImagePicker.selectedMediaItem(position, item, true);
                if (videoImagePicker.getSelectMediasCount() > 0) {
                    mNextListView.setVisibility(VISIBLE);
                }
                addItemSelected();
                // Posted so the strip has taken the new item before scrolling to the last selected
                // entry.
                mNextListView.post(new Runnable() {
                    public void run() {
                        moveToPosition(videoImagePicker.getSelectMediasCount() - 1);
                    }
                });

            } else {
                videoImagePicker.selectedMediaItem(position, item, false);
                removeItemSelected(item);
            }
            mediaRecyclerAdapter.notifyDataSetChanged();
            mVideoRecyclerAdapter.notifyDataSetChanged();
            mImageRecyclerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Removal from the selected strip. Positions outside the current selection count are ignored.
     */
    @Override
    public void onRemoveClick(LocalEntity item, int position) {

        if (position >= 0 && position < videoImagePicker.getSelectMediasCount()) {
            if (videoImagePicker != null && item != null) {
                videoImagePicker.selectedMediaItem(position, item, false);
                removeItemSelected(item);
                mediaRecyclerAdapter.notifyDataSetChanged();
                mVideoRecyclerAdapter.notifyDataSetChanged();
                mImageRecyclerAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Sends the picker's whole selected list to the strip adapter and enables the next button.
     */
    private void addItemSelected() {
        if (mNextListView.getVisibility() == GONE) {
            mNextListView.setVisibility(VISIBLE);
        }
        mSelAdapter.addData(videoImagePicker.getSelectedMedias());
        mNextBtn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_daorusel_shape));
        mNextBtn.setClickable(true);
    }

    /**
     * Runs after the picker has dropped the item. When none are left, the strip is hidden and the
     * next button gets the disabled background and stops taking clicks.
     */
    private void removeItemSelected(LocalEntity item) {

        if (videoImagePicker.getSelectMediasCount() > 0) {
            mNextListView.setVisibility(VISIBLE);
            mNextBtn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_daorusel_shape));
            mNextBtn.setClickable(true);
        } else {
            mNextListView.setVisibility(GONE);
            mNextBtn.setBackground(mContext.getResources().getDrawable(R.drawable.bg_daoru_shape));
            mNextBtn.setClickable(false);
        }
        mSelAdapter.removeData(videoImagePicker.getSelectedMedias(), item);
    }

    /**
     * Closes any open folder popup, then passes the orientation and width to each grid adapter.
     * Any exception is ignored.
     */
    public void updateUI(int oriention, int screenWidth) {
        try {
            if (mFolderPopupWindow != null && mFolderPopupWindow.isShowing()) {
                mFolderPopupWindow.dismiss();
            }

            mediaRecyclerAdapter.updateUI(oriention, screenWidth);
            mVideoRecyclerAdapter.updateUI(oriention, screenWidth);
            mImageRecyclerAdapter.updateUI(oriention, screenWidth);
            invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the current tags into the album view. Call it after setPageTab and after setting
     * pretab and pagefrom.
     */
    public void updateTagInfo() {
        if (mLocalAlbumView != null) {
            mLocalAlbumView.mPageTab = mPageTab;
            mLocalAlbumView.mPrePageTab = pretab;
            mLocalAlbumView.mPagefrom = pagefrom;
        }
    }

    /**
     * Opens a preview for a tapped video or image. Each dialog is reused, but its listener is
     * rebound on every tap to the current item and position, so a select toggle inside the dialog
     * goes through onMediaItemSelected. The shared "preview_dialog" tag check means only one
     * preview can be showing.
     */
    @Override
    public void onImageItemClick(final View itemView, final LocalEntity item, final int position) {
        try {
            if (item instanceof LocalVideoInfo) {
                // 预览选中的视频
                if (videoPreviewDialogFragment == null) {
                    videoPreviewDialogFragment = VideoPreviewDialogFragment.newFragment(mPageTab);
                }
                videoPreviewDialogFragment.setModelId(mModelId);
                videoPreviewDialogFragment.setLocalEntity(item);
                videoPreviewDialogFragment.setPreviewDialogListener(new PreviewDialogFragment.PreviewDialogListener() {
                    @Override
                    public void onSelectClick(boolean select) {
                        onMediaItemSelected(position, item, (ImageView) itemView.findViewById(R.id.iv_thumb));
                    }
                });
                if (!videoPreviewDialogFragment.isAdded() && mSupportFragmentManager != null) {
                    if (mSupportFragmentManager.findFragmentByTag("preview_dialog") == null) {
                        videoPreviewDialogFragment.show(mSupportFragmentManager, "preview_dialog");
                    }
                }
            } else if (item instanceof LocalAlbumInfo) {
                // 预览选中的图片
                if (photoPreviewDialogFragment == null) {
                    photoPreviewDialogFragment = PhotoPreviewDialogFragment.newFragment(mPageTab);
                }
                photoPreviewDialogFragment.setModelId(mModelId);
                photoPreviewDialogFragment.setLocalEntity(item);
                photoPreviewDialogFragment.setPreviewDialogListener(new PreviewDialogFragment.PreviewDialogListener() {
                    @Override
                    public void onSelectClick(boolean select) {
                        onMediaItemSelected(position, item, (ImageView) itemView.findViewById(R.id.iv_thumb));
                    }
                });
                if (!photoPreviewDialogFragment.isAdded() && mSupportFragmentManager != null) {
                    if (mSupportFragmentManager.findFragmentByTag("preview_dialog") == null) {
                        photoPreviewDialogFragment.show(mSupportFragmentManager, "preview_dialog");
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public void setOnFinishSelectedListener(OnFinishSelectedListener listener) {
        this.onFinishSelectedListener = listener;
    }


    /**
     * Called when the header becomes fixed. The pages then take over scrolling by enabling nested
     * scrolling, and the second header replaces the title bar. The flag makes this run once until
     * the next release.
     */
    @Override
    public void onEnableNestedScrolling() {
        try {
            if (!fixedFlag) {
                setFixedFlag();
                mMainRecyclerView.setNestedScrollingEnabled(true);
                mVideoRecyclerView.setNestedScrollingEnabled(true);
                mImageRecyclerView.setNestedScrollingEnabled(true);
                mLocalAlbumView.addNestedScrollingEnabled(true);
            }
        } catch (Exception e) {
        }
    }


    /**
     * The reverse of onEnableNestedScrolling: the pages give scrolling back to the outer scroll
     * view and the title bar returns. It runs once per release.
     */
    @Override
    public void onDisableNestedScrolling() {
        try {
            if (!resetFlag) {
                setResetFlag();
                mMainRecyclerView.setNestedScrollingEnabled(false);
                mVideoRecyclerView.setNestedScrollingEnabled(false);
                mImageRecyclerView.setNestedScrollingEnabled(false);
                mLocalAlbumView.addNestedScrollingEnabled(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * offset is the visible header height. Alpha is 1 from 0 to WINDOW_NORMAL_H; above that it is
     * 1 - offset / (MAX - NORMAL), so offset 550 with 1500 and 400 gives 0.5. Height equals the
     * offset, and width is vLogW times min(offset / WINDOW_NORMAL_H, 1), so offset 200 of 400
     * gives half width.
     */
    private void setVCaptureSizeAndAlpha(int offset) {
        try {
            if (captureLogo != null) {
                if (offset >= 0 && offset <= WINDOW_NORMAL_H) {
                    captureLogo.setAlpha(1.0f);
                } else {
                    float newAlpha = 1.0f - ((offset * 1.0f) / (MAX_TOP_WINDOW - WINDOW_NORMAL_H));
                    captureLogo.setAlpha(newAlpha);
                }

                float percent = ((offset * 1.0f) / (WINDOW_NORMAL_H));

                if (percent >= 1.0f) {
                    percent = 1.0f;
                }

                ViewGroup.LayoutParams lp = captureLogo.getLayoutParams();
                lp.height = (offset);
                lp.width = ((int) (vLogW * percent));
                captureLogo.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResize(int oriention, int screenWidth) {
        updateUI(oriention, screenWidth);
    }

    /**
     * Resumes the album view only while it is the current page.
     */
    public void onResume() {
        if (mLocalAlbumView != null && tabIndex == 3) {
            mLocalAlbumView.onResume();
        }
    }

    /**
     * Shows or hides the album tab in both headers and adds or removes its pager page. Each change
     * notifies the adapter, whose count reads the shared page list.
     */
    public void hideAlbumMv(boolean hide) {
        if (hide) {
            flDir4.setVisibility(GONE);
            flDir42.setVisibility(GONE);
            if (mPageList != null && mPageList.contains(mLocalAlbumView)) {
                mPageList.remove(mLocalAlbumView);
                if (mPagerAdapter != null) {
                    mPagerAdapter.notifyDataSetChanged();
                }
            }

        } else {
            flDir4.setVisibility(VISIBLE);
            flDir42.setVisibility(VISIBLE);
            if (mPageList != null && !mPageList.contains(mLocalAlbumView)) {
                mPageList.add(mLocalAlbumView);
                if (mPagerAdapter != null) {
                    mPagerAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Serves the prebuilt page views. Each view is its own page key, so isViewFromObject compares
     * identity. Pages are added to and removed from the container by position in the shared list.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> mList;

        public ViewPagerAdapter(List<View> list) {
            this.mList = list;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            return this.mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.mList.get(position));
            return this.mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.mList.get(position));
        }
    }

    private void setFixedFlag() {
        setFlag(false);
    }

    private void setResetFlag() {
        setFlag(true);
    }

    /**
     * reset true gives the collapsed look: capture button hidden, second header hidden, title bar
     * shown. reset false gives the fixed look. The two flags always end up opposite.
     */
    private void setFlag(boolean reset) {

        if (reset) {
            resetFlag = true;
            fixedFlag = false;
            showTitleBtn(false);
            lHeader2.setVisibility(GONE);
            fTitle.setVisibility(VISIBLE);
        } else {
            fixedFlag = true;
            resetFlag = false;
            showTitleBtn(true);
            lHeader2.setVisibility(VISIBLE);
            fTitle.setVisibility(GONE);
        }
    }

    private OnPageTurnOff onPageTurnOff;

    public void setOnPageTurnOff(OnPageTurnOff onPageTurnOff) {
        this.onPageTurnOff = onPageTurnOff;
    }

    /**
     * Hides the title bar, tells the host to turn the page off, and reports a shooting-button
     * click. It is reached from drag-dismiss, the capture buttons and the header.
     */
    private void turnOff() {
        showTitleBar(false);
        if (onPageTurnOff != null) {
            onPageTurnOff.onPageTurnOff();
        }
        VlogReportManager.doClickReport("shooting_button", "vlog_upload", "", null, null, null, "", null);
    }

    /**
     * Sends a tab report carrying the tab tag, such as "video" or "album_mv".
     */
    private void logTabChange(String tag) {
        VlogReportManager.doClickReport("tag", "vlog_upload", tag, null, null, null, "", null);
    }

    public void setOnCloseActivty(OnCloseActivty listener) {
        this.onCloseActivty = listener;
    }

    public void setOnTitleShowListener(OnTitleShowListener listener) {
        this.onTitleShowListener = listener;
    }
}
