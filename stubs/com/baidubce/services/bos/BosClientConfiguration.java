// Stands in for the Baidu Cloud (BCE) SDK's BOS client configuration.
package com.baidubce.services.bos;

import com.baidubce.BceClientConfiguration;
import com.baidubce.http.DefaultRetryPolicy;

public class BosClientConfiguration extends BceClientConfiguration {
    private DefaultRetryPolicy retryPolicy;
    private int socketTimeoutInMillis;

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setSocketTimeoutInMillis(int socketTimeoutInMillis) {
        this.socketTimeoutInMillis = socketTimeoutInMillis;
    }
}
