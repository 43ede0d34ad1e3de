/*
 * Holds a copy of a page's tab and tag plus its previous tab, tag and location, taken from another
 * IPageInfo, and serves them back through the same interface. The fields are public, and later
 * changes to the source are not seen.
 */
package com.baidu.ugc.log;

public class PageInfo implements IPageInfo {
    public String pagePreTab;
    public String pagePreTag;
    public String pagePreLoc;
    public String pageTab;
    public String pageTag;

    /**
     * A null source gives an instance whose five fields are all null, never a null result.
     */
    public static PageInfo create(IPageInfo pageInfo) {
        PageInfo info = new PageInfo();
        if (pageInfo != null) {
            info.pagePreTab = pageInfo.getPreTab();
            info.pagePreTag = pageInfo.getPreTag();
            info.pagePreLoc = pageInfo.getPreLoc();
            info.pageTab = pageInfo.getPageTab();
            info.pageTag = pageInfo.getPageTag();
        }
        return info;
    }

    @Override
    public String getPageTab() {
        return pageTab;
    }

    @Override
    public String getPageTag() {
        return pageTag;
    }

    @Override
    public String getPreTab() {
        return pagePreTab;
    }

    @Override
    public String getPreTag() {
        return pagePreTag;
    }

    @Override
    public String getPreLoc() {
        return pagePreLoc;
    }
}
