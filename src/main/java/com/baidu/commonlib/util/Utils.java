/*
 * Helpers for version-range checks, building and sending batch API requests, reading login state
 * and checking connectivity. compareVersionName compares dotted numeric versions segment by
 * segment, and checkVersion applies it to an AppInfo's runtime and OS bounds. getBatchResult wraps
 * a BatchRequest through getApiRequest, adds the header from getHeader and a tracker id, and hands
 * everything to FcHttpConnection. getHeader and getUserName read the shared DataManager singleton.
 */
package com.baidu.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.bean.ApiRequest;
import com.baidu.commonlib.common.bean.AppInfo;
import com.baidu.commonlib.common.bean.BatchRequest;
import com.baidu.commonlib.common.bean.Header;
import com.baidu.commonlib.net.FcHttpConnection;

import java.io.IOException;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * These are the results of compareVersionName; the -2 value marks input that could not be
     * compared.
     */
    public static int COMPARE_VERSION_FIRST_IS_LESS = -1;
    public static int COMPARE_VERSION_EQUAL = 0;
    public static int COMPARE_VERSION_FIRST_IS_MORE = 1;
    public static int COMPARE_VERSION_UMLIMITED = -2;

    /**
     * Compares numeric segments from left to right, so "1.10" against "1.9" gives 1 because 10 >
     * 9. Empty input or a segment that is not all digits gives the -2 result.
     */
    public static int compareVersionName(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return COMPARE_VERSION_UMLIMITED;
        }
        LogUtil.d(TAG, "compareVersionName: " + a + " and " + b);
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");

        // flag is true when a has more segments, and min is the number of segments both versions
        // share.
        boolean flag = (as.length > bs.length);
        int min = flag ? bs.length : as.length;
        for (int i = 0; i < min; i++) {
            if (TextUtils.isDigitsOnly(as[i]) && TextUtils.isDigitsOnly(bs[i])) {
                int ia = Integer.parseInt(as[i]);
                int ib = Integer.parseInt(bs[i]);

                if (ia > ib) {
                    return COMPARE_VERSION_FIRST_IS_MORE;
                } else if (ia < ib) {
                    return COMPARE_VERSION_FIRST_IS_LESS;
                }

                continue;
            } else {
                LogUtil.e(TAG, "version do NOT contain digits only!");
                return COMPARE_VERSION_UMLIMITED;

            }
        }

        // the longer version wins if any of its remaining parts is non-zero
        String[] rest = flag ? as : bs;
        // Trailing zero segments do not count, so "1.2" equals "1.2.0", while "1.2.1" against
        // "1.2" gives 1.
        for (int i = min; i < rest.length; i++) {
            if (!TextUtils.isDigitsOnly(rest[i])) {
                LogUtil.e(TAG, "version do NOT contain digits only!");
                return COMPARE_VERSION_UMLIMITED;
            }
            if (Integer.parseInt(rest[i]) > 0) {
                return flag ? COMPARE_VERSION_FIRST_IS_MORE : COMPARE_VERSION_FIRST_IS_LESS;
            }
        }

        return COMPARE_VERSION_EQUAL;

    }

    /**
     * Returns true only when runtimeVersion lies within the app's runtime bounds and osVersion
     * within its OS bounds, both ends inclusive. A bound that is empty or not numeric makes
     * compareVersionName return -2, which matches neither rejection test, so that bound places no
     * limit. The same holds when the version passed in is empty. For example, runtime "2.1" with
     * min "2.0" and max "" passes.
     */
    public static boolean checkVersion(AppInfo app, String runtimeVersion, String osVersion) {
        if (app == null) {
            return false;
        }
        LogUtil.d(TAG, new StringBuffer().append("checkVersion ").append(app.name).append(",id=").append(app
                .getUid()).append(", version:").append(app.getMinRuntimeVersion()).append(",").append(app
                .getMaxRuntimeVersion()).append(",").append(app.getMinOSVersion()).append(",").append(app
                .getMaxOSVersion()).toString());
        if ((compareVersionName(runtimeVersion, app.getMinRuntimeVersion()) == COMPARE_VERSION_FIRST_IS_LESS) ||
                (compareVersionName(runtimeVersion, app.getMaxRuntimeVersion()) == COMPARE_VERSION_FIRST_IS_MORE)) {
            return false;
        }

        if ((compareVersionName(osVersion, app.getMinOSVersion()) == COMPARE_VERSION_FIRST_IS_LESS) ||
                (compareVersionName(osVersion, app.getMaxOSVersion()) == COMPARE_VERSION_FIRST_IS_MORE)) {
            return false;
        }

        return true;
    }

    public static void getBatchResult(Activity activity, BatchRequest batchrequest, int jsonrpc, FcHttpConnection.FcApiRequestListener fcapirequestlistener)
    {
        // Uses a default timeout of 15, which is passed through to FcHttpConnection.
        getBatchResult(activity, batchrequest, jsonrpc, fcapirequestlistener, 15);
    }

    public static void getBatchResult(Activity activity, BatchRequest batchrequest, int jsonrpc, FcHttpConnection.FcApiRequestListener fcapirequestlistener, int timeout)
    {
        // The batch is serialized to JSON as the parameter of the getBatchResult method of the
        // BatchAPI service.
        ApiRequest apirequest = getApiRequest("BatchAPI", "getBatchResult", batchrequest);
        if (apirequest == null)
        {
            return;
        }
        // The request parameters are the session header, the ApiRequest as body, and the jsonrpc
        // value as text under "tracker", which is also logged.
        FengchaoParameters valuepair = new FengchaoParameters();
        String s = "http://10.95.130.245:8843/gateway/" + "json/nms/v3/IntegrationService/invoke";
        valuepair.add("header", getHeader());
        valuepair.add("body", apirequest);
        valuepair.add("tracker", String.valueOf(jsonrpc));
        LogUtil.d("Utils", "request tracker: " + jsonrpc);
        FcHttpConnection.getDataFromUCNet(activity, valuepair, s, fcapirequestlistener, timeout);
    }

    /**
     * Builds the session header from DataManager's user name and session id, plus a token read by
     * the key "token" from the app's config metadata; account_type is fixed at 10.
     */
    public static Header getHeader() {
        Header header = new Header();
        header.username = DataManager.getInstance().getUserName();
        header.password = DataManager.getInstance().sessionID;
        header.token = ConfigEnvironAttributes.getMetaValueByKey(DataManager.getInstance().getContext(), "token");
        header.account_type = 10;
        return header;
    }

    /**
     * Always returns a request. If JSON serialization throws IOException, the error is logged and
     * the request is returned without parameter JSON set.
     */
    public static ApiRequest getApiRequest(String serviceName, String methodName, Object obj) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setServiceName(serviceName);
        apiRequest.setMethodName(methodName);

        try {
            String paraStr = JacksonUtil.obj2Str(obj);
            LogUtil.d("Utils", paraStr);
            apiRequest.setParameterJSON(paraStr);
            return apiRequest;
        } catch (IOException e) {
            LogUtil.w(TAG, "IOException when getHeartApiRequest!" + e);
            return apiRequest;
        }
    }

    /**
     * True only when a ConnectivityManager exists and its active network is present and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetInfo != null && activeNetInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Prefers the name already held by DataManager. If that is null or empty, it reads
     * "account_key" from shared preferences and stores the result back into DataManager, even when
     * that result is itself null or empty.
     */
    public static String getUserName(Context context) {
        String userName = null;
        if (null != DataManager.getInstance().getUserName() && !DataManager.getInstance().getUserName().equals("")){
            userName = DataManager.getInstance().getUserName();
        }
        if (userName == null || userName.equals("")) {
            userName = SharedPreferenceUtils.getSharedPreferencesValue(context, "account_key");
            DataManager.getInstance().setUserName(userName);
        }
        return userName;
    }
}
