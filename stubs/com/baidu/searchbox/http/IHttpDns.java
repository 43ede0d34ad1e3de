// Stand-in for the host http SDK's DNS type (com.baidu.searchbox.http.IHttpDns), named by IHttpContext.
package com.baidu.searchbox.http;

public interface IHttpDns {
}
