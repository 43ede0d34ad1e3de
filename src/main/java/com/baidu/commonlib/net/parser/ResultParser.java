/*
 * Passes non-text data through unchanged and hands text to ResponseParser.parseBody, together with
 * the tag and DataManager's shared context.
 */
package com.baidu.commonlib.net.parser;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.net.ResponseParser;

public class ResultParser {

	public static Object convert(int tag, Object data) throws Exception {
		if (!(data instanceof String)) {
			return data;
		}
		return ResponseParser.parseBody(DataManager.getInstance()
				.getContext(), tag, (String) data);
	}

}
