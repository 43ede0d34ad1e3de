/*
 * Base class for data-bound LinearLayouts. Each constructor runs initializeLayout, which inflates
 * getLayoutResId, fills @ViewInject fields by reflection, then calls the onFindView and
 * onBindListener hooks. setDataSource stores the item and calls onApplyData and onBindListener
 * again, and notifyDataSetChanged reapplies the stored item. The hooks run during the superclass
 * constructor, before subclass field initializers, and those initializers overwrite any value a
 * hook gives to such fields.
 */
package com.baidu.ugc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

public abstract class MLinearLayout<T> extends com.baidu.ugc.ui.widget.framework.MLinearLayout implements ILayoutView<T> , ITheme {

    protected T mDataItem;

    protected Context mContext;

    protected int mPosition = 0;

    public MLinearLayout(Context context) {
        super(context);
        initializeLayout(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    protected void initializeLayout(Context context) {
        mContext = context;
        // Inflation must come first, because the injection and lookups below use findViewById on
        // the inflated children.
        seContentView();
        onInjectView();
        onFindView();
        onBindListener();
        onChangeTheme();
    }

    /**
     * The default id of 0 inflates nothing; otherwise the layout's children are attached directly
     * to this view.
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
        // Listeners are bound again for every item, so onBindListener must be safe to call
        // repeatedly.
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
            // Only fields declared by the runtime class itself are scanned. An id of 0 is skipped,
            // and an id that is not found sets the field to null. A field whose type does not
            // accept a View throws IllegalArgumentException, which is printed and stops injection
            // of the remaining fields.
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
     * Final and empty; subclasses override onApplyTheme instead.
     */
    @Override
    public final void onChangeTheme(String theme) {
        //子类以onApplyTheme替代
    }

    protected final void onChangeTheme() {
    }


}
