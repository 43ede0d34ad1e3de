package com.baidu.ugc.log;

/**
 * Where a page sits for reports: its own tab/tag and the page it came from.
 */
public interface IPageInfo {

    String getPageTab();

    String getPageTag();

    String getPreTab();

    String getPreTag();

    String getPreLoc();
}
