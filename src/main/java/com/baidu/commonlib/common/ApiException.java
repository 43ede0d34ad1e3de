/*
 * Carries a numeric error code and message as a checked exception. The message sits in its own
 * field and is not passed to Exception, so getErrMessage returns it while getMessage does not.
 */
package com.baidu.commonlib.common;

/**
 * Api异常，继承自Exception，表示一个带有错误码和错误信息的异常
 */

public class ApiException extends Exception
{
    private long code;
    private String errMessage;

    public ApiException(long code, String errMessage)
    {
        this.code = code;
        this.errMessage = errMessage;
    }

    public long getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getErrMessage()
    {
        return errMessage;
    }

    public void setErrMessage(String errMessage)
    {
        this.errMessage = errMessage;
    }
}
