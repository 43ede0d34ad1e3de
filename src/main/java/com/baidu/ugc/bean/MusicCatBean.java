package com.baidu.ugc.bean;

/**
 * A music category: its id for the list request, its tab name and cover.
 */
public class MusicCatBean extends MusicBaseBean {

    public String catId;
    public String name;
    public String cover;
}
