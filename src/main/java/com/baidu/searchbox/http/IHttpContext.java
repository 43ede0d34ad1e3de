/*
 * Contract for the runtime context that RequestCall gets from HttpRuntime: besides an init hook,
 * it supplies per-request network interceptors and DNS resolvers for statistics, accepts a
 * statistics record, and can prefetch DNS for a domain.
 */
package com.baidu.searchbox.http;

import com.baidu.searchbox.http.request.HttpRequest;
import com.baidu.searchbox.http.statistics.NetworkInfoRecord;

import okhttp3.Interceptor;

public interface IHttpContext {

    /**
     * 初始化
     */
    void init();

    /**
     * 全局网络拦截器，可统计网络请求
     */
    Interceptor getNewNetworkInterceptor();

    /**
     * 获取默认httpdns
     */
    IHttpDns getNewHttpDns();

    /**
     * 获取clone默认httpdns
     */
    IHttpDns getNewCloneHttpDns(HttpRequest request);

    /**
     * 设置请求的统计类
     * @param ipPortRecord
     */
    void setNetworkInfoRecord(NetworkInfoRecord ipPortRecord);

    /**
     * 预拉取dns域名解析结果
     * @param domain
     */
    void prefetchDnsResult(final String domain);
}
