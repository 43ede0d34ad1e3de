/*
 * FragmentActivity base that registers each instance with ActivityListManager between onCreate and
 * onDestroy and reports resume and pause to VlogReportManager. It shows and hides a lazily
 * created, non-cancelable LoadingDialog and dismisses it on destroy. Resize listeners receive the
 * window width and height on every configuration change. Status bar tinting runs only through
 * applyTint and its overridable hooks. Unlike BaseActivity, there is no keep-screen-on flag, no
 * setContentView override and no top padding.
 */
package com.baidu.ugc.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.baidu.ugc.R;
import com.baidu.ugc.UgcSdk;
import com.baidu.ugc.interfaces.OnScreenResizeInterface;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.manager.ActivityListManager;
import com.baidu.ugc.ui.widget.LoadingDialog;
import com.baidu.ugc.utils.SystemBarTintManager;
import com.baidu.ugc.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends SuperFragmentActivity {

    /**
     * Page fields set by subclasses; tab, tag, pre-tab and pre-tag go into every resume and pause
     * report, and mPageSource is exposed by getPageSource.
     */
    protected String mPagePreTab = "";
    protected String mPagePreTag = "";
    protected String mPageSource = "";
    protected String mPageFrom = "";
    protected String mPageTab = "";
    protected String mPageTag = "";
    private SystemBarTintManager mTintManager;
    protected Context mContext;
    /**
     * Set in onCreate and cleared by the first finish call.
     */
    private boolean mCreated = false;
    private LoadingDialog mLoadingDialog;
    /**
     * Notified in insertion order on each configuration change; duplicates are rejected through
     * contains.
     */
    private List<OnScreenResizeInterface> onScreenResizeListeners = new ArrayList<OnScreenResizeInterface>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, tying the ActivityListManager entry to this
        // activity's lifetime.
        ActivityListManager.getInstance().addActivity(getActivity());
        mContext = this;
        mCreated = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Builds the dialog once, shows it only while the activity is not finishing, and swallows any
     * exception from show.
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
     * Delegates only to BaseActivity contexts; for any other context, a BaseFragmentActivity
     * included, it does nothing, whereas hideLoading(Context) below handles both types.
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
        } else if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).hideLoading();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The last report argument is mPreLoc from UgcSdk's start data, or null when getStartData
        // returns null; code 8 here pairs with code 9 in onPause.
        VlogReportManager.doReport(8, getActivity(), mPageTab, mPageTag, mPagePreTab, mPagePreTag, UgcSdk.getInstance().getStartData() != null ? UgcSdk.getInstance().getStartData().mPreLoc : null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VlogReportManager.doReport(9, getActivity(), mPageTab, mPageTag, mPagePreTab, mPagePreTag, UgcSdk.getInstance().getStartData() != null ? UgcSdk.getInstance().getStartData().mPreLoc : null);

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
    }

    protected boolean setTintEnabled() {

        return true;
    }

    protected boolean isFitSystemWindow() {
        return true;
    }

    protected boolean isStatusBarDarkMode() {
        return true;
    }

    /**
     * 子类重写此方法返回颜色id
     */
    protected int setTintColorId() {
        return 0;
    }


    /**
     * Skipped when tint is disabled or below KitKat. Otherwise the first content child fits system
     * windows and the translucent status bit is set. The tint manager is then created before its
     * color and dark mode are applied, since applyTintColor does nothing while mTintManager is
     * null.
     */
    protected void applyTint() {
        if (!setTintEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        if (isFitSystemWindow()) {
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
     * First child of android.R.id.content, or null before any content is set.
     */
    private View getContentView() {
        FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        return content.getChildAt(0);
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


    public String getPageTab() {
        return mPageTab;
    }

    public String getPageTag() {
        return mPageTag;
    }

    public String getPreTab() {
        return mPagePreTab;
    }

    public String getPreTag() {
        return mPagePreTag;
    }

    public String getPageSource() {
        return mPageSource;
    }

    /**
     * Returns null for any Context that is not an Activity instead of throwing.
     */
    public static Activity toRealActivity(Context cont) {
        if (cont instanceof Activity) {
            return (Activity) cont;
        } else {
            return null;
        }
    }

    @Override
    public void finish() {
        //初始化flag
        boolean flag = mCreated;
        // Reading and then clearing mCreated means only the first finish after onCreate can take
        // the parent branch; later calls go to super.finish().
        mCreated = false;

        Activity parentActivity = toRealActivity(this);
        if (parentActivity != null && parentActivity != this && flag) {
            parentActivity.finish();
        } else {
            super.finish();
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
     * contains uses equals, so the same listener is kept once; any exception is swallowed.
     */
    public void addOnScreenResizeListener(OnScreenResizeInterface osri) {
        try {
            if (!onScreenResizeListeners.contains(osri)) {
                onScreenResizeListeners.add(osri);
            }
        } catch (Exception e) {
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

    /**
     * Width and height are read once and passed to every listener in order; each call has its own
     * catch, so one failure does not skip the rest.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int width = UIUtils.getWindowWidth(this);
        int height = UIUtils.getWindowHeight(this);
        for (int i = 0; i < onScreenResizeListeners.size(); i++) {
            try {
                (onScreenResizeListeners.get(i)).onResize(width, height);
            } catch (Exception e) {
            }
        }
    }

}
