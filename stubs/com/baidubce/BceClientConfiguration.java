// Stands in for the Baidu Cloud (BCE) SDK's client configuration: credentials and endpoint.
package com.baidubce;

import com.baidubce.auth.DefaultBceSessionCredentials;

public class BceClientConfiguration {
    private DefaultBceSessionCredentials credentials;
    private String endpoint;

    public void setCredentials(DefaultBceSessionCredentials credentials) {
        this.credentials = credentials;
    }

    public DefaultBceSessionCredentials getCredentials() {
        return credentials;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
