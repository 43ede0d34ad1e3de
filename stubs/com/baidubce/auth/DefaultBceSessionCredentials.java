// Stands in for the Baidu Cloud (BCE) SDK's session credentials: the STS access key, secret key and
// session token an upload client is built with.
package com.baidubce.auth;

public class DefaultBceSessionCredentials {
    private final String accessKeyId;
    private final String secretKey;
    private final String sessionToken;

    public DefaultBceSessionCredentials(String accessKeyId, String secretKey, String sessionToken) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
