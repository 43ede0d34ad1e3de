package com.baidu.huipai.bean;

import com.baidu.commonlib.INonProguard;

/**
 * 获取背景音乐类别列表请求体
 */

public class GetMusicCategoryRequest implements INonProguard {
}
