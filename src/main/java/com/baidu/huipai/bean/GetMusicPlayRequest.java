package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

import java.util.List;

/**
 * 获取背景音乐播放链接请求体
 */

public class GetMusicPlayRequest implements INonProguard {
	/**
	 * 音乐ID列表
	 */
	public List<String> musicIds;
}
