/*
 * Base for local-file pages built as a FrameLayout. The three-argument constructor inflates the
 * subclass layout into this view. It then calls onFindView, onBindListener and onApplyData in that
 * order, so views are looked up before listeners are wired and data is applied. Lifecycle and
 * permission callbacks are empty hooks for subclasses.
 */
package com.baidu.ugc.localfile.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.ugc.localfile.listener.OnRequestPermissionsListener;
import com.baidu.ugc.localfile.listener.OnViewLifeCallbackListener;

public abstract class BaseLocalFileView extends FrameLayout implements OnRequestPermissionsListener, OnViewLifeCallbackListener {

    protected Context mContext;
    private View mRootView;
    public String mPageTab = "";//当前TAB
    public String mPageTag = "";//当前子TAB
    public String mPrePageTab = "";//当前页面的前TAB
    public String mPrePageTag = "";//当前页面的前子TAB
    public String mPagefrom = "";//当前topic
    public boolean isReport = true;

    public BaseLocalFileView(@NonNull Context context) {
        this(context, null);
    }

    public BaseLocalFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The hooks run inside the super constructor, before subclass field initializers; a subclass
     * field with an initializer would be reset after a hook assigned it.
     */
    public BaseLocalFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mRootView = inflate(getContext(), getResourceView(), this);
        onFindView(mRootView);
        onBindListener();
        onApplyData();
    }

    /**
     * 布局资源文件
     */
    protected abstract int getResourceView();

    protected void onFindView(View rootView) {
    }

    protected void onBindListener() {
    }

    protected void onApplyData() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {

    }
}
