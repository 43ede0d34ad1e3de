package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;
import com.baidu.commonlib.util.IpUtils;

/**
 * 记录音乐播放量请求体
 */

public class PostMusicPlayDataRequest implements INonProguard {
	/**
	 * 音乐ID
	 */
	public String musicId;

	/**
	 * 客户端IP地址
	 */
	public String ip = new IpUtils().getIpAddress();

	/**
	 * 操作系统类别
	 */
	public String osType = "android";
}
