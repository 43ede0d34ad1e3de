/*
 * Unwraps a BaseResponse envelope in the flatMap step of NetWorkManager, emitting the body on
 * success or an ApiException otherwise. With isNeedParseHeader false the header is ignored and the
 * body is emitted even when the header is null.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ResponseFunction<T> implements Function<BaseResponse<T>, ObservableSource<T>> {

    private boolean isNeedParseHeader = true;

    public ResponseFunction(boolean isNeedParseHeader) {
        this.isNeedParseHeader = isNeedParseHeader;
    }

    @Override
    public ObservableSource<T> apply(@io.reactivex.annotations.NonNull BaseResponse<T> response) throws Exception {
        // A null response, or a null header when headers are checked, yields the generic -1
        // ApiException.
        if (response == null || (isNeedParseHeader && response.header == null)) {
            return Observable.error(new ApiException(-1, "未知错误"));
        }
        if (!isNeedParseHeader) {
            return Observable.just(response.body);
        }
        long status = response.header.getStatus();
        String desc = response.header.getDesc();
        // Status 0 means success; any other status becomes an ApiException with getFailureCode(-1)
        // and desc, which is the code the ERROR_CODES check in NetWorkManager compares.
        if (status == 0) {
            return Observable.just(response.body);
        } else {
            long missErrorCode = response.header.getFailureCode(-1);
            return Observable.error(new ApiException(missErrorCode,desc));
        }
    }
}
