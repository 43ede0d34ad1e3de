package com.baidu.ugc.ui.widget;

/**
 * A view bound to one data item of a list.
 */
public interface ILayoutView<T> {

    void setPosition(int position);

    void setDataSource(T object);

    void notifyDataSetChanged();

    T getDataSource();
}
