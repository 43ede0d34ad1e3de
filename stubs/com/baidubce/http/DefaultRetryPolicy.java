// Stands in for the Baidu Cloud (BCE) SDK's retry policy (retries and delay); the stand-in client
// keeps it only.
package com.baidubce.http;

public class DefaultRetryPolicy {
    private final int maxErrorRetry;
    private final long maxDelayInMillis;

    public DefaultRetryPolicy(int maxErrorRetry, long maxDelayInMillis) {
        this.maxErrorRetry = maxErrorRetry;
        this.maxDelayInMillis = maxDelayInMillis;
    }
}
