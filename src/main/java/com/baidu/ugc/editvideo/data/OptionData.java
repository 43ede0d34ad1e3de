package com.baidu.ugc.editvideo.data;

/**
 * One option button of an editor panel: its icon and its label.
 */
public class OptionData {
    public int imgRes;
    public String name;

    public OptionData(int imgRes, String name) {
        this.imgRes = imgRes;
        this.name = name;
    }
}
