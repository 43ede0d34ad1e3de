package com.baidu.ugc.filter;

import com.baidu.ugc.ar.duar.DuFilterItem;

import java.io.File;

/**
 * A filter of the Baidu AR engine, as FilterRequest builds it from the filter list. An item can
 * bring its resource along (the "yuantu" resource of param 500001).
 */
public class ARFilterItem extends DuFilterItem {

    public void setResFile(File resFile) {
        setFilePath(resFile.getAbsolutePath());
    }
}
