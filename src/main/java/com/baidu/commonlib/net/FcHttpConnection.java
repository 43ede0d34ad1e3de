/*
 * Sends API requests over OkHttp and reports the outcome to a FcApiRequestListener. getDataFromNet
 * makes a blocking call and returns the body text. getDataFromUCNet builds the body with
 * getRequestEntity, encodes it one of three ways depending on the action's membership in the
 * TrackerConstants sets, and enqueues the call. The response then passes through a chain of
 * connection filters. Every outcome, including batch sub-responses fanned out by
 * handleBatchResponse, goes through runOnUiThread and callback, which pick onSuccess, onError or
 * onIOException from the SUCCESS, ERROR or IO_EXCEPTION selector.
 */
package com.baidu.commonlib.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.TrackerConstants;
import com.baidu.commonlib.common.bean.BatchResponse;
import com.baidu.commonlib.common.bean.Failure;
import com.baidu.commonlib.common.bean.HttpEntityBody;
import com.baidu.commonlib.common.bean.JsonEnvelop;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.net.filter.ConnectionFengchaoMobileFilter;
import com.baidu.commonlib.net.filter.ConnectionFengchaoUcFilter;
import com.baidu.commonlib.net.filter.ConnectionResHeaderFilter;
import com.baidu.commonlib.net.filter.ConnectionToStringFilter;
import com.baidu.commonlib.net.filter.ConnectionUnGzipFilter;
import com.baidu.commonlib.util.AccountUtils;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.commonlib.util.ConstantFunctions;
import com.baidu.commonlib.util.FengchaoParameters;
import com.baidu.commonlib.util.GZipUtil;
import com.baidu.commonlib.util.JacksonUtil;
import com.baidu.commonlib.util.LogUtil;
import com.baidu.commonlib.util.RSAUtil;
import com.baidu.wolf.sdk.common.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

@SuppressWarnings({"unused", "unchecked", "HardCodedStringLiteral"})
public class FcHttpConnection {

    private static final String TAG = "FcHttpConnection";
    // SUCCESS, IO_EXCEPTION and ERROR are not HTTP codes; callback uses them to choose which
    // listener method to invoke.
    private static final int SUCCESS = 0;
    private static final int IO_EXCEPTION = 1;
    private static final int ERROR = 2;
    private static final String CONTENT_TYPE = "Content-Type";
    // Used both as the Content-Encoding value of a compressed entity and as the url suffix that
    // getRequest tests to decide whether to compress the body.
    private static final String GZIP = "gzip";
    private static final String UUID = "uuid";
    // Sent as Content-Type on every request built by getRequest, GET requests included, and also
    // given to HttpEntityBody as the body media type.
    private static final String TEXT_JSON = "application/json; charset=utf-8";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    // Returns 60000 ms unless the action is in the custom-timeout set, in which case DataManager's
    // connectionTimeout is used; only the connect timeout varies, since read timeout is fixed at
    // 60000 ms by the callers.
    private static long getConnectionTime(int action) {
        long connectionTimeout = 60000;
        if (TrackerConstants.CUSTOME_CONNECTION_TIME_OUT_REQUESTS
                .contains(action)) {
            connectionTimeout = DataManager.getInstance().connectionTimeout;
        }
        return connectionTimeout;
    }

    /**
     * Sends the given bytes to the url synchronously and returns the response text.
     *
     * @param action     action type, selects the connection timeout
     * @param ucdata     not used
     * @param ucdataGzip request body, a GET is sent when null
     * @param url        url
     * @return the response text, or "" on failure
     */
    public static Object getDataFromNet(int action, Object ucdata,
            byte[] ucdataGzip, String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, TEXT_JSON);

        HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.BASIC;

        // Routes each log message from the interceptor to LogUtil.d under this class's tag.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        LogUtil.d(TAG, message);
                    }
                });
        logger.setLevel(loggingLevel);

        // A new client is built on every call so that the per-action connect timeout can be
        // applied.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(getConnectionTime(action), TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS).addInterceptor(logger).build();

        Response response = null;
        try {
            // Passes an empty tracker; a null ucdataGzip makes getRequest build a GET, otherwise
            // the bytes are POSTed.
            Request request = getRequest("", ucdataGzip, url);
            response = httpClient.newCall(request).execute();
            int statusCode = response.code();
            // Only 200 and 206 are read; any other status, like any exception, falls through to
            // the empty-string return.
            if (200 == statusCode || 206 == statusCode) {
                InputStream is = response.body().byteStream();
                ConnectionToStringFilter ctsf = new ConnectionToStringFilter(
                        "utf-8", 0);
                // The body stream is fully read by the filter before the finally block closes the
                // response, so the return value is already built when the connection is released.
                return ctsf.doFilter(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return "";
    }

    /**
     * Sends the request asynchronously and reports the result to the listener.
     *
     * @param context  context, used for the network check and to post results to the UI thread
     * @param reqData  request parameters with "tracker", "header" and "body" entries
     * @param url      url
     * @param listener listener
     * @param action   action type
     */
    public static void getDataFromUCNet(final Context context,
            FengchaoParameters reqData, String url,
            final FcApiRequestListener listener, final int action) {

        /**
         * check network
         */
        if (!NetworkUtil.isAvailable(context)) {
            // The number -6 travels as the result object; callback parses it with Long.valueOf, so
            // the listener receives onIOException(action, -6).
            runOnUiThread(context, listener, -6, action, IO_EXCEPTION);
            return;
        }

        // Joins the "tracker" parameter, app version name and uuid with "|", e.g. "t1", "2.0",
        // "abc" gives "t1|2.0|abc"; a null parameter value becomes the text "null" by string
        // concatenation.
        final String tracker = FengchaoParameters.getParamValue(reqData,
                "tracker")
                + "|"
                + ConfigEnvironAttributes.getAppVersionName(context)
                + "|" + AccountUtils.getUuid(context);
        // For actions in S_UC_REQUESTS this is the raw "body" value; for every other action it is
        // a JsonEnvelop.
        final Object requestEntity = getRequestEntity(reqData, action);

        try {
            Map<String, String> headers = new HashMap<>();
            headers.put(CONTENT_TYPE, TEXT_JSON);
            headers.put(UUID, DataManager.getInstance().getUUID());
            String isGzip = "";
            if (tracker != null && !"".equals(tracker)) {
                headers.put("tracker", tracker);
                LogUtil.i(TAG, "tracker=========" + tracker);
            }
            // Initial capacity of 50 KB; the stream grows beyond that if the payload is larger.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
                    50 * 1024);
            /**
             * RSA加密
             */
            if (TrackerConstants.S_UC_REQUESTS.contains(action)) {
                byte[] encryptByPublicKey;
                // 8-byte prefix written before the encrypted payload
                byte[] obj = new byte[8];
                obj[3] = 1;
                obj[1] = 4;
                byteArrayOutputStream.write(obj);

                Key publicKey = RSAUtil
                        .getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAsD6ofIw1q6vVPwnmOL7UtrNDFoYNFFoFCIHXsXWMWuh8Pj6iWIAEmseoi34wgkeRx8z/zmp6GjF8vpR59PcUZnryuN0TWY2KiequBpiQuA5ak1tLzr4YY+8rzUSFIZtSWf3HnO4ZT1wDe3QGCc6MZ+TlQvkgvupjLdT0snLBAQIDAQAB");

                // Gizp压缩加密
                String obj2Str = requestEntity.toString();
                byte[] gzipString = GZipUtil.gzipString(obj2Str);
                encryptByPublicKey = RSAUtil.encryptByPublicKey(gzipString,
                        publicKey);
                byteArrayOutputStream.write(encryptByPublicKey);
            } else {
                // The JsonEnvelop is serialized to JSON and sent as UTF-8 bytes without
                // compression here; compression, if any, is applied later by getRequest.
                String gzip = JacksonUtil.obj2Str(requestEntity);
                byteArrayOutputStream.write(gzip.getBytes("UTF-8"));
            }
            byte[] bytes = byteArrayOutputStream.toByteArray();

            byteArrayOutputStream.close();

            // Appending "/gzip" has two effects: getRequest sees the url ending in "gzip" and
            // compresses the body, and onResponse un-gzips the reply for the same action set.
            if (TrackerConstants.S_GZIP_JSON_REQUESTS.contains(action)) {
                isGzip = "/gzip";
            }
            url = url + isGzip;

            HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.BASIC;

            HttpLoggingInterceptor logger = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            LogUtil.d(TAG, message);
                        }
                    });
            logger.setLevel(loggingLevel);

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(getConnectionTime(action), TimeUnit.MILLISECONDS)
                    .readTimeout(60000, TimeUnit.MILLISECONDS)
                    .addInterceptor(logger)
                    .build();

            // Unlike getDataFromNet, this passes the composed tracker, which getRequest sets as
            // the "tracker" header.
            Request request = getRequest(tracker, bytes, url);

            /**
             * Callback Listener
             */
            Call call = httpClient.newCall(request);
            // OkHttp runs these callbacks on a background thread, which is why results go through
            // runOnUiThread rather than straight to the listener.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.d(TAG, e.getMessage());
                    // The exception is not forwarded; a null result object makes callback fall
                    // back to code -3.
                    runOnUiThread(context, listener, null, action,
                            IO_EXCEPTION);
                }

                @Override
                public void onResponse(Call call, Response objResponse) throws IOException {
                    // Both 200 and 500 are passed on to the filters, since a 500 reply can still
                    // carry a parsable error header; any other status or a null response ends as
                    // onIOException with code -3.
                    if (objResponse == null
                            || (200 != objResponse.code()
                            && 500 != objResponse.code())) {
                        LogUtil.d(TAG, "error：" + (objResponse == null ? null : objResponse.code()));
                        if (objResponse != null) {
                            objResponse.close();
                        }
                        runOnUiThread(context, listener, null,
                                action, IO_EXCEPTION);
                        return;
                    }

                    Object objItem = null;
                    try {
                        // UC actions are decoded by the UC filter in one step. Other actions are
                        // optionally un-gzipped, turned into a UTF-8 string, checked by the
                        // response-header filter, and then mapped to a result object by the mobile
                        // filter.
                        if (TrackerConstants.S_UC_REQUESTS.contains(action)) {
                            objItem = ConnectionFengchaoUcFilter.doFilter(action,
                                    objResponse.body().byteStream());
                        } else {
                            Object zipData = null;
                            if (TrackerConstants.S_GZIP_JSON_REQUESTS.contains(action)) {
                                zipData = ConnectionUnGzipFilter.doFilter(
                                        objResponse.body().byteStream());
                            } else {
                                zipData = objResponse.body().byteStream();
                            }

                            ConnectionToStringFilter cts = new ConnectionToStringFilter(
                                    "utf-8", 0);
                            Object rowData = cts.doFilter(zipData);
                            rowData = ConnectionResHeaderFilter.doFilter(rowData);
                            objItem = ConnectionFengchaoMobileFilter.doFilter(action, rowData);
                        }
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.getMessage());
                        e.printStackTrace();
                        runOnUiThread(context, listener, null, action, IO_EXCEPTION);
                        return;
                    }

                    if (objResponse != null && objItem != null) {
                        LogUtil.d(TAG, "onResponse ok");
                    }

                    // A ResHeader coming out of the filter chain means the server reported an
                    // error, so it is delivered through onError instead of onSuccess.
                    if (objItem instanceof ResHeader) {
                        runOnUiThread(context, listener, (ResHeader) objItem,
                                action, ERROR);
                        return;
                    }

                    // Gzip actions carry a batch of sub-responses, each dispatched separately;
                    // other actions produce exactly one callback.
                    if (TrackerConstants.S_GZIP_JSON_REQUESTS.contains(action)) {
                        handleBatchResponse(objItem, listener, context);
                    } else {
                        runOnUiThread(context, listener, objItem, action,
                                SUCCESS);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "API error:" + e.getMessage());
            runOnUiThread(context, listener, null, action, IO_EXCEPTION);
        }
    }

    // Does nothing when context or listener is null, so such calls get no result at all. With an
    // Activity the callback is posted to its UI thread; any other Context runs it on the calling
    // thread, which for enqueued calls is OkHttp's worker thread.
    private static void runOnUiThread(final Context context,
            final FcApiRequestListener listener,
            final Object obj,
            final int action,
            final int whichListenerMethod) {
        if (context == null || listener == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback(listener, obj, action, whichListenerMethod);
                }
            });
        } else {
            callback(listener, obj, action, whichListenerMethod);
        }
    }

    // Dispatches to exactly one listener method per call. For SUCCESS the object is re-serialized
    // to a JSON string first, and an exception there is only printed, so the listener then gets no
    // callback.
    private static void callback(final FcApiRequestListener listener,
            final Object obj,
            final int action,
            final int whichListenerMethod) {
        switch (whichListenerMethod) {
            case SUCCESS:
                try {
                    listener.onSuccess(action, JacksonUtil.obj2Str(obj));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case IO_EXCEPTION:
                // Defaults to -3 when the object is not a number, e.g. null becomes "null",
                // Long.valueOf throws and the code stays -3, while -6 or a failure code parses as
                // itself.
                long code = -3;
                try {
                    try {
                        String rough_string = String.valueOf(obj);
                        code = Long.valueOf(rough_string);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Placed in finally so onIOException is still invoked whatever happens while
                    // parsing the code.
                    listener.onIOException(action, code);
                }
                break;
            case ERROR:
                // Any object that is not a ResHeader yields onError with a null header.
                listener.onError(action, obj instanceof ResHeader ? (ResHeader) obj
                        : null);
                break;
        }
    }

    // Builds the OkHttp request. Content-Type, uuid and tracker headers are set first, then either
    // a GET when there is no body or a POST whose body may be gzip-compressed depending on the url
    // suffix.
    private static Request getRequest(String tracker, byte[] jsonBytes, String url) {
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);

        reqBuilder.header(CONTENT_TYPE, TEXT_JSON);
        reqBuilder.header(UUID, DataManager.getInstance().getUUID());
        reqBuilder.header("tracker", tracker);

        if (null == jsonBytes) {
            reqBuilder.method(METHOD_GET, null);
        } else {
            // The body is compressed only when the url ends in "gzip", which getDataFromUCNet
            // arranges by appending "/gzip" for gzip JSON actions.
            HttpEntity httpEntity = getHttpEntityData(jsonBytes, url.endsWith(GZIP));
            RequestBody reqBody = null;
            if (httpEntity == null) {
                // A null entity means compression failed; the request is then still sent as a
                // POST, but with an empty body.
                reqBody = RequestBody.create(null, new byte[0]);
            } else {
                reqBody = new HttpEntityBody(httpEntity, TEXT_JSON);

                // Only the compressed entity from getCompressedEntityByGzip sets a content
                // encoding, so a "Content-Encoding: gzip" header is added exactly when the body
                // was compressed.
                Header h = httpEntity.getContentEncoding();
                if (h != null) {
                    reqBuilder.header(h.getName(), h.getValue());
                }
            }
            reqBuilder.method(METHOD_POST, reqBody);
        }
        return reqBuilder.build();
    }

    // Wraps the bytes as an entity and, when isGzip is set, replaces it with a gzip-compressed
    // copy; returns null if compression throws an IOException.
    private static HttpEntity getHttpEntityData(byte[] jsonBytes, boolean isGzip) {
        HttpEntity entity = new ByteArrayEntity(jsonBytes);

        if (isGzip) {
            try {
                entity = getCompressedEntityByGzip(entity.getContent());
            } catch (IOException e) {
                e.printStackTrace();
                entity = null;
            }
        }
        return entity;
    }

    // Copies the input in 4 KB chunks into a GZIPOutputStream backed by memory and returns the
    // result marked with gzip content encoding. Empty input skips the loop and still yields a
    // valid gzip stream holding no data.
    private static AbstractHttpEntity getCompressedEntityByGzip(InputStream in)
            throws IOException {
        byte[] buffer = new byte[1024 * 4];
        // The first read happens before the loop so that the loop condition can test for -1, the
        // end-of-stream value.
        int length = in.read(buffer);

        AbstractHttpEntity entity = null;
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzout = null;
        try {
            out = new ByteArrayOutputStream();
            gzout = new GZIPOutputStream(out);
            while (length != -1) {
                gzout.write(buffer, 0, length);
                length = in.read(buffer);
            }
            // finish() writes the gzip trailer before toByteArray is taken; without it the bytes
            // would be an incomplete gzip stream.
            gzout.finish();
            entity = new ByteArrayEntity(out.toByteArray());
            entity.setContentEncoding(GZIP);
        } finally {
            if (gzout != null) {
                gzout.close();
            }
            if (out != null) {
                out.close();
            }
            // The input stream is closed here as well, so the caller must not use it after this
            // method returns.
            if (in != null) {
                in.close();
            }
        }
        return entity;
    }

    /***
     * Builds the request entity from the given parameters.
     *
     * @param reqEntity request parameters
     * @param action    access function number
     * @return return the request entity
     */
    @SuppressWarnings("all")
    private static Object getRequestEntity(FengchaoParameters reqEntity, int action) {

        Object obj = null;
        if (TrackerConstants.S_UC_REQUESTS.contains(action)) {

            if (!ConstantFunctions.isBundleEmpty(reqEntity)) {
                for (int i = 0; i < reqEntity.size(); i++) {
                    String key = reqEntity.getKey(i);
                    // The loop does not stop at a match, so if "body" appears more than once the
                    // last value wins.
                    if (key.equals("body")) {
                        obj = reqEntity.getValue(i);
                    }
                }
            }
        } else {
            JsonEnvelop envelop = new JsonEnvelop();
            obj = envelop;
            if (!ConstantFunctions.isBundleEmpty(reqEntity)) {
                for (int i = 0; i < reqEntity.size(); i++) {
                    String key = reqEntity.getKey(i);
                    // Only the presence of the "header" key matters; its value is ignored and the
                    // header is filled from DataManager's user name, session ID and the "token"
                    // meta value.
                    if (key.equals("header")) {
                        com.baidu.commonlib.common.bean.Header header =
                                new com.baidu.commonlib.common.bean.Header();
                        header.username = (DataManager.getInstance()
                                .getUserName());
                        header.password = (DataManager.getInstance().sessionID);
                        header.token = ConfigEnvironAttributes
                                .getMetaValueByKey(DataManager.getInstance()
                                        .getContext(), "token");
                        envelop.setHeader(header);
                    }
                    if (key.equals("body")) {
                        Object body = reqEntity.getValue(i);
                        envelop.setBody(body);
                    }
                }
            }
        }
        return obj;

    }

    // Unpacks a batch reply and invokes the listener once per sub-response, using each
    // sub-response's own action rather than the action of the outer request.
    private static void handleBatchResponse(Object model,
            FcApiRequestListener listener, Context context) {

        if (!(model instanceof BatchResponse)) {
            runOnUiThread(context, listener, null, SUCCESS, IO_EXCEPTION);
            return;
        }
        BatchResponse batchResponse = ((BatchResponse) model);
        List<BatchResponse.Response> responses = batchResponse.getResponse();
        if (responses != null) {
            for (BatchResponse.Response rep : responses) {
                if (rep != null) {
                    int act = rep.action;
                    int status = rep.getStatus();
                    // Status 200 with a header status of 0 is a success and with a non-zero header
                    // status an error. Without a header, the data decides: if it serializes to an
                    // empty string the result is onIOException with code -3, otherwise onSuccess.
                    if (status == 200) {
                        ResHeader rs = rep.getHeader();
                        if (rs != null) {
                            if (rs.getStatus() == 0) {
                                try {
                                    // ApiResponseFactory turns the serialized data into a result
                                    // object; callback then serializes that object again for
                                    // onSuccess.
                                    runOnUiThread(context,
                                            listener,
                                            ApiResponseFactory
                                                    .getResponseResult(context,
                                                            act,
                                                            JacksonUtil.obj2Str(rep.getData()),
                                                            true), act, SUCCESS);
                                } catch (Exception e) {
                                    runOnUiThread(context, listener, null,
                                            act, IO_EXCEPTION);
                                }
                            } else {
                                runOnUiThread(context, listener, rs, act, ERROR);
                            }
                        } else {
                            try {
                                String str = JacksonUtil.obj2Str(rep.getData());
                                if (TextUtils.isEmpty(str)) {
                                    runOnUiThread(context, listener, null, act,
                                            IO_EXCEPTION);
                                } else {
                                    Object responseResult = ApiResponseFactory
                                            .getResponseResult(context, act,
                                                    str, true);
                                    runOnUiThread(context, listener,
                                            responseResult, act, SUCCESS);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(context, listener, null, act,
                                        IO_EXCEPTION);
                            }
                        }
                    } else if (status == 500) {
                        runOnUiThread(context, listener, null, act, IO_EXCEPTION);
                    } else if (status == -1) {
                        ResHeader header = rep.getHeader();
                        if (header != null) {
                            if (header.getStatus() == 0) {
                                try {
                                    runOnUiThread(context,
                                            listener,
                                            ApiResponseFactory
                                                    .getResponseResult(context,
                                                            act,
                                                            JacksonUtil.obj2Str(rep.getData()),
                                                            true),
                                            act,
                                            SUCCESS);
                                } catch (Exception e) {
                                    runOnUiThread(context, listener, null,
                                            act, IO_EXCEPTION);
                                }
                            } else {
                                List<Failure> failures = header
                                        .getFailures();
                                for (int i = 0; i < failures.size(); i++) {
                                    runOnUiThread(context, listener, failures
                                            .get(i).getCode(), act,
                                            IO_EXCEPTION);
                                }
                            }
                        } else {
                            try {
                                runOnUiThread(context,
                                        listener,
                                        ApiResponseFactory
                                                .getResponseResult(context, act,
                                                        JacksonUtil.obj2Str(rep.getData()),
                                                        true), act, SUCCESS);
                            } catch (Exception e) {
                                runOnUiThread(context, listener, null, act,
                                        IO_EXCEPTION);
                            }
                        }
                    } else {
                        try {
                            runOnUiThread(context,
                                    listener,
                                    ApiResponseFactory.getResponseResult(context,
                                            act,
                                            JacksonUtil.obj2Str(rep.getData()),
                                            true), act, SUCCESS);
                        } catch (Exception e) {
                            runOnUiThread(context, listener, null, act,
                                    IO_EXCEPTION);
                        }
                    }

                }
            }
        }
    }

    // Receives the outcome of a request. onError gets the server's ResHeader (or null),
    // onIOException a numeric code such as -3 or -6, and onSuccess the result serialized to a JSON
    // string.
    public interface FcApiRequestListener {

        void onError(int action, ResHeader errorHeader);

        void onIOException(int action, long code);

        void onSuccess(int action, String json);
    }
}
