package com.baidu.ugc.editvideo.data;

import java.io.Serializable;

/**
 * The video a finished post produced, handed to the post's success callback (which may get none).
 */
public class VideoItemData implements Serializable {
}
