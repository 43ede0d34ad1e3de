// Stand-in for the host http SDK's request type (com.baidu.searchbox.http.request.HttpRequest), named by IHttpContext.
package com.baidu.searchbox.http.request;

public class HttpRequest {
}
