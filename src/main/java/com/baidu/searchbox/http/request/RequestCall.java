/*
 * Turns one HttpRequest into an OkHttp Call at construction and runs it either synchronously or
 * through enqueue, reporting to a ResponseCallback or a StatResponseCallback. If the request sets
 * statistics, timeouts, a params handler, retry off, a log tag or a cookie manager, the call comes
 * from a derived client; otherwise the shared client issues it. Every execute path calls
 * beginRequest, then the connectivity and wifi pre-checks, then the call, so even a failed
 * pre-check has a start time. Timing goes to two sinks on the request, the networkStat listener
 * and the requestNetStat record, which the send and finish helpers close out.
 */
package com.baidu.searchbox.http.request;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.http.Cancelable;
import com.baidu.searchbox.http.HttpConfig;
import com.baidu.searchbox.http.HttpRuntime;
import com.baidu.searchbox.http.IHttpDns;
import com.baidu.searchbox.http.RequestHandler;
import com.baidu.searchbox.http.callback.ResponseCallback;
import com.baidu.searchbox.http.callback.StatResponseCallback;
import com.baidu.searchbox.http.cookie.CookieJarImpl;
import com.baidu.searchbox.http.interceptor.LogInterceptor;
import com.baidu.searchbox.http.interceptor.ParamInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall implements Cancelable {
    private static final String TAG = "RequestCall";

    /**
     * Set once by buildCall in the constructor; every execute method and cancel act on it, and an
     * OkHttp Call can be executed only once, so a RequestCall runs at most one request.
     */
    private Call realCall;
    private HttpRequest httpRequest;
    /**
     * Handler the UIBack variants use to post callbacks; the plain variants pass null instead.
     */
    private Handler deliver;
    private RequestHandler requestHandler;
    private OkHttpClient client;

    /**
     * The call is built right away, so client options are read from httpRequest only here.
     */
    public RequestCall(HttpRequest request) {
        this.httpRequest = request;
        this.client = httpRequest.client;
        this.deliver = httpRequest.deliver;
        this.requestHandler = httpRequest.requestHandler;
        buildCall();
    }

    /**
     * True if any option needs a per-request client; e.g. a request with only readTimeout 5000
     * returns true, while one with no stats, non-positive timeouts, retry enabled, empty logTag
     * and no params handler or cookie manager returns false and shares the client unchanged.
     */
    private boolean shouldCreateNewRequest() {
        // 新建client配置
        return httpRequest.networkStat != null
                || httpRequest.requestNetStat != null
                || httpRequest.connectionTimeout > 0
                || httpRequest.writeTimeout > 0
                || httpRequest.readTimeout > 0
                || httpRequest.paramsHandler != null
                || !httpRequest.enableRetry
                || !TextUtils.isEmpty(httpRequest.logTag)
                || httpRequest.cookieManager != null;
    }

    private void buildCall() {
        Request request = httpRequest.getOkRequest();
        if (shouldCreateNewRequest()) {
            // 重新建立builder持有相同的pool
            OkHttpClient.Builder builder = client.newBuilder();
            // 统计请求时添加网络拦截器和httpdns
            if ((httpRequest.networkStat != null || httpRequest.requestNetStat != null) &&
                    HttpRuntime.getHttpContext() != null) {
                // Statistics hooks come from the runtime context and are added only when the
                // request asks for stats and a context exists.
                Interceptor networkInterceptor = HttpRuntime.getHttpContext().getNewNetworkInterceptor();
                if (networkInterceptor != null) {
                    builder.addNetworkInterceptor(networkInterceptor);
                }
                IHttpDns httpDns = HttpRuntime.getHttpContext().getNewCloneHttpDns(httpRequest);
                // The clone DNS is applied only if the returned object also implements
                // okhttp3.Dns; otherwise the client's resolver stays.
                if (httpDns != null && httpDns instanceof Dns) {
                    builder.dns((Dns) httpDns);
                }
            }
            // Timeouts are in milliseconds and apply only when positive; zero or negative keeps
            // the shared client's value, e.g. readTimeout 0 inherits, 5000 becomes five seconds.
            if (httpRequest.connectionTimeout > 0) {
                builder.connectTimeout(httpRequest.connectionTimeout,
                        TimeUnit.MILLISECONDS);
            }
            if (httpRequest.readTimeout > 0) {
                builder.readTimeout(httpRequest.readTimeout,
                        TimeUnit.MILLISECONDS);
            }
            if (httpRequest.writeTimeout > 0) {
                builder.writeTimeout(httpRequest.writeTimeout,
                        TimeUnit.MILLISECONDS);
            }
            // 修改请求参数
            if (httpRequest.paramsHandler != null) {
                // Added as an application interceptor, so the params handler sees the request once
                // per call, ahead of OkHttp's retries and redirects.
                builder.addInterceptor(new ParamInterceptor(httpRequest.paramsHandler));
            }
            // 关闭失败重试
            if (!httpRequest.enableRetry) {
                // Only the disabling case is applied; with enableRetry true the client's own retry
                // setting is kept.
                builder.retryOnConnectionFailure(false);
            }
            // 日志输出
            if (!TextUtils.isEmpty(httpRequest.logTag)) {
                // A network interceptor added after the statistics one, so it runs later in the
                // chain and logs each request actually sent on a connection.
                builder.addNetworkInterceptor(new LogInterceptor(httpRequest.logTag, httpRequest.logLevel));
            }
            // cookie 策略
            if (httpRequest.cookieManager != null) {
                builder.cookieJar(new CookieJarImpl(httpRequest.cookieManager));
            }
            // A fresh client per RequestCall; newBuilder keeps the shared client's connection pool
            // and dispatcher.
            this.realCall = builder.build().newCall(request);
        } else {
            // No per-request options: the shared client is used as is.
            this.realCall = client.newCall(request);
        }
    }

    public Call getCall() {
        return realCall;
    }

    @Override
    public void cancel() {
        // Cancelling an enqueued call makes OkHttp report onFailure, which reaches the callback
        // through sendFailResult.
        if (realCall != null) {
            realCall.cancel();
        }
    }

    private void checkNetworkConnected() throws IOException {
        if (!httpRequest.httpManager.isNetWorkConnected()) {
            throw new IOException(" no network connected");
        }
    }

    private void checkExecuteWifiOnly() throws IOException {
        if (httpRequest.isWifiOnly && !httpRequest.httpManager.isWifi()) {
            throw new IOException(" only allow wifi connected");
        }
    }

    /**
     * Connectivity is checked before wifi, so with no network the error reads no network connected
     * even for wifi-only requests; the request handler hook runs only after both checks pass, and
     * callers treat any IOException here like a transport failure.
     */
    private void executePreCheck() throws IOException {
        checkNetworkConnected();
        checkExecuteWifiOnly();
        if (requestHandler != null) {
            requestHandler.preExecuteRequest();
        }
    }

    /**
     * Blocks until the response headers arrive. Exceptions from the pre-check and from execute are
     * both recorded in the stats and rethrown; finishRequest runs in finally, so the finish time
     * is taken when execute returns, before the body is read, and also on failure.
     */
    public Response executeSync() throws IOException {
        beginRequest();
        try {
            executePreCheck();
            return realCall.execute();
        } catch (IOException e) {
            if (httpRequest.networkStat != null) {
                httpRequest.networkStat.onException(httpRequest.okRequest, e);
            }
            if (httpRequest.requestNetStat != null) {
                httpRequest.requestNetStat.exception = e;
            }
            if (HttpConfig.DEBUG) {
                Log.i(TAG, HttpConfig.TAG + " executeSync executePreCheck exception:" + e);
            }
            throw e;
        } finally {
            finishRequest();
        }
    }

    /**
     * The requestNetStat handed over already holds the start, finish and network type that
     * executeSync filled in.
     */
    public StatResponse executeStat() throws IOException {
        Response response = executeSync();
        return new StatResponse(response, httpRequest.requestNetStat);
    }

    /**
     * Passes a null Handler, so callbacks run on OkHttp's dispatcher thread, or on the calling
     * thread when the pre-check fails.
     */
    public <T> Cancelable executeStat(final StatResponseCallback<T> callback) {
        return executeStatWithHandler(null, callback);
    }

    /**
     * Posts the callbacks through the request's deliver Handler.
     */
    public <T> Cancelable executeStatUIBack(final StatResponseCallback<T> callback) {
        return executeStatWithHandler(deliver, callback);
    }

    /**
     * On a pre-check failure the call is never enqueued and the failure is reported at once; this
     * is returned in every case so the caller can cancel.
     */
    public <T> Cancelable executeStatWithHandler(final Handler handler,
                                                 final StatResponseCallback<T> callback) {
        beginRequest();
        try {
            executePreCheck();
        } catch (IOException e) {
            sendFailResult(handler, callback, e);
            if (HttpConfig.DEBUG) {
                Log.i(TAG, HttpConfig.TAG + " executeStatWithHandler executePreCheck e:" + e);
            }
            return this;
        }

        // OkHttp invokes these methods on its dispatcher thread; a non-null handler moves only the
        // delivery of the result off it.
        realCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(handler, callback, e);
                if (HttpConfig.DEBUG) {
                    Log.i(TAG, HttpConfig.TAG + " executeStatWithHandler enqueue e:" + e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                sendSuccessResult(handler, callback, response);
            }
        });
        return this;
    }

    /**
     * Null Handler: callbacks run on OkHttp's thread, or the caller's thread when the pre-check
     * fails.
     */
    public <T> Cancelable executeAsync(final ResponseCallback<T> callback) {
        return executeAsyncWithHandler(null, callback);
    }

    /**
     * Posts the callbacks through the request's deliver Handler.
     */
    public <T> Cancelable executeAsyncOnUIBack(final ResponseCallback<T> callback) {
        return executeAsyncWithHandler(deliver, callback);
    }

    /**
     * Same flow as executeStatWithHandler, but completion updates only networkStat; requestNetStat
     * gets just its start time from beginRequest.
     */
    public <T> Cancelable executeAsyncWithHandler(final Handler handler,
                                                  final ResponseCallback<T> callback) {
        beginRequest();
        try {
            executePreCheck();
        } catch (IOException e) {
            sendFailResult(handler, callback, e);
            if (HttpConfig.DEBUG) {
                Log.i(TAG, HttpConfig.TAG + " executeAsyncWithHandler e:" + e);
            }
            return this;
        }

        realCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(handler, callback, e);
                if (HttpConfig.DEBUG) {
                    Log.i(TAG, HttpConfig.TAG + " executeAsyncWithHandler enqueue e:" + e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                sendSuccessResult(handler, callback, response);
            }
        });
        return this;
    }

    /**
     * Records the exception and a finish time on networkStat, both only when a callback is given,
     * then calls onFail, posted to the handler or directly on the current thread.
     */
    private void sendFailResult(final Handler handler, final ResponseCallback callback,
                                final Exception e) {
        if (callback != null) {
            if (httpRequest.networkStat != null) {
                long ts = System.currentTimeMillis();
                httpRequest.networkStat.onException(httpRequest.okRequest, e);
                httpRequest.networkStat.onFinish(httpRequest.okRequest, ts);
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        callback.onFail(e);
                    }
                });
            } else {
                callback.onFail(e);
            }
        }
    }

    /**
     * Unlike the ResponseCallback overload, stats are recorded even without a callback, with one
     * timestamp shared by networkStat's finish and requestNetStat's finishTs, plus the exception
     * and the network type.
     */
    private void sendFailResult(final Handler handler, final StatResponseCallback callback,
                                final Exception e) {
        long finishTs = System.currentTimeMillis();
        if (httpRequest.networkStat != null) {
            httpRequest.networkStat.onException(httpRequest.okRequest, e);
            httpRequest.networkStat.onFinish(httpRequest.okRequest, finishTs);
        }
        if (httpRequest.requestNetStat != null) {
            httpRequest.requestNetStat.exception = e;
            httpRequest.requestNetStat.finishTs = finishTs;
            httpRequest.requestNetStat.netType = httpRequest.httpManager.getNetworkInfo();
        }
        if (callback != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        callback.onFail(e);
                    }
                });
            } else {
                callback.onFail(e);
            }
        }
    }

    /**
     * finishRequest runs before parseResponse, so the recorded finish leaves out parsing time and
     * the parser sees a filled requestNetStat. Parsing happens on the current thread; only
     * onSuccess or onFail is posted. A null entity becomes onFail with an IOException, and
     * onSuccess gets the HTTP status code. If parsing, or a direct callback call, throws,
     * sendFailResult records the exception and sends onFail, so networkStat then receives a second
     * onFinish and finishTs is taken again.
     */
    private <T> void sendSuccessResult(final Handler handler,
                                       final StatResponseCallback<T> callback,
                                       final Response response) {
        if (callback != null) {
            try {
                finishRequest();
                final T entity = callback.parseResponse(response, response.code(), httpRequest.requestNetStat);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (entity != null) {
                                callback.onSuccess(entity, response.code());
                            } else {
                                callback.onFail(new IOException("parse response return null"));
                            }
                        }
                    });
                } else {
                    if (entity != null) {
                        callback.onSuccess(entity, response.code());
                    } else {
                        callback.onFail(new IOException("parse response return null"));
                    }
                }
            } catch (Exception e) {
                sendFailResult(handler, callback, e);
            }
        } else {
            // No one reads the body: the finish is recorded and the connection given back.
            finishRequest();
            response.close();
        }
    }

    /**
     * The finish is recorded on networkStat before parsing; a null entity becomes onFail, and an
     * exception from parsing or from a direct callback call goes to sendFailResult, which records
     * the exception and another finish.
     */
    private <T> void sendSuccessResult(final Handler handler,
                                       final ResponseCallback<T> callback,
                                       final Response response) {
        if (callback != null) {
            try {
                if (httpRequest.networkStat != null) {
                    long finishTs = System.currentTimeMillis();
                    httpRequest.networkStat.onFinish(httpRequest.okRequest, finishTs);
                }
                final T entity = callback.parseResponse(response, response.code());
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (entity != null) {
                                callback.onSuccess(entity, response.code());
                            } else {
                                callback.onFail(new IOException("parse response return null"));
                            }
                        }
                    });
                } else {
                    if (entity != null) {
                        callback.onSuccess(entity, response.code());
                    } else {
                        callback.onFail(new IOException("parse response return null"));
                    }
                }
            } catch (Exception e) {
                sendFailResult(handler, callback, e);
            }
        } else {
            // Matches the stat overload's no-callback branch, but records only on networkStat.
            if (httpRequest.networkStat != null) {
                httpRequest.networkStat.onFinish(httpRequest.okRequest, System.currentTimeMillis());
            }
            response.close();
        }
    }

    /**
     * Called first by every execute method, before the pre-checks; one timestamp feeds both sinks,
     * so their start times match.
     */
    private void beginRequest() {
        long startTS = System.currentTimeMillis();
        if (httpRequest.networkStat != null) {
            httpRequest.networkStat.onStartExecute(httpRequest.okRequest, startTS);
        }
        if (httpRequest.requestNetStat != null) {
            httpRequest.requestNetStat.startTs = startTS;
        }
    }

    /**
     * The end of a request: both statistics sinks get the same finish time, and the stat record
     * also gets the network type.
     */
    private void finishRequest() {
        // Called from executeSync's finally block and, for stat callbacks, just before a
        // successful response is parsed.
        long finishTs = System.currentTimeMillis();
        if (httpRequest.networkStat != null) {
            httpRequest.networkStat.onFinish(httpRequest.okRequest, finishTs);
        }
        if (httpRequest.requestNetStat != null) {
            httpRequest.requestNetStat.finishTs = finishTs;
            httpRequest.requestNetStat.netType = httpRequest.httpManager.getNetworkInfo();
        }
    }
}
