/*
 * Used with onErrorResumeNext, so any upstream failure of any type is re-emitted as an
 * ApiException built by ExceptionConverter. It never resumes with data, so the stream still ends
 * in error, and subscribers only have to test for one exception type.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.ExceptionConverter;
import com.baidu.commonlib.common.bean.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends BaseResponse<T>>> {
    @Override
    public ObservableSource<? extends BaseResponse<T>> apply(Throwable throwable) {
        return errorToResponse(throwable);
    }

    public ObservableSource<? extends BaseResponse<T>> errorToResponse(Throwable throwable) {
        ApiException apiException;

        apiException = ExceptionConverter.toApiException(throwable);
        return Observable.error(apiException);
    }
}
