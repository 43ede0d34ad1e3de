// Stand-in for the Baidu wolf SDK's HTTP proxy module interface (com.baidu.wolf.sdk.pubinter.httpproxy.HttpProxy),
// which DexUpdater loads from a downloaded module jar. Only the members the app calls.
package com.baidu.wolf.sdk.pubinter.httpproxy;

import android.content.Context;

import com.baidu.wolf.sdk.pubinter.http.HttpInterface;
import com.baidu.wolf.sdk.pubinter.http.HttpInterfaceFactory;

public interface HttpProxy {

    HttpInterface getHttpInterface();

    HttpInterfaceFactory createFactory(Context context);
}
