/*
 * Base activity that registers each instance with ActivityListManager from onCreate to onDestroy
 * and keeps the screen on. It reports resume and pause to VlogReportManager with its page fields.
 * It manages a lazily created, non-cancelable LoadingDialog and passes the window width and height
 * to resize listeners on each configuration change. When content is set from a View, SuperActivity
 * runs its query, find, bind and apply hooks first. This class then may switch the view to
 * software rendering, styles the status bar and pads the content frame below it.
 */
package com.baidu.ugc.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.app.AppConfigure;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.log.IPageInfo;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.manager.ActivityListManager;
import com.baidu.ugc.ui.widget.LoadingDialog;
import com.baidu.ugc.utils.StatusBarUtils;
import com.baidu.ugc.utils.SystemBarTintManager;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends SuperActivity implements IPageInfo {

    /**
     * Page fields that subclasses fill in; tab, tag, pre-tab, pre-tag and from go into every
     * resume and pause report, and the getters below expose tab, tag, pre-tab, pre-tag and
     * pre-loc.
     */
    public String mPagePreTab = "";
    public String mPagePreTag = "";
    public String mPagePreLoc = "";
    public String mPageEntry = "";
    public String mPageTab = "";
    public String mPageTag = "";
    public String mPagefrom = "";
    protected Context mContext;
    private SystemBarTintManager mTintManager;
    private LoadingDialog mLoadingDialog;
    /**
     * Set true in onCreate and cleared by the first finish call, which reads it to pick a branch.
     */
    private boolean mCreated = false;
    /**
     * Subclasses may set this false before calling setContentView to skip the top padding added by
     * setTop.
     */
    protected boolean isNeedsetStatusbarHeight = true;

    /**
     * Notified in insertion order on each configuration change; duplicates are rejected through
     * contains, and the list is emptied in onDestroy.
     */
    private List<OnScreenResizeInterface> onScreenResizeListeners = new ArrayList<OnScreenResizeInterface>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the ActivityListManager entry lasts as long
        // as this activity.
        ActivityListManager.getInstance().addActivity(getActivity());
        mContext = this;
        mCreated = true;
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reached from the two View-based setContentView overrides below; the layout-resource overload
     * inherited from SuperActivity does not call it.
     */
    protected void onInitStatusBar() {
        StatusBarUtils.setStatusBar(getWindow(), true, getResources().getColor(R.color.status_bar_color), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The dialog is built once and reused; nothing is shown while finishing, and any exception
     * from show is swallowed.
     */
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        if (!getActivity().isFinishing()) {
            try {
                mLoadingDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts only on BaseActivity contexts; for any other context, or null, it does nothing.
     */
    public static void showLoading(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
    }

    public void hideLoading() {
        if (mLoadingDialog != null && !isFinishing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public static void hideLoading(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoading();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Code 8 on every resume pairs with code 9 in onPause, both carrying the same page fields.
        VlogReportManager.doReport(8, getActivity(), mPageTab, mPageTag, mPagePreTab, mPagePreTag, mPagefrom);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VlogReportManager.doReport(9, getActivity(), mPageTab, mPageTag, mPagePreTab, mPagePreTag, mPagefrom);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so its window does not outlive the activity;
        // failures are ignored.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
        ActivityListManager.getInstance().removeActivity(getActivity());
        onScreenResizeListeners.clear();
    }

    public void addOnScreenResizeListener(OnScreenResizeInterface osri) {
        // contains compares with equals, so registering the same listener twice keeps one entry.
        if (!onScreenResizeListeners.contains(osri)) {
            onScreenResizeListeners.add(osri);
        }
    }

    public void removeOnScreenResizeListener(OnScreenResizeInterface osri) {
        try {
            if (onScreenResizeListeners.contains(osri)) {
                onScreenResizeListeners.remove(osri);
            }
        } catch (Exception e) {

        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and height are read once and the same pair goes to every listener; each call has
        // its own catch, so one throwing listener does not stop the ones after it.
        int width = UIUtils.getWindowWidth(this);
        int height = UIUtils.getWindowHeight(this);
        for (int i = 0; i < onScreenResizeListeners.size(); i++) {
            try {
                (onScreenResizeListeners.get(i)).onResize(width, height);
            } catch (Exception e) {
            }
        }
    }

    public static void finisAll() {
        ActivityListManager.getInstance().finisAll();
    }

    public static void addActivity(Activity activity) {
        ActivityListManager.getInstance().addActivity(activity);
    }

    public static void removeActivity(Activity activity) {
        ActivityListManager.getInstance().removeActivity(activity);
    }

    /**
     * 是否可以设置颜色
     */
    protected boolean setTintEnabled() {

        return true;
    }

    /**
     * 如果开启的话，内容是否可以加padding
     * top
     *
     * @return 是否自动设置状态栏颜色和状态栏对齐
     */
    protected boolean isFitSystemWindow() {
        return true;
    }

    /**
     * 是否是深色模式
     */
    protected boolean isStatusBarDarkMode() {
        return true;
    }

    /**
     * 状态栏浅色模式开关
     */
    protected boolean setStatusBarLightModeEnable() {
        return true;
    }

    /**
     * 子类重写此方法返回颜色id
     */
    protected int setTintColorId() {
        return 0;
    }

    /**
     * Does nothing when setTintEnabled is false or below KitKat (API 19). The tint manager must be
     * created before applyTintColor, which is a no-op while mTintManager is null; dark mode is
     * applied last.
     */
    protected void applyTint() {
        if (!setTintEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        if (isFitSystemWindow()) {
            // Null while the content frame has no child, in which case the fits-system-windows
            // step is skipped.
            View content = getContentView();
            if (content != null)
                content.setFitsSystemWindows(isFitSystemWindow());
        }
        setTranslucentStatus(true);
        mTintManager = new SystemBarTintManager(getActivity());
        mTintManager.setStatusBarTintEnabled(true);
        applyTintColor();
        mTintManager.setStatusBarDarkMode(isStatusBarDarkMode(), getActivity());


    }


    /**
     * First child of the window's android.R.id.content frame, or null when the frame is empty.
     */
    private View getContentView() {
        FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    /**
     * super runs SuperActivity's hooks first, so onFindView and the others run before the layer
     * type, status bar and padding are applied.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (isHardwareDisable()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        onInitStatusBar();
        if (isNeedsetStatusbarHeight && Build.VERSION.SDK_INT >= 19) {
            setTop();
        }
    }

    public void setContentView(View view) {
        super.setContentView(view);
        if (isHardwareDisable()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        onInitStatusBar();
        if (isNeedsetStatusbarHeight && Build.VERSION.SDK_INT >= 19) {
            setTop();
        }
    }

    /**
     * Adds the status bar height to the frame's existing top padding and tags the frame so later
     * setContentView calls leave it alone. Example: top padding 0 and a visible-frame top of 72
     * give 72; a second call sees the tag and keeps 72 rather than 144.
     */
    protected void setTop() {
        FrameLayout contentView = (FrameLayout) ((ViewGroup) getWindow().getDecorView()).findViewById(android.R.id.content);
        if (contentView.getTag() == null) {
            int statusBarHeight = 0;
            if (this instanceof Activity) {
                Rect visibleDisplayFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
                statusBarHeight = visibleDisplayFrame.top;
            }
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + statusBarHeight, contentView.getPaddingRight(), contentView.getPaddingBottom());
            contentView.setTag(true);
        }
    }

    /**
     * 兼容是否使用硬件加速
     * 是否关闭硬件加速
     *
     * @return true 关闭硬件加速 ,，默认执行AppConfigure.java里面的配置
     */
    protected boolean isHardwareDisable() {
        return AppConfigure.isHardwareDisable();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void applyTintColor() {
        if (mTintManager != null) {
            mTintManager.setTintColor(getTintColor());
        }
    }

    /**
     * A non-zero subclass id wins; zero, or an id that throws NotFoundException, falls back to
     * ugc_capture_white.
     */
    private int getTintColor() {
        try {
            return setTintColorId() != 0 ? getResources().getColor(setTintColorId()) : getResources().getColor(R.color.ugc_capture_white);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return getResources().getColor(R.color.ugc_capture_white);
        }
    }


    @Override
    public String getPageTab() {
        return mPageTab;
    }

    @Override
    public String getPageTag() {
        return mPageTag;
    }

    @Override
    public String getPreTab() {
        return mPagePreTab;
    }

    @Override
    public String getPreTag() {
        return mPagePreTag;
    }

    @Override
    public String getPreLoc() {
        return mPagePreLoc;
    }

    /**
     * Plain cast: a Context that is not an Activity throws ClassCastException here, unlike the
     * null-returning version in BaseFragmentActivity.
     */
    public static Activity toRealActivity(Context cont) {
        return (Activity) cont;
    }

    @Override
    public void finish() {
        //初始化flag
        boolean flag = mCreated;
        // Because mCreated is read and then cleared, only the first finish after onCreate can take
        // the parent branch; later calls go straight to super.finish().
        mCreated = false;

        Activity parentActivity = toRealActivity(this);
        if (parentActivity != null && parentActivity != this && flag) {
            parentActivity.finish();
        } else {
            super.finish();
        }
    }
}
