// Stand-in for the Baidu wolf SDK's HTTP configuration builder (com.baidu.wolf.sdk.pubinter.http.HttpInterfaceFactory).
// Only the members the app calls; timeouts are in milliseconds.
package com.baidu.wolf.sdk.pubinter.http;

public interface HttpInterfaceFactory {

    void setReadTimeout(int millis);

    void setConnectTimeout(int millis);

    Object build();
}
