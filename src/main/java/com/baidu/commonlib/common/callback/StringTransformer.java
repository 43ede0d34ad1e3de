package com.baidu.commonlib.common.callback;

public interface StringTransformer {

    /**
     * 自定义转化字符串结构
     *
     * @param source 原始字符串
     * @return 转化后的字符串
     */
    String transform(String source);
}
