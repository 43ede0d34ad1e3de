/*
 * Unwraps the two-level union envelope: the header status must be 0, then the first item of
 * body.data must have status 0, and that item's data is emitted. Each failure becomes an
 * ApiException for the listener in exceutePostForUnion.
 */
package com.baidu.commonlib.net;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.UnionBaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class UninResponseFunction<T> implements Function<UnionBaseResponse<T>, ObservableSource<T>> {

    @Override
    public ObservableSource<T> apply(@io.reactivex.annotations.NonNull UnionBaseResponse<T> response) throws Exception {
        if (response == null || response.header == null) {
            return Observable.error(new ApiException(-1, "未知错误"));
        }
        long status = response.header.getStatus();
        String desc = response.header.getDesc();
        if (status == 0) {
            // A null or empty body.data, or a null first item, yields the generic -1 error; items
            // after the first are ignored.
            if(response.body == null || response.body.data == null || response.body.data.size() <= 0 || response.body.data.get(0) == null) {
                return Observable.error(new ApiException(-1, "未知错误"));
            }
            UnionBaseResponse.UnionData unionData = response.body.data.get(0);
            if (unionData.status == 0) {
                return Observable.just(unionData.data);
            } else {
                // Item failure uses the item's own status and msg, e.g. status 5 with msg m gives
                // ApiException(5, m).
                return Observable.error(new ApiException(unionData.status, unionData.msg));
            }
        } else {
            // Header failure uses getFailureCode(-1) and desc, as in ResponseFunction.
            long missErrorCode = response.header.getFailureCode(-1);
            return Observable.error(new ApiException(missErrorCode,desc));
        }
    }
}
