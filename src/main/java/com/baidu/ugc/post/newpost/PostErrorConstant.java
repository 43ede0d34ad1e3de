/*
 * String codes naming the step in which a post failed; VLogLogHelper.failReport maps 1 and 6 to a
 * compose failure, 2 and 3 to an upload failure, and every other value to a release failure.
 */
package com.baidu.ugc.post.newpost;

public class PostErrorConstant {
    /**
     * 环节异常类型
     */
    public static String PRE_MUXER_VIDEO_ERROR_CODE = "1";//视频预合成
    public static String PRE_UPLOAD_VIDEO_ERROR_CODE = "2";//视频预上传
    public static String UPLOAD_COVER_ERROR_CODE = "3";//上传封面
    public static String PUBLISH_VIDEO_ERROR_CODE = "4";//发布接口
    public static String POST_VIDEO_ERROR_CODE = "5";//上传视频
    public static String RETRY_POST_VIDEO_ERROR_CODE = "6";//上传视频重试
    public static String MOVE_VIDEO_ERROR_CODE = "7";//移动视频
    /** 本地验证失败 */
    public static String NO_REPORT_CODE = "8";
}
