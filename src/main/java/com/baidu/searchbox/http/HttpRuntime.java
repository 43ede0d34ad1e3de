/*
 * Annotated static lookup for the IHttpContext; as shown it returns null, so callers check for
 * null before use.
 */
package com.baidu.searchbox.http;

import com.baidu.pyramid.annotation.Autowired;
import com.baidu.pyramid.annotation.Inject;

/**
 * 容器方法注入
 */
@Autowired
public class HttpRuntime {

    @Inject
    public static IHttpContext getHttpContext() {
        return null;
    }
}
