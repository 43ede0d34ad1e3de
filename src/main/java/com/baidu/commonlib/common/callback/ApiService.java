package com.baidu.commonlib.common.callback;

import com.baidu.commonlib.common.bean.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * ApiService
 */
public interface ApiService {


    /**
     * @param param 请求的参数body
     * @param url   地址
     * @return call
     */
    @POST
    Observable<BaseResponse<Object>> postRequest(@Body String param, @Url String url);

}
