/*
 * Base class for data-bound RelativeLayouts, matching MLinearLayout step for step. Each
 * constructor runs initializeLayout: it inflates getLayoutResId, injects @ViewInject fields by
 * reflection, then calls onFindView and onBindListener. setDataSource stores the item and calls
 * onApplyData and onBindListener again; notifyDataSetChanged reapplies the stored item. The hooks
 * run inside the superclass constructor, before subclass field initializers, which later overwrite
 * any value a hook gives to such fields.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

public abstract class MRelativeLayout<T> extends com.baidu.ugc.ui.widget.framework.MRelativeLayout implements ILayoutView<T> , ITheme {

    protected T mDataItem;

    protected Context mContext;

    protected int mPosition = 0;

    public MRelativeLayout(Context context) {
        super(context);
        initializeLayout(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    protected void initializeLayout(Context context) {
        mContext = context;
        // The layout must be inflated first, because injection and onFindView look up its children
        // by id.
        seContentView();
        onInjectView();
        onFindView();
        onBindListener();
        onChangeTheme();
    }

    /**
     * A layout id of 0, the default, inflates nothing; otherwise the layout's children are
     * attached directly to this view.
     */
    protected void seContentView() {
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            LayoutInflater.from(mContext).inflate(layoutResId, this, true);
        }
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void setDataSource(T object) {
        mDataItem = object;
        onApplyData();
        // Listeners are bound again for every item, so onBindListener must tolerate repeated
        // calls.
        onBindListener();
        onChangeTheme();
    }

    @Override
    public void notifyDataSetChanged() {
        onApplyData();
        onChangeTheme();
    }

    @Override
    public T getDataSource() {
        return mDataItem;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void onInjectView() {
        try {
            // Scans only fields declared by the runtime class. Ids of 0 are skipped, and an id
            // that is not found stores null. A field whose type cannot hold a View throws
            // IllegalArgumentException, which is printed and ends the loop for the remaining
            // fields.
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                // 判断字段上面是否存在ViewInject注解
                if (field.isAnnotationPresent(ViewInject.class)) {
                    // 获取注解
                    ViewInject annotation = field.getAnnotation(ViewInject.class);
                    int id = annotation.value();
                    if (id != 0) {
                        field.setAccessible(true);
                        field.set(this, findViewById(id));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected void onFindView() {
    }

    protected void onBindListener() {

    }

    protected abstract void onApplyData();

    @Override
    public void onApplyTheme(String theme) {

    }

    /**
     * Final and empty; theme handling belongs in onApplyTheme.
     */
    @Override
    public final void onChangeTheme(String theme) {
        //子类以onApplyTheme替代
    }

    protected final void onChangeTheme() {
    }


}
