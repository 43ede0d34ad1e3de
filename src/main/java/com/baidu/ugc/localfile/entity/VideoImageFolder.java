/*
 * Groups local media under one folder: its path, name, entries, cover item and last file name. Two
 * folders are equal when path and name match, ignoring case.
 */
package com.baidu.ugc.localfile.entity;

import java.util.List;

public class VideoImageFolder{
    //文件夹路径
    public String path;
    //文件夹名称
    public String name;
    //文件夹内的数据
    public List<LocalEntity> datas;
    //文件夹封面
    public LocalAlbumInfo cover;
    public String lastFile;


    public VideoImageFolder(){}

    @Override
    public boolean equals(Object o) {
        try {
            VideoImageFolder other = (VideoImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // A non-folder argument raises ClassCastException in the cast, which is printed, and then
        // equality falls back to Object identity.
        return super.equals(o);
    }
}
