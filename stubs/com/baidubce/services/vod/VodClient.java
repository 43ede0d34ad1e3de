// Stands in for the Baidu Cloud (BCE) SDK's VOD client; uploads here go through BosClient.
package com.baidubce.services.vod;

import com.baidubce.BceClientConfiguration;

public class VodClient {
    private final BceClientConfiguration config;

    public VodClient(BceClientConfiguration config) {
        this.config = config;
    }
}
