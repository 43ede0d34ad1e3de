// Stand-in for the AI photo SDK's album search (com.baidu.feedcv.aiphoto.api.c): searches the
// albums of the given configs and reports each through the callback.
package com.baidu.feedcv.aiphoto.api;

import java.util.List;

public interface c {
    void a(List<String> albumConfigs, String modelMd5Json, b callback);
}
