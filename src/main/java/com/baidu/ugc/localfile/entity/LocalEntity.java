/*
 * Holds one picked image or video: its path, selection and load flags, add time, duration and an
 * optional trim range; two entries count as equal when their paths match.
 */
package com.baidu.ugc.localfile.entity;

import java.io.Serializable;

public class LocalEntity implements Serializable {
    public int indexNum = 0;      //图片/视频的序号
    public boolean isSelected = false;   //是否已经被选中
    public boolean isLoaded = false;    //是否加载完毕
    public String path = "";
    public long addTime;
    public long duration; //视频的时长
    public long start = -1;//剪切视频 剪切的开始时间，-1代表无需剪切
    public long end = -1; //剪切视频 剪切的结束时间，-1代表无需剪切

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof LocalEntity)) {
            return false;
        }

        LocalEntity l = (LocalEntity) o;
        return path.equals(l.path);
    }

}
