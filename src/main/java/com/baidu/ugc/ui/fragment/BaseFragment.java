/*
 * The plain-Fragment counterpart of the dialog base, with the same layout-or-view creation and the
 * same ordered hook chain after the activity is created. It also tracks two visibility flags:
 * isVisible follows the user-visible hint, and isShow is true between onResume and onPause. On
 * each resume it pushes this page's tab, tag and previous tab/tag to VlogReportManager unless
 * mUseLifeTime is cleared.
 */
package com.baidu.ugc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.ui.widget.ViewInject;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    public String mPageTab = "";
    public String mPageTag = "";
    public String mPrePageTab = "";
    public String mPrePageTag = "";

    public String mPageFrom = ""; // 记录是从哪个页面跳转过来的

    protected boolean isVisible;    // fragment是否处于可显示状态

    /**
     * 是否使用生命周期重置埋点参数
     */
    public boolean mUseLifeTime = true;
    /**
     * Set true in onResume and false in onPause, so it reports whether the fragment is currently
     * resumed.
     */
    private boolean isShow = false;

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default tab is the runtime subclass's simple name; subclasses overwrite it after
        // super.onCreate.
        mPageTab = getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A nonzero resource id wins; otherwise getContentView must return a view or an
        // IllegalStateException is thrown.
        int resId = getContentResId();
        if (0 != resId) {
            return inflater.inflate(resId, container, false);
        } else {
            View contentView = getContentView(inflater, container, savedInstanceState);
            if (null != contentView) {
                return contentView;
            }
        }

        throw new IllegalStateException("you should override getContentResId or getContentView method");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContentView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass instead of using the parameter, and stores it in
        // isVisible.
        if (this.getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    protected void onInjectView(View view) {
        try {
            // Only fields declared on the runtime class are scanned. A value of 0 skips the field,
            // and an exception on one field ends the loop for the rest.
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(ViewInject.class)) {
                    ViewInject annotation = field.getAnnotation(ViewInject.class);
                    int value = annotation.value();
                    if (0 != value) {
                        field.setAccessible(true);
                        field.set(this, view.findViewById(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments first, then injection, manual lookup, listeners and finally data, so each hook can
     * rely on the previous ones.
     */
    private void initContentView() {
        onQueryArguments();
        onInjectView(getView());
        onFindView(getView());
        onBindListener();
        onApplyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
        // mUseLifeTime defaults to true. Clearing it stops every resume from resetting the report
        // tab and tag for the hosting activity.
        if (mUseLifeTime) {
            VlogReportManager.resetTabTag(getActivity(), mPageTab, mPageTag, mPrePageTab, mPrePageTag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isShow = false;
    }

    protected int getContentResId() {
        return 0;
    }

    protected View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onQueryArguments() {
    }

    protected void onFindView(View rootView) {
    }

    protected void onBindListener() {
    }

    protected void onApplyData() {
    }
}
