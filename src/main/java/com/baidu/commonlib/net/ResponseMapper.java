package com.baidu.commonlib.net;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.BaseResponse;

import io.reactivex.c.h;
import io.reactivex.q;
import io.reactivex.t;

public class ResponseMapper<T> implements h<BaseResponse<T>, t<T>> {

    private boolean checkHeader = true;

    @Override
    public t<T> apply(BaseResponse<T> response) {
        return toObservable(response);
    }
    public ResponseMapper(boolean checkHeader) {
        this.checkHeader = checkHeader;
    }


    public t<T> toObservable(BaseResponse<T> response) {
        if (response == null || (checkHeader && response.header == null)) {
            return q.a(new ApiException(-1, "未知错误"));
        }
        if (!checkHeader) {
            //不验证 Header
            return q.a(response.body);
        }

        long headerStatus = response.header.getStatus();
        String headerMsg = response.header.getDesc();
        if (headerStatus == 0) {
            return q.a(response.body);
        }
        long err_code = response.header.getFailureCode(-1);
        return q.a(new ApiException(err_code, headerMsg));
    }
}
