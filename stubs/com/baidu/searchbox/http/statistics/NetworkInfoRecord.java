// Stand-in for the host http SDK's per-request statistics record
// (com.baidu.searchbox.http.statistics.NetworkInfoRecord), named by IHttpContext.
package com.baidu.searchbox.http.statistics;

public class NetworkInfoRecord {
}
