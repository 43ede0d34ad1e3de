/*
 * Unwraps a BaseResponse envelope into its body inside flatMap, turning a missing or failing
 * header into an ApiException so the problem reaches onError instead of onNext.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ResponseMapper<T> implements Function<BaseResponse<T>, ObservableSource<T>> {

    private boolean checkHeader = true;

    @Override
    public ObservableSource<T> apply(BaseResponse<T> response) {
        return toObservable(response);
    }
    public ResponseMapper(boolean checkHeader) {
        this.checkHeader = checkHeader;
    }


    public ObservableSource<T> toObservable(BaseResponse<T> response) {
        // A null response always fails with -1; a null header fails only when checkHeader is true,
        // because otherwise the header is never read.
        if (response == null || (checkHeader && response.header == null)) {
            return Observable.error(new ApiException(-1, "未知错误"));
        }
        if (!checkHeader) {
            //不验证 Header
            return Observable.just(response.body);
        }

        long headerStatus = response.header.getStatus();
        String headerMsg = response.header.getDesc();
        if (headerStatus == 0) {
            return Observable.just(response.body);
        }
        // On non-zero status the error carries the header's failure code, with -1 passed as the
        // fallback, and the header's desc as its message.
        long err_code = response.header.getFailureCode(-1);
        return Observable.error(new ApiException(err_code, headerMsg));
    }
}
