package com.baidu.commonlib.net;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.ExceptionConverter;
import com.baidu.commonlib.common.bean.BaseResponse;

import io.reactivex.c.h;
import io.reactivex.q;
import io.reactivex.t;

public class ErrorResumeFunction<T> implements h<Throwable, t<? extends BaseResponse<T>>> {
    @Override
    public t<? extends BaseResponse<T>> apply(Throwable throwable) {
        return errorToResponse(throwable);
    }

    public t<? extends BaseResponse<T>> errorToResponse(Throwable throwable) {
        ApiException apiException;

        apiException = ExceptionConverter.toApiException(throwable);
        return q.a(apiException);
    }
}
