package com.baidu.ugc.editvideo.record.processor.adapter;

import com.baidu.ugc.editvideo.record.source.multimedia.VlogEditManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Joins the edit manager (the data source) to the preview view. Work queued on the run-on-draw
 * list would run on the next draw pass; the GL preview is not available here.
 */
public class MultiMediaDataSourceViewAdapter {

    private final List<Runnable> mRunOnDrawList = new LinkedList<>();
    private VlogEditManager mMultiMediaDataSource;

    public List<Runnable> getRunOnDrawList() {
        return mRunOnDrawList;
    }

    public void setIMultiMediaDataSource(VlogEditManager dataSource) {
        mMultiMediaDataSource = dataSource;
    }
}
