/*
 * Wraps one shared OkHttp client and Retrofit instance to post JSON requests, download files and
 * log in again without user input. exceutePostForDr and exceutePostForUnion serialize a request
 * object, post it on an IO thread, switch to the main thread, convert transport failures, unwrap
 * the response envelope with ResponseFunction or UninResponseFunction, and report a JSON string or
 * an ApiException to the listener. On the first path, a session error code triggers doLogin and
 * then replays the same request. downloadFileSync and downloadFileASync stream a response body
 * into a file, the async one reporting progress through IProgressCallback.
 */
package com.baidu.commonlib.net;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.bean.DoLoginRequest;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.common.iview.ApiRequestListener;
import com.baidu.commonlib.common.iview.IProgressCallback;
import com.baidu.commonlib.common.iview.IRequestNetPre;
import com.baidu.commonlib.common.iview.RequestApi;
import com.baidu.commonlib.net.converter.GsonConverterFactory;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.commonlib.util.FengchaoParameters;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.LogUtil;
import com.baidu.commonlib.util.SharedPreferenceUtils;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;


import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 网络请求对外提供的接口
 *
 */
public class NetWorkManager {

    private static final String TAG = "NetWorkManager";

    /**
     * Both timeouts are in milliseconds because getOkHttpClient passes TimeUnit.MILLISECONDS, so
     * 30000 means 30 seconds.
     */
    public static final int CONNECTION_TIMEOUT = 30000;  //超时时间

    /**
     * Applied to both the read and the write timeout of the client.
     */
    public static final int SOCKE_TTIMEOUT = 30000;

    /**
     * Holder class: the JVM initializes it, and so builds the single NetWorkManager, on the first
     * getInstance call, and class initialization runs that creation once even across threads.
     */
    private static class SingleInstance {
        private static final NetWorkManager instance = new NetWorkManager();
    }

    public static NetWorkManager getInstance() {
        return SingleInstance.instance;
    }

    /**
     * These three fields are initialized in declaration order and each getter reads the field
     * above it: getRetrofit passes mOkHttpClient to the builder and getRequestApi dereferences
     * mRetrofit, so reordering them would make construction fail.
     */
    private OkHttpClient mOkHttpClient = getOkHttpClient();

    private Retrofit mRetrofit = getRetrofit();

    private RequestApi mRequestApi = getRequestApi();

    public static final Gson GSON = new Gson();

    /**
     * Builds Retrofit only while mRetrofit is null; later calls return the cached instance, so the
     * methods that reassign mRetrofit from it keep the same object.
     */
    private Retrofit getRetrofit() {
        if(mRetrofit == null) {
            // The base URL is the API_BASE_URL meta value; Retrofit rejects a base URL not ending
            // in '/', and doLogin appends a relative path to the same value. The RxJava2 adapter
            // lets RequestApi methods return Observables.
            mRetrofit = new Retrofit.Builder()
                    .client(mOkHttpClient)
                    .baseUrl(ConfigEnvironAttributes.getMetaValueByKey(DataManager.getInstance().getContext(), "API_BASE_URL"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    private RequestApi getRequestApi() {
        if (mRequestApi == null) {
            synchronized (RequestApi.class) {
                mRequestApi = mRetrofit.create(RequestApi.class);
            }
        }
        return mRequestApi;
    }

    /**
     * Returns the cached client when set; otherwise builds a new one, which happens during field
     * initialization since mOkHttpClient is still null then. The new client is not stored here;
     * the field initializer stores it.
     */
    public OkHttpClient getOkHttpClient() {
        if (mOkHttpClient != null) {
            return mOkHttpClient;
        }
        //日志显示级别
        //新建log拦截器
        HttpLoggingInterceptor.Level level= HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor loggingInterceptor=new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger(){
            @Override
            public void log(String message) {
                LogUtil.d(TAG ,message);
            }
        });
        loggingInterceptor.setLevel(level);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)                  //设置连接超时
                .writeTimeout(SOCKE_TTIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKE_TTIMEOUT, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Posts jsonObj as JSON to url and reports the unwrapped body as a JSON string through
     * listener.onSuccess with methodTag. Nothing happens when iRequestNetPre or listener is null.
     * When the server answers with a code from ERROR_CODES, the method logs in again and, on
     * success, calls itself with the same arguments, so the caller receives the replayed result.
     */
    public void exceutePostForDr(final Object jsonObj, final String url, final IRequestNetPre iRequestNetPre, final ApiRequestListener listener, final boolean isNeedParseHeader, final int methodTag) {
        if(iRequestNetPre != null && listener != null)  {
            mRetrofit = getRetrofit();
            RequestApi rApi =mRetrofit.create(RequestApi.class);
            // Order matters: the call runs on an IO thread, results move to the main thread before
            // the header check, and onErrorResumeNext sits before flatMap so it sees only failures
            // of the call itself, while ApiExceptions raised by ResponseFunction go straight to
            // onError.
            rApi.doPostJsonData(iRequestNetPre.setRequestParams(reqParams(jsonObj)), url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new ErrorResumeFunction<>())
                    .flatMap(new ResponseFunction<>(isNeedParseHeader))
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                            LogUtil.d(TAG, "onSubscribe!");
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Object o) {
                            LogUtil.d(TAG, "onNext!");
                            try {
                                // If Jackson serialization throws, the stack trace is printed and
                                // the listener is not called for this item.
                                String jsonData=JacksonUtil.obj2Str(o);
                                listener.onSuccess(methodTag, jsonData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            LogUtil.d(TAG, "onError, exception is: " + e.getMessage());
                            // Only an ApiException reaches the listener; any other throwable is
                            // just logged.
                            if (e instanceof ApiException) {
                                // The first matching code starts the login, and return skips the
                                // normal error report.
                                for (int errorCode : ERROR_CODES) {
                                    if (((ApiException) e).getCode() == errorCode) {
                                        doLogin(new FcHttpConnection.FcApiRequestListener() {
                                            @Override
                                            public void onSuccess(int i, String s) {
                                                // Replays the whole request after a successful
                                                // login, including the same ERROR_CODES check on the
                                                // new response.
                                                exceutePostForDr(jsonObj, url, iRequestNetPre, listener, isNeedParseHeader, methodTag);
                                            }

                                            @Override
                                            public void onError(int i, ResHeader resHeader) {
                                                // A failed login reports a generic ApiException with
                                                // code -1 instead of the original error.
                                                listener.onError(new ApiException(-1, "未知错误"));
                                            }

                                            @Override
                                            public void onIOException(int i, long l) {
                                                listener.onError(new ApiException(-1, "未知错误"));
                                            }
                                        });
                                        return;
                                    }
                                }
                                // Codes not in ERROR_CODES go to the listener unchanged.
                                listener.onError((ApiException) e);
                            } else {
                                LogUtil.d(TAG, "onError! exception not belong to ApiException: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d(TAG, "onComplete!");
                        }
                    });
        }
    }

    /**
     * Same flow as exceutePostForDr for the envelope parsed by UninResponseFunction, but with no
     * header switch and no re-login: every ApiException goes directly to listener.onError.
     */
    public void exceutePostForUnion(final Object jsonObj, final String url, final IRequestNetPre iRequestNetPre, final ApiRequestListener listener, final int methodTag) {
        if(iRequestNetPre != null && listener != null)  {
            mRetrofit = getRetrofit();
            RequestApi rApi =mRetrofit.create(RequestApi.class);
            // UnionErrorResumeFunction converts transport failures; being upstream of flatMap, it
            // leaves errors raised by UninResponseFunction as they are.
            rApi.doPostJsonForUnion(iRequestNetPre.setRequestParams(reqParams(jsonObj)), url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new UnionErrorResumeFunction<>())
                    .flatMap(new UninResponseFunction<>())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                            LogUtil.d(TAG, "onSubscribe!");
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Object o) {
                            LogUtil.d(TAG, "onNext!");
                            try {
                                String jsonData=JacksonUtil.obj2Str(o);
                                listener.onSuccess(methodTag, jsonData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            LogUtil.d(TAG, "onError, exception is: " + e.getMessage());
                            if (e instanceof ApiException) {
                                listener.onError((ApiException) e);
                            } else {
                                LogUtil.d(TAG, "onError! exception not belong to ApiException: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d(TAG, "onComplete!");
                        }
                    });
        }
    }

    /**
     * Builds the string given to setRequestParams: null gives an empty string, a String such as
     * {"a":1} is returned unchanged rather than encoded again as a JSON string literal, and any
     * other object is serialized with GSON.
     */
    private static String reqParams(Object req) {
        if (req == null) {
            return "";
        }
        if (req instanceof String) {
            return (String) req;
        }
        return GSON.toJson(req);
    }

    /**
     * Downloads url into savePath on the calling thread and returns the file's absolute path, or
     * null when either argument is empty or anything fails. call.execute() blocks, so this must
     * not run on the Android main thread.
     */
    public String downloadFileSync(String url, String savePath) {
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(url)) {
            return null;
        }
        mRetrofit = getRetrofit();
        RequestApi rApi = mRetrofit.create(RequestApi.class);
        if (rApi == null) {
            return null;
        }
        Call<ResponseBody> call = rApi.downloadFile(url);
        if (call == null) {
            return null;
        }
        InputStream inputStream;
        try {
            // A non-2xx response has a null body, so this line throws; the catch turns that into a
            // null result like any other failure.
            inputStream = call.execute().body().byteStream();
            return downloadSync(inputStream, savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream into path in 4096-byte chunks and returns its absolute path, or null on
     * any exception. Both streams are closed in finally, so the caller gives up inputStream.
     */
    private String downloadSync(InputStream inputStream, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            // Only the parent directories are created here; FileOutputStream creates the file
            // itself.
            file.getParentFile().mkdirs(); //创建上层目录
        }
        FileOutputStream out = null;
        try {
            // append=false truncates any file left from an earlier download.
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(out != null) {
                    out.close();
                }
                inputStream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Starts the download with enqueue and returns at once; results arrive through callback, each
     * tagged with methodTag. An empty url or savePath, or a null callback, returns without any
     * callback.
     */
    public void downloadFileASync(String url, final String savePath, final IProgressCallback callback, final int methodTag) {
        if (TextUtils.isEmpty(savePath) || callback == null || TextUtils.isEmpty(url)) {
            return;
        }
        mRetrofit = getRetrofit();
        RequestApi rApi = mRetrofit.create(RequestApi.class);
        if (rApi == null) {
            return;
        }
        Call<ResponseBody> call = rApi.downloadFile(url);
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 非 2xx 响应没有 body
                if (response.body() == null) {
                    callback.onError(methodTag, response.message());
                    return;
                }
                LogUtil.d(TAG, "downloadFile ok: " + response.message() + "  length  " + response.body().contentLength() + "  type " +
                        response.body().contentType());
                InputStream inputStream = response.body().byteStream();
                downloadAsync(callback, inputStream, savePath, methodTag);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    callback.onError(methodTag, t.getMessage());
                }
            }
        });
    }

    /**
     * Reports onProgress(methodTag, 0, 0) before the first read, then the running byte total after
     * each chunk, then onFinish with the absolute path. For a 10000-byte body read in full
     * 4096-byte chunks, the totals are 4096, 8192 and 10000; the third argument is always 0. An
     * exception reports onError instead of onFinish, and both streams are closed either way.
     */
    private void downloadAsync(IProgressCallback callback, InputStream inputStream, String path, int methodTag) {
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs(); //创建上层目录
        }
        if (callback != null) {
            callback.onProgress(methodTag, 0, 0);   //开始下载
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int length;
            long current = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                current += length;
                if (callback != null) {
                    callback.onProgress(methodTag, current, 0);   //正在下载
                }
            }
            if (callback != null) {
                callback.onFinish(methodTag, file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(methodTag, e.getMessage());
            }
        } finally {
            try {
                if(out != null) {
                    out.close();
                }
                inputStream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 错误码 ，如果response中状态码为错误码中的值
     * 表示session过期，需要静默登陆
     */
    public static final int[] ERROR_CODES = new int[]{8206, 8101, 8201};

    /**
     * Logs in again with the account and password stored under account_key and password_key,
     * handing fcApiRequestListener to FcHttpConnection.getDataFromUCNet for the result.
     */
    private void doLogin(FcHttpConnection.FcApiRequestListener fcApiRequestListener) {
        Context context = DataManager.getInstance().getContext();
        String account = SharedPreferenceUtils.getSharedPreferencesValue(context, "account_key");
        String password = SharedPreferenceUtils.getSharedPreferencesValue(context, "password_key");
        DoLoginRequest request = new DoLoginRequest();
        request.setPassword(password);
        request.setImageSsid("-1");
        FengchaoParameters map = new FengchaoParameters();
        // The body field is a pipe-separated string in the fixed order
        // account|token|doLogin|UUID|request JSON, e.g. A|T|doLogin|U|{...}; if Jackson fails, it
        // ends with the last '|' and no JSON.
        StringBuilder body = new StringBuilder();
        body.append(account);
        body.append('|');
        body.append(ConfigEnvironAttributes.getMetaValueByKey(context, "token"));
        body.append('|');
        body.append("doLogin");
        body.append('|');
        body.append(DataManager.getInstance().getUUID());
        body.append('|');
        try {
            body.append(JacksonUtil.obj2Str(request));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL is the API_BASE_URL value read through the top activity followed by the login
        // path, so it relies on that value ending in '/'.
        String url = ConfigEnvironAttributes.getMetaValueByKey(DataManager.getTopActivity(), "API_BASE_URL") + "sem/common/LoginService";
        map.add("body", body);
        map.add("tracker", "0");
        FcHttpConnection.getDataFromUCNet(context, map, url, fcApiRequestListener, 1);
    }
}
