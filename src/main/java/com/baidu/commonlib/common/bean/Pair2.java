package com.baidu.commonlib.common.bean;

/**
 * Pair2
 * @param <T> T
 * @param <K> K
 */
public class Pair2<T, K> {
    private T first;
    private K second;

    /**
     * 修改第一个参数
     * @param first T
     */
    public void setFirst(T first) {
        this.first = first;
    }

    /**
     * 修改第二个参数
     * @param second K
     */
    public void setSecond(K second) {
        this.second = second;
    }

}
