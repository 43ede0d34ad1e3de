/*
 * Checks off the UI thread that every media file listed in a draft still exists on disk. The
 * draft's multimedia JSON is parsed into a list, each path is tested in order, and the first
 * missing path is reported and ends the check. The listener is told before the work starts.
 * Afterwards it gets "result_ok" or "result_error", and AsyncTask runs both of these callbacks on
 * the UI thread.
 */
package com.baidu.ugc.editvideo.view;

import android.os.AsyncTask;

import com.baidu.ugc.drafs.model.VLogDraftBean;
import com.baidu.ugc.editvideo.data.MultiMediaData;
import com.baidu.ugc.provided.VlogReportManager;
import com.baidu.ugc.utils.FileUtils;
import com.baidu.ugc.utils.ListUtils;
import com.baidu.ugc.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckVideoResourceTask extends AsyncTask<Void, Void, String> {

    private CheckVideoResourceListener checkVideoResourceListener;
    private VLogDraftBean mVLogDraftBean;

    public CheckVideoResourceTask(VLogDraftBean VLogDraftBean, CheckVideoResourceListener checkVideoResourceListener) {
        this.checkVideoResourceListener = checkVideoResourceListener;
        mVLogDraftBean = VLogDraftBean;
    }

    @Override
    protected String doInBackground(Void... params) {
        // A missing draft is reported as "result_error" rather than thrown, so the listener is
        // always called back.
        if (mVLogDraftBean == null) {
            return "result_error";
        }

        String multiMediaJson = mVLogDraftBean.getMultimediadata();
        List<MultiMediaData> multiMediaDataList = mVLogDraftBean.parseClass(multiMediaJson, new TypeToken<ArrayList<MultiMediaData>>() {
        });
        // A draft that parses to no media counts as an error, so an empty draft never passes.
        if (ListUtils.isEmpty(multiMediaDataList)) {
            return "result_error";
        }

        // 校验视频资源的可用性
        for (int i = 0; i < multiMediaDataList.size(); i++) {
            MultiMediaData mediaBean = multiMediaDataList.get(i);
            LogUtils.d("CheckVideoResourceTask", "path: " + mediaBean.path);
            // 资源不可用时，直接返回error
            if (!FileUtils.isExists(mediaBean.path)) {
                checkErrorLog(mediaBean.path);
                return "result_error";
            }
        }
        return "result_ok";
    }

    /**
     * Sends one report entry keyed "path" under draft_import_error, with the remaining report
     * fields passed as null.
     */
    private void checkErrorLog(String path) {
        List<Map.Entry<String, String>> logs = new ArrayList<Map.Entry<String, String>>();
        logs.add(new AbstractMap.SimpleEntry<String, String>("path", path));
        VlogReportManager.doOtherKeyReport("draft_import_error", "vlog_edit", "check", null, null, null, null, null, logs);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is optional, and with none set the check still runs but nobody hears about
        // it.
        if (checkVideoResourceListener != null) {
            checkVideoResourceListener.onPreCheck();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (checkVideoResourceListener != null) {
            checkVideoResourceListener.onVideoChecked(result);
        }
    }
}
