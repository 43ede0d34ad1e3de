package com.baidu.commonlib.common.callback;

/**
 * DataCallback
 * @param <T> 返回的泛型结构
 */
public interface DataCallback<T> {

    /**
     * 确定并处理接收到并转为函数中定义的对象返回值的方法
     * @param response 接收的对象结构
     */
    void onReceivedData(T response);

    /**
     * 返回数据接收失败回调
     * @param errorCode 失败码
     */
    void onReceivedDataFailed(long errorCode);
}
