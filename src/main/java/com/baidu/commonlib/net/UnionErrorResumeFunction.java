/*
 * Used with onErrorResumeNext on the union request path: it replaces any upstream throwable with
 * the exception from CustomException.handleException, so the stream still ends with an error, only
 * of the converted type.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.CustomException;
import com.baidu.commonlib.common.bean.UnionBaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class UnionErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends UnionBaseResponse<T>>> {

    @Override
    public ObservableSource<? extends UnionBaseResponse<T>> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
        return Observable.error(CustomException.handleException(throwable));
    }
}
