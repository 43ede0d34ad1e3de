package com.baidu.ugc.bean;

import java.io.Serializable;

/**
 * The topic chosen for a post; selected is false when the user cleared it.
 */
public class TopicSelect implements Serializable {
    public boolean selected;
    public String name;
    public String id;
}
