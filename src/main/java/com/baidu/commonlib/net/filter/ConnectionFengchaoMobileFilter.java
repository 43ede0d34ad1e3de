package com.baidu.commonlib.net.filter;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.net.ApiResponseFactory;

public class ConnectionFengchaoMobileFilter {

	public static Object doFilter(int tag, Object data) throws Exception {
		if (!(data instanceof String)) {
			return data;
		}
		return ApiResponseFactory.getResponseBody(DataManager.getInstance()
				.getContext(), tag, (String) data);
	}

}
