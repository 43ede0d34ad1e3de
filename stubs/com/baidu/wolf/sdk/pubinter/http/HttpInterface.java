// Stand-in for the Baidu wolf SDK's HTTP client interface (com.baidu.wolf.sdk.pubinter.http.HttpInterface).
// Only the member the app calls.
package com.baidu.wolf.sdk.pubinter.http;

public interface HttpInterface {

    /**
     * Applies a configuration made by {@link HttpInterfaceFactory#build()}.
     */
    void configure(Object config);
}
