/*
 * A dialog fragment base that builds its view from a layout resource or from a view the subclass
 * creates. Once the activity is created, it runs a fixed chain of hooks: read arguments, inject
 * annotated fields, find views, bind listeners, apply data. Subclasses override only the hooks
 * they need. The public string fields carry page-report values, and the tab defaults to the
 * runtime class's simple name. show removes any earlier instance of this fragment before showing
 * it again.
 */
package com.baidu.ugc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.ugc.ui.widget.ViewInject;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {
    public String mPagePreTab = "";
    public String mPagePreTag = "";
    public String mPagePreLoc = "";
    public String mPageEntry = "";

    public String mPageTab = "";
    public String mPageTag = "";
    public String mPagefrom = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the runtime subclass's simple name, so a subclass that wants a fixed tab must
        // assign it after calling super.onCreate.
        mPageTab = getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A nonzero layout resource wins. getContentView is asked only when this returns 0, and if
        // both give nothing the fragment fails with IllegalStateException.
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

    /**
     * The order matters: arguments are read before any view hook can use them, annotated fields
     * are filled before onFindView, and onApplyData runs last, after listeners are attached.
     */
    private void initContentView() {
        onQueryArguments();
        onInjectView(getView());
        onFindView(getView());
        onBindListener();
        onApplyData();
    }

    protected void onInjectView(View view) {
        try {
            // getDeclaredFields sees only fields declared on the runtime class, not inherited
            // ones, and annotations with value 0 are skipped. Because the try wraps the whole
            // loop, a type mismatch on one field stops injection of every later field.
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

    protected int getContentResId() {
        return 0;
    }

    protected View getContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  Bundle savedInstanceState) {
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


    /**
     * 先移除已添加的实例再显示
     *
     * @param manager 管理器
     * @param tag     标签
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Commits a removal of this fragment before the superclass adds it under the tag. Any
            // exception from either step is printed and swallowed, and if the removal throws, show
            // is never reached.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
