/*
 * Fetches rolled ads. getRolledAds fills a request with the given ad group and product plus a
 * fixed platform and version. It wraps the service and method names in a RequestDrWithMethod and
 * posts the request through NetWorkManager with this presenter as listener. On success the reply
 * is parsed into GetRolledAdsResponse for the callback; on error the parent's toast is shown and
 * the exception code is passed on.
 */
package com.baidu.commonlib.common.presenter;

import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.RequestDrWithMethod;
import com.baidu.commonlib.common.iview.NetCallBack;
import com.baidu.commonlib.net.NetWorkManager;
import com.baidu.commonlib.util.JacksonUtil;

import java.util.List;

public class TestWithMethodPresenter extends BasePresenter {
    private static final String url = "https://api.baidu.com/json/mobile/v1/ProductService/api";
    private static final String SERVICENAME = "AdsAPI";
    private static final String METHODNAME = "getRolledAds";
    private NetCallBack<GetRolledAdsResponse> callBack;

    public TestWithMethodPresenter(NetCallBack<GetRolledAdsResponse> callBack) {
        this.callBack = callBack;
    }

    public void getRolledAds(int adGroup, int product) {
        GetRolledAdsRequest adsRequest = new GetRolledAdsRequest();
        adsRequest.adGroup = adGroup;
        adsRequest.product = product;
        adsRequest.platform = 1;
        adsRequest.version = "5.6.4";
        RequestDrWithMethod request = new RequestDrWithMethod(SERVICENAME, METHODNAME);
        NetWorkManager.getInstance().exceutePostForDr(adsRequest, url, request, this, false, 1);
    }


    @Override
    public void onSuccess(int requestType, String result) {
        try {
            // Parse failures are only printed; the callback gets neither data nor a failure code.
            GetRolledAdsResponse response = JacksonUtil.str2Obj(result, GetRolledAdsResponse.class);
            callBack.onReceivedData(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        callBack.onReceivedDataFailed(e.getCode());
    }


    /**
     * Unlike the response classes, this class is not static, so its instances carry a reference to
     * the enclosing presenter.
     */
    public class GetRolledAdsRequest {
        public int adGroup;
        public int product;
        public int platform;
        public String version;
    }

    /**
     * The reply JSON is mapped into this list of Ads entries.
     */
    public static class GetRolledAdsResponse {
        public List<Ads> ads;
    }

    public static class Ads {
        public long id;
        public int adGroup;
        public int adCode;
        public String img;
        public String adContent;
        public String adTitle;
        public String requireVersion;
        public String requireMaxVersion;
        public int adType;
        public String homepage;
        public int showControlType;
        public long lastTime;
    }
}
