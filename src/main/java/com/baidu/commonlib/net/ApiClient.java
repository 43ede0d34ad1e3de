/*
 * Sends JSON requests through one Retrofit and OkHttp stack. When the server rejects the session
 * with one of the retry codes, it logs in again with the stored credentials and repeats the same
 * request. Construction order matters: a field initializer builds the OkHttp client, then the
 * instance initializer builds Retrofit and the service on top of it. request converts the body,
 * posts it on an IO thread, switches to the main thread, maps failures to ApiException and unwraps
 * the server envelope before the callback runs. doLogin hands the login to HttpConnection, and its
 * callback stores the new session before the retry.
 */
package com.baidu.commonlib.net;

import android.content.Context;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.DoLoginRequest;
import com.baidu.commonlib.common.bean.DoLoginResponse;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.callback.ApiCallback;
import com.baidu.commonlib.common.callback.ApiService;
import com.baidu.commonlib.common.callback.StringTransformer;
import com.baidu.commonlib.net.converter.ConverterFactories;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.Logger;
import com.baidu.commonlib.util.OrderedMap;
import com.baidu.commonlib.util.PrefsStore;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * request network
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "FieldCanBeLocal"})
public class ApiClient {
    private static final String TAG = "d";

    // Shared by every toJson call and built with no custom settings, so all bodies get Gson's
    // default serialization.
    public static final Gson gson = new Gson();

    // Declared before the instance initializer so the client already exists when createRetrofit
    // passes it to the Retrofit builder; moving the initializer above this field would hand
    // Retrofit a null client.
    private OkHttpClient okHttpClient = createOkHttpClient();

    private Retrofit retrofit;

    private ApiService apiService;
    //需要重新登录一次的errCode
    public static final int[] retryCodes = {
            8206,
            8101,
            8201
    };

    // Holder idiom: the JVM initializes this nested class, and so builds the single ApiClient,
    // only on the first getInstance call, and class initialization runs once even if several
    // threads call at the same time.
    private static class SingletonHolder {
        private static final ApiClient instance = new ApiClient();
    }

    /**
     * 获取ApiClient单例
     *
     * @return ApiClient
     */
    public static ApiClient getInstance() {
        return SingletonHolder.instance;
    }

    {
        // Runs after the field initializers above it, so okHttpClient is set; Retrofit must exist
        // before createApiService, which calls retrofit.create.
        retrofit = createRetrofit();

        apiService = createApiService();
    }

    /**
     * 返回一个Retrofit
     *
     * @return retrofit
     */
    private Retrofit createRetrofit() {
        // Builds only once; later calls, including the one made by each request, return the cached
        // instance, so API_BASE_URL is read from config only at construction.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(ConfigUtil.getConfig(DataManager.getInstance().getContext(), "API_BASE_URL"))
                    .addConverterFactory(ConverterFactories.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//直接返回Observable
                    .build();
        }
        return retrofit;
    }

    /**
     * 初始化一个ApiService
     *
     * @return ApiService
     */
    private ApiService createApiService() {
        // Filled once during construction; request does not read this field but creates its own
        // ApiService from retrofit on every call.
        if (apiService == null) {
            synchronized (ApiService.class) {
                apiService = retrofit.create(ApiService.class);
            }
        }
        return apiService;
    }

    /**
     * OkHttp客户端
     *
     * @return OkHttpClient
     */
    public OkHttpClient createOkHttpClient() {
        // The field is null only while its own initializer is running, so the client is built once
        // per ApiClient and any later call returns that same client.
        if (okHttpClient != null)
            return okHttpClient;

        // BODY level logs headers plus full request and response bodies through Logger under TAG.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor((message) -> Logger.info(TAG, message));

        logging.setLevel(logLevel);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connect, write and read each time out after 30 seconds; TLS uses the socket factory and
        // the first trust manager from SslConfig, which must be an X509TrustManager or the cast
        // throws.
        builder.addInterceptor(logging)
                //连接超时
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                //写入超时
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                //读取超时
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(
                        SslConfig.getSocketFactory(),
                        (X509TrustManager) SslConfig.getTrustManagers()[0]
                )
                //HTTPS HOST 验证
                .hostnameVerifier(SslConfig.getHostnameVerifier());
        return builder.build();

    }


    /**
     * 数据请求
     *
     * @param body            请求数据
     * @param stringConverter body的数据转换对象
     * @param callback        请求状态回调方法
     * @param checkHeader     是否验证数据
     * @param requestType     请求类型
     */
    public void request(Object body,
                        String uri,
                        StringTransformer stringConverter,
                        ApiCallback callback,
                        boolean checkHeader,
                        int requestType) {

        // Without a converter or a callback the call is dropped silently: nothing is sent and the
        // caller is not told.
        if (stringConverter == null || callback == null) {
            return;
        }
        // Returns the cached Retrofit; a new ApiService proxy is still created from it on every
        // call.
        retrofit = createRetrofit();
        //noinspection unchecked
        retrofit.create(ApiService.class)
                .postRequest(stringConverter.transform(toJson(body)), uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new ErrorResumeFunction())
                .flatMap(new ResponseMapper(checkHeader))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        Logger.info(TAG, "onSubscribe!");
                    }

                    @Override
                    public void onNext(Object o) {
                        Logger.info(TAG, "onNext!");
                        try {
                            // Each emitted body is serialized back to JSON and passed to the
                            // callback with requestType; a serialization failure is only printed,
                            // so the callback then receives nothing.
                            String jsonStr = JsonMapper.toJson(o);
                            //noinspection unchecked
                            callback.onError(requestType, jsonStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //登录
                        Logger.info(TAG, "onError, exception is: " + e.getMessage());
                        // Only ApiException is acted on, since ErrorResumeFunction converts
                        // upstream failures and ResponseMapper raises ApiException itself; any
                        // other throwable is only logged and the callback is never called.
                        if (e instanceof ApiException) {
                            // A code in retryCodes (8206, 8101 or 8201) starts a login instead of
                            // an error report, and the return skips the onApiError below, so the
                            // caller sees either the retried result or a login failure.
                            for (int errCode : retryCodes) {
                                if (((ApiException) e).getCode() == errCode) {
                                    doLogin(new HttpConnection.ResponseCallback() {
                                        @Override
                                        public void onStringResult(int resourceType, String jsonStr) {
                                            // The retry carries the session of this login; a refused login ends the
                                            // request, else the same expired session would be sent again without end.
                                            DoLoginResponse response = null;
                                            try {
                                                response = JsonMapper.fromJson(jsonStr, DoLoginResponse.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (response == null || response.getRetcode() != 0) {
                                                callback.onApiError(new ApiException(-1, "未知错误"));
                                                return;
                                            }
                                            // Written to DataManager before the retry;
                                            // HttpConnection.buildParams reads sessionID as the
                                            // header password.
                                            DataManager.getInstance().sessionID = response.getSt();
                                            request(body, uri, stringConverter, callback, checkHeader, requestType);
                                        }

                                        // A network or parse failure of the login arrives as an
                                        // error code, and a failing login header arrives as a
                                        // ResHeader; both end the request with code -1.
                                        @Override
                                        public void onLongResult(int resourceType, long errorCode) {
                                            callback.onApiError(new ApiException(-1, "未知错误"));
                                        }

                                        @Override
                                        public void onHeaderResult(int resourceType, ResHeader resHeader) {
                                            callback.onApiError(new ApiException(-1, "未知错误"));
                                        }
                                    });
                                    return;
                                }
                            }
                            // Any other ApiException, such as a non-zero header status raised by
                            // ResponseMapper, goes to the callback unchanged.
                            callback.onApiError((ApiException) e);
                        } else {
                            Logger.info(TAG, "onError! exception not belong to ApiException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.info(TAG, "onComplete!");
                    }
                });
    }


    /**
     * 将对象转为json string
     *
     * @param value json类型的对象
     * @return json string
     */
    private static String toJson(Object value) {
        // A null body becomes an empty string and a String is passed through as it is, so text
        // that is already JSON is not encoded twice; for example, the String abc is sent as abc,
        // not as the quoted "abc" that Gson would produce.
        if (value == null) {
            return "";
        }

        if (value instanceof String) return (String) value;
        return gson.toJson(value);
    }


    /**
     * 使用保存的账号密码重新登录
     * */
    private void doLogin(HttpConnection.ResponseCallback callback) {
        // Credentials come from the PrefsStore keys account_key and password_key; the account goes
        // into the pipe-joined body, and the password goes inside the DoLoginRequest JSON.
        Context context = DataManager.getInstance().getContext();

        String accountKey = PrefsStore.getValue(context, "account_key");
        String passwordKey = PrefsStore.getValue(context, "password_key");

        DoLoginRequest doLoginRequest = new DoLoginRequest();
        doLoginRequest.setPassword(passwordKey);
        doLoginRequest.setImageSsid("-1");
        OrderedMap params = new OrderedMap();

        StringBuilder paramBuilder = new StringBuilder();

        // Body layout is account|token|doLogin|uuid|json; if the JSON step fails, the string still
        // ends with the trailing pipe and carries no JSON.
        paramBuilder.append(accountKey).append('|')
                .append(ConfigUtil.getConfig(context, "token")).append('|')
                .append("doLogin").append('|')
                .append(DataManager.getInstance().getUUID()).append('|');
        try {
            paramBuilder.append(JsonMapper.toJson(doLoginRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The login URL uses the same API_BASE_URL as Retrofit; tracker 0 and resource type 1
        // decide how HttpConnection builds the tracker and encodes the body.
        String api = ConfigUtil.getConfig(context, "API_BASE_URL") + "sem/common/LoginService";
        // The StringBuilder itself is stored; HttpConnection turns it into text through toString
        // or JSON, depending on whether resource type 1 is in ApiRouteTable.encryptedCodes.
        params.put("body", paramBuilder);
        params.put("tracker", "0");
        // Asynchronous: the login result reaches the given callback later, after doLogin has
        // returned.
        HttpConnection.postAsync(context, params, api, callback, 1);
    }


}
