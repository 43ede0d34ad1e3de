/*
 * Holds one object and a target class, and converts between them and text through two abstract
 * hooks that subclasses supply; the charset defaults to utf-8 and is only stored and returned
 * here.
 */
package com.baidu.wolf.sdk.pubinter.httpproxy;

public abstract class AbsHttpTextProtocolAdapter<T> {
    private Object bean;
    private Class<T> valueType;
    private String charset = "utf-8";

    public AbsHttpTextProtocolAdapter(Object bean, Class<T> valueType) {
        this.bean = bean;
        this.valueType = valueType;
    }

    public void setCharSet(String charSet) {
        this.charset = charSet;
    }

    /**
     * Returns null without calling the hook when no object was given to the constructor.
     */
    public String beanToString() {
        if (bean == null) {
            return null;
        }
        return beanToString(bean);
    }

    public T stringToBean(String result) {
        return stringToBean(result, valueType);
    }

    protected abstract String beanToString(Object value);
    protected abstract T stringToBean(String str, Class<T> valueType);
    public String getCharset() {
        return charset;
    }
}
