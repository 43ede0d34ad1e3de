/*
 * Performs raw OkHttp POSTs keyed by resource type and routes each outcome back through
 * ResponseCallback. postAsync picks its behaviour by membership in ApiRouteTable. encryptedCodes
 * gzip-compresses and RSA-encrypts the body and decodes replies with EncryptedResponseParser.
 * gzipCodes adds /gzip to the URL, which makes buildRequest gzip the body, and has the reply
 * unzipped and fanned out per sub-response by dispatchBatch. tertiaryCodes gets the configurable
 * connect timeout. Every outcome passes through dispatchResult, which picks the thread, and
 * deliverResult, which picks the callback method by kind; sendRequest is a blocking variant that
 * returns the decoded text.
 */
package com.baidu.commonlib.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiRouteTable;
import com.baidu.commonlib.common.bean.BatchResponse;
import com.baidu.commonlib.common.bean.Failure;
import com.baidu.commonlib.common.bean.HttpEntityRequestBody;
import com.baidu.commonlib.common.bean.Pair2;
import com.baidu.commonlib.common.bean.ResHeader;
import com.baidu.commonlib.net.parser.ContentParser;
import com.baidu.commonlib.net.parser.EncryptedResponseParser;
import com.baidu.commonlib.net.parser.GzipStreamDecoder;
import com.baidu.commonlib.net.parser.ResultParser;
import com.baidu.commonlib.net.parser.StreamDecoder;
import com.baidu.commonlib.util.ConfigUtil;
import com.baidu.commonlib.util.DeviceUuid;
import com.baidu.commonlib.util.EmptyChecks;
import com.baidu.commonlib.util.GzipUtils;
import com.baidu.commonlib.util.JsonMapper;
import com.baidu.commonlib.util.Logger;
import com.baidu.commonlib.util.NetworkUtils;
import com.baidu.commonlib.util.OrderedMap;
import com.baidu.commonlib.util.RsaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 网络请求帮助类
 */
public class HttpConnection {
    /**
     * Kinds that deliverResult maps to onStringResult, onLongResult and onHeaderResult
     * respectively.
     */
    private static final int JSON_RESULT = 0;
    private static final int ERROR_RESULT = 1;
    private static final int HEADER_RESULT = 2;

    /**
     * Blocking, so it must run off the main thread. It posts uriBytes to api with an empty tracker
     * header, or sends a GET when uriBytes is null, and resourceType only picks the connect
     * timeout. A 200 or 206 reply returns the body decoded as UTF-8; any other status or any
     * exception returns an empty string.
     */
    public static Object sendRequest(int resourceType, Object requestBody, byte[] uriBytes, String api) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor((message) -> Logger.info("FcHttpConnection", message));
        logging.setLevel(logLevel);
        // A new client per call: connect timeout from timeoutFor, a 60-second read timeout, and
        // full bodies logged.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutFor(resourceType), TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .addInterceptor(logging)
                .build();
        Call call;
        Response response = null;
        try {
            call = client.newCall(buildRequest("", uriBytes, api));
            response = call.execute();
            int code = response.code();
            InputStream inputStream;
            if (HttpURLConnection.HTTP_OK == code
                    || HttpURLConnection.HTTP_PARTIAL == code) {
                inputStream = response.body().byteStream();
            } else {
                return "";
            }

            return new StreamDecoder("utf-8", 0).convert(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closing in finally releases the connection whether the body was read, skipped or
            // interrupted by an exception.
            if (response != null) {
                response.close();
            }
        }
    }

    public static void postAsync(final Context context,
                                 OrderedMap params, String api, final ResponseCallback callback,
                                 final int resourceType) {
        // Offline: the callback gets error code -6 through the normal dispatch path and nothing is
        // sent.
        if (!NetworkUtils.isConnected(context)) {
            dispatchResult(context, callback, -6, resourceType,
                    ERROR_RESULT);
            return;
        }
        // The caller's tracker value, the device info and the device UUID joined by pipes, e.g.
        // 0|info|id for the login call; it is sent as the tracker header.
        String tracker = OrderedMap.get(params, "tracker") + "|" + ConfigUtil.getDeviceInfo(context) + "|" + DeviceUuid.getUuid(context);
        // For encrypted types this is the raw body value; for all other types it is a Pair2 of
        // header and body, built by buildParams.
        Object requestBody = buildParams(params, resourceType);
        final String finalTracker = tracker;

        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("uuid", DataManager.getInstance().getUUID());
            if (finalTracker != null && !"".equals(finalTracker)) {
                headers.put("tracker", finalTracker);
                Logger.debug("FcHttpConnection", "tracker=========" + finalTracker);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream(51200);
            // Encrypted body: the text of requestBody is gzip-compressed, then RSA-encrypted with
            // the configured RSA_PUBLIC_KEY, falling back to EncryptedResponseParser.PUBLIC_KEY.
            // An eight-byte prefix comes first, zero except byte 1 = 4 and byte 3 = 1. A missing
            // body entry leaves requestBody null, so toString throws and the outer catch reports
            // an error.
            if (ApiRouteTable.encryptedCodes.contains(resourceType)) {
                Key key = RsaCipher.loadPublicKey(ConfigUtil.getConfig(context, "RSA_PUBLIC_KEY", EncryptedResponseParser.PUBLIC_KEY));
                String str = requestBody.toString();
                Logger.debug("FcHttpConnection", "str==" + str);
                byte[] zipBytes = GzipUtils.compressString(str);
                byte[] encryptedBytes = RsaCipher.encrypt(zipBytes, key);
                byte[] raw = new byte[8];
                raw[1] = (byte) 4;
                raw[3] = (byte) 1;
                bos.write(raw);
                bos.write(encryptedBytes);
            } else {
                // Plain body: the Pair2 serialized to JSON and encoded as UTF-8.
                bos.write(JsonMapper.toJson(requestBody).getBytes("UTF-8"));
            }
            byte[] byteArray = bos.toByteArray();
            bos.close();
            String uriFinal = api;

            // The /gzip suffix has two effects: buildRequest sees the URL ending in gzip and
            // compresses the bytes, and the reply is later unzipped and handled as a batch.
            if (ApiRouteTable.gzipCodes.contains(resourceType)) {
                uriFinal += "/gzip";
            }

            HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor((message) -> Logger.info("FcHttpConnection", message));
            logging.setLevel(logLevel);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutFor(resourceType), TimeUnit.MILLISECONDS)
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .addInterceptor(logging)
                    .build();
            // enqueue returns at once; the callbacks below run on an OkHttp worker thread, which
            // is why dispatchResult may have to move to the UI thread.
            client.newCall(buildRequest(finalTracker, byteArray, uriFinal)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.info("FcHttpConnection", e.getMessage());
                    // A null result makes deliverResult fall back to error code -3.
                    dispatchResult(context, callback, null, resourceType,
                            ERROR_RESULT);
                }


                @Override
                public void onResponse(Call call, Response response) {
                    Object result;
                    // A 500 reply is parsed like a 200, so an error body that parses to a
                    // ResHeader still reaches onHeaderResult; any other status ends as an error
                    // with no code, which is delivered as -3.
                    if (response != null && (HttpURLConnection.HTTP_OK == response.code() || 500 == response.code())) {
                        try {
                            if (ApiRouteTable.encryptedCodes.contains(resourceType)) {
                                result = EncryptedResponseParser.convert(resourceType, response.body().byteStream());
                            } else {
                                InputStream inputStream = response.body().byteStream();
                                if (ApiRouteTable.gzipCodes.contains(resourceType)) {
                                    // Non-encrypted replies are gunzipped for batch routes,
                                    // decoded as UTF-8, passed through ContentParser and then
                                    // through ResultParser for the resource type.
                                    inputStream = GzipStreamDecoder.decode(inputStream);
                                }

                                result = ContentParser.convert(new StreamDecoder("utf-8", 0)
                                        .convert(inputStream));
                                result = ResultParser.convert(resourceType, result);
                            }
                        } catch (Exception e) {
                            Logger.info("FcHttpConnection", e.getMessage());
                            e.printStackTrace();
                            dispatchResult(context, callback, null, resourceType,
                                    ERROR_RESULT);
                            return;
                        } finally {
                            // The response is closed before any dispatch, whether parsing
                            // succeeded or failed; by then the result has been fully read.
                            response.close();
                        }

                        if (result != null) {
                            Logger.info("FcHttpConnection", "onResponse ok, content:" + result.toString());
                        }

                        // A ResHeader result goes to onHeaderResult and skips the batch and JSON
                        // handling below.
                        if (result instanceof ResHeader) {
                            dispatchResult(context, callback, (ResHeader) result, resourceType,
                                    HEADER_RESULT);
                            return;
                        }

                        // 批量接口在此处把每个接口的结果进行分发
                        if (ApiRouteTable.gzipCodes.contains(resourceType)) {
                            dispatchBatch(result, callback, context);
                        } else {
                            dispatchResult(context, callback, result, resourceType,
                                    JSON_RESULT);
                        }
                    } else {
                        Logger.info("FcHttpConnection", "error：" + response.code());
                        response.close();
                        dispatchResult(context, callback, null, resourceType,
                                ERROR_RESULT);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the request, such as key loading, encryption, serialization
            // or a bad URL, are reported here as error -3 through the same dispatch path.
            e.printStackTrace();
            Logger.info("FcHttpConnection", "API error:" + e.getMessage());
            dispatchResult(context, callback, null, resourceType, ERROR_RESULT);
        }
    }

    private static void dispatchResult(final Context context, final ResponseCallback callback,
                                       final Object result, final int resourceType, final int finalWhat) {
        // A null context or callback drops the result silently.
        if (context == null || callback == null) {
            return;
        }

        // Only an Activity context moves delivery to the UI thread; any other context runs the
        // callback on the current thread, which for network replies is OkHttp's worker.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliverResult(callback, result, resourceType, finalWhat);
                }
            });
        } else {
            deliverResult(callback, result, resourceType, finalWhat);
        }
    }

    private static void deliverResult(ResponseCallback callback, Object result, int resourceType, int what) {
        switch (what) {
            case JSON_RESULT:
                try {
                    // If serialization fails, the exception is printed and the callback is not
                    // called for this result.
                    callback.onStringResult(resourceType, JsonMapper.toJson(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ERROR_RESULT:
                // result is parsed as a long through its string form: -6 or a failure code from
                // dispatchBatch passes through, while null becomes "null", fails to parse and
                // leaves -3. The finally block calls onLongResult in every case.
                long errorType = -3;
                try {
                    errorType = Long.valueOf(String.valueOf(result));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onLongResult(resourceType, errorType);
                }
                break;
            case HEADER_RESULT:
                ResHeader resHeader = null;
                // Anything that is not a ResHeader is delivered as null instead of being cast.
                if (result instanceof ResHeader) {
                    resHeader = (ResHeader) result;
                }

                callback.onHeaderResult(resourceType, resHeader);
                break;
        }
    }

    /**
     * Fans one batch reply out into one callback per sub-response, using each sub-response's
     * action as its resource type, so a single postAsync can fire the callback several times.
     */
    private static void dispatchBatch(Object result, ResponseCallback callback,
                                      Context context) {
        // A reply that did not parse to a BatchResponse, including null, yields a single error
        // with resource type 0, since no action ids are known.
        if (!(result instanceof BatchResponse)) {
            dispatchResult(context, callback, null, 0, ERROR_RESULT);
            return;
        }
        BatchResponse batchResponse = (BatchResponse) result;

        if (batchResponse.getResponse() != null) {
            for (BatchResponse.Response response : batchResponse.getResponse()) {
                if (response != null) {
                    int resourceId = response.action;
                    // Status 200: a header with non-zero status goes to onHeaderResult. Otherwise
                    // the data is re-serialized and parsed by ResponseParser.parseResponse, which
                    // returns a BatchResponse only for id 15 and null for any other id.
                    if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                        ResHeader resHeader = response.getHeader();

                        if (resHeader != null) {
                            if (resHeader.getStatus() != 0) {
                                dispatchResult(context, callback, resHeader, resourceId, HEADER_RESULT);
                            } else {
                                try {
                                    result = ResponseParser.parseResponse(context, resourceId,
                                            JsonMapper.toJson(response.getData()), true);
                                    dispatchResult(context, callback, result, resourceId, JSON_RESULT);
                                } catch (Exception e) {
                                    dispatchResult(context, callback, null, resourceId,
                                            ERROR_RESULT);
                                }
                            }
                        } else {
                            try {
                                String str = JsonMapper.toJson(response.getData());
                                // With no header, data that serializes to empty text is reported
                                // as an error instead of being parsed.
                                if (TextUtils.isEmpty(str)) {
                                    dispatchResult(context, callback, null, resourceId,
                                            ERROR_RESULT);
                                } else {
                                    result = ResponseParser.parseResponse(context, resourceId, str, true);
                                    dispatchResult(context, callback, result, resourceId, JSON_RESULT);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dispatchResult(context, callback, null, resourceId, ERROR_RESULT);
                            }
                        }
                    } else if (response.getStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // Status 500 on a sub-response is an error without a code, so the callback
                        // sees -3.
                        dispatchResult(context, callback, null, resourceId, ERROR_RESULT);
                    } else if (response.getStatus() == -1) {
                        // Status -1 with a failing header sends one error per failure entry, each
                        // carrying that failure's code; for example, failures 8201 and 8101 give
                        // two onLongResult calls for the same action.
                        ResHeader resHeader = response.getHeader();
                        if (resHeader != null) {
                            if (resHeader.getStatus() != 0) {
                                List<Failure> failures = resHeader.getFailures();

                                for (int i = 0; i < failures.size(); i++) {
                                    dispatchResult(context, callback, Long.valueOf(failures.get(i).getCode()), resourceId, ERROR_RESULT);
                                }
                            } else {
                                try {
                                    result = ResponseParser.parseResponse(context, resourceId,
                                            JsonMapper.toJson(response.getData()), true);
                                    dispatchResult(context, callback, result, resourceId, JSON_RESULT);
                                } catch (Exception e) {
                                    dispatchResult(context, callback, null, resourceId,
                                            ERROR_RESULT);
                                }
                            }
                        } else {
                            try {
                                result = ResponseParser.parseResponse(context, resourceId,
                                        JsonMapper.toJson(response.getData()), true);
                                dispatchResult(context, callback, result, resourceId, JSON_RESULT);
                            } catch (Exception e) {
                                dispatchResult(context, callback, null, resourceId,
                                        ERROR_RESULT);
                            }
                        }
                    } else {
                        // Any other status is handled like success and its data is parsed.
                        try {
                            result = ResponseParser.parseResponse(context, resourceId,
                                    JsonMapper.toJson(response.getData()), true);
                            dispatchResult(context, callback, result, resourceId, JSON_RESULT);
                        } catch (Exception e) {
                            dispatchResult(context, callback, null, resourceId, ERROR_RESULT);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null byte array makes a GET; otherwise a POST whose body is gzip-compressed when the URL
     * ends in gzip, with the entity's Content-Encoding header copied onto the request.
     */
    private static Request buildRequest(String traceId, byte[] bytes, String uri) {
        Request.Builder builder = new Request.Builder();
        builder.url(uri);
        builder.header("Content-Type", "application/json; charset=utf-8");
        builder.header("uuid", DataManager.getInstance().getUUID());
        builder.header("tracker", traceId);
        if (bytes == null) {
            builder.method("GET", null);
        } else {
            HttpEntity entity = buildEntity(bytes, uri.endsWith("gzip"));
            RequestBody body;

            if (entity == null) {
                // If compression failed there is no entity, and an empty body is posted instead of
                // the uncompressed bytes.
                body = RequestBody.create(null, new byte[0]);
            } else {
                body = new HttpEntityRequestBody(entity, "application/json; charset=utf-8");
                Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    builder.header(encoding.getName(), encoding.getValue());
                }
            }
            builder.method("POST", body);
        }

        return builder.build();
    }

    /**
     * Routes in tertiaryCodes use DataManager.connectionTimeout; all other routes connect with a
     * 60-second limit.
     */
    private static long timeoutFor(int api) {
        return ApiRouteTable.tertiaryCodes.contains(api) ? DataManager.getInstance().connectionTimeout :
                60000L;
    }

    /**
     * When gzip is false the bytes are returned as they are; when true the result is a gzip
     * entity, or null on IOException, which buildRequest turns into an empty body.
     */
    private static HttpEntity buildEntity(byte[] data, boolean gzip) {
        ByteArrayEntity entity;
        entity = new ByteArrayEntity(data);

        if (!gzip) {
            return entity;
        }

        try {
            return gzipEntity(entity.getContent());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the stream in 4096-byte chunks into a GZIPOutputStream; the first read happens before
     * the loop, so the do-while writes that chunk before reading again. finish must run before
     * toByteArray, or the gzip trailer would be missing. All three streams, including the input,
     * are closed in finally.
     */
    private static AbstractHttpEntity gzipEntity(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        len = in.read(buf);
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;

        try {
            baos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(baos);

            do {
                gos.write(buf, 0, len);
            }
            while ((len = in.read(buf)) != -1);

            gos.finish();
            ByteArrayEntity e = new ByteArrayEntity(baos.toByteArray());
            e.setContentEncoding("gzip");
            return e;
        } finally {
            if (gos != null) {
                gos.close();
            }

            if (baos != null) {
                baos.close();
            }

            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Encrypted routes take the value of the last body entry, or null when there is none. Other
     * routes get a Pair2 whose first part is a fresh Header and whose second is the body value.
     * The caller's header value is ignored and only the key's presence matters; without that key
     * the first part stays unset.
     */
    private static Object buildParams(OrderedMap params, int resourceType) {
        Object requestBody;
        if (ApiRouteTable.encryptedCodes.contains(resourceType)) {
            requestBody = null;

            if (!EmptyChecks.isEmpty(params)) {
                for (int i = 0; i < params.size(); i++) {
                    if (params.getKey(i).equals("body")) {
                        requestBody = params.getValueAt(i);
                    }
                }
            }
        } else {
            Pair2 pair2 = new Pair2<>();
            requestBody = pair2;

            if (!EmptyChecks.isEmpty(params)) {
                for (int i = 0; i < params.size(); i++) {
                    String key = params.getKey(i);

                    if (key.equals("header")) {
                        // The header carries the logged-in user name, the current sessionID in the
                        // password field (ApiClient refreshes it after a new login), and the
                        // configured token.
                        com.baidu.commonlib.common.bean.Header header
                                = new com.baidu.commonlib.common.bean.Header();
                        header.username = DataManager.getInstance().getUserName();
                        header.password = DataManager.getInstance().sessionID;
                        header.token = ConfigUtil.getConfig(DataManager.getInstance().getContext(), "token");
                        pair2.setFirst(header);
                    }

                    if (key.equals("body")) {
                        pair2.setSecond(params.getValueAt(i));
                    }
                }
            }
        }

        return requestBody;
    }

    /**
     * A non-batch route produces at most one of these calls per postAsync; batch routes and
     * headers with several failures can produce several.
     */
    public interface ResponseCallback {
        void onStringResult(int resourceType, String jsonStr);

        void onLongResult(int resourceType, long errorCode);

        void onHeaderResult(int resourceType, ResHeader resHeader);
    }
}
