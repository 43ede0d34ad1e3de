package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

import java.util.List;

/**
 * 获取背景音乐列表请求体
 */

public class GetMusicListRequest implements INonProguard {
	/**
	 * 分页时页数
	 */
	public String pageNum;

	/**
	 * 分页时每页条数
	 */
	public String pageSize;

	/**
	 * 类别ID列表
	 */
	public List<String> catIds;
}
