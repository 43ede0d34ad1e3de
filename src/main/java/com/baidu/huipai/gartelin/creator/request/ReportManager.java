/*
 * Serves as the SDK's reporting sink through a lazily created, process-wide singleton. Only the
 * Activity-based doReport acts on its input: for type 8 it forwards an access report to
 * doOtherKeyReport. Every other method, doOtherKeyReport included, returns without recording or
 * sending anything.
 */
package com.baidu.huipai.gartelin.creator.request;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.baidu.ugc.api.IReport;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;

public class ReportManager implements IReport {

    /**
     * volatile makes a fully constructed instance visible to other threads once the reference is
     * published, which the double-checked locking below relies on.
     */
    private volatile static ReportManager instance;

    public static ReportManager getInstance() {
        // The unlocked check lets later calls skip the lock once the instance exists.
        if (instance == null) {
            synchronized (ReportManager.class) {
                // Checked again under the lock so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ReportManager() {

    }

    @Override
    public void doReport(int type, String content) {

    }

    @Override
    public void doReport(int type, String reportTitle, String topic, String from, String status, String entrance,
                         String start_step) {

    }

    @Override
    public void doReport(int type, Activity activity, String topic, String from, String status, String entrance,
                         String startStep) {
        // type 8 is forwarded as an "access" report
        if (type == 8) {
            // Arguments shift into doOtherKeyReport's slots: topic becomes tab, from becomes tag,
            // status becomes preTab, entrance becomes preTag and startStep becomes loc, while
            // value, subTag and extList are null.
            doOtherKeyReport("access", null, topic, from, null, status, entrance, startStep, null);
        }
    }

    @Override
    public void doReport(int type, String subType, String tag, String subTag, String topic, String from, String status,
                         String entrance, String param, String startStep, LinkedList<Pair<String, Object>> subList) {

    }

    @Override
    public void doClickReport(String value, String tab, String tag, String subTag, String preTab, String preTag, String loc,
                              List<AbstractMap.SimpleEntry<String, String>> extList) {

    }

    @Override
    public void doOtherKeyReport(String key, String value, String tab, String tag, String subTag, String preTab, String preTag,
                                 String loc, List<AbstractMap.SimpleEntry<String, String>> extList) {

    }

    @Override
    public void resetTabTag(Context context, String from, String status, String oldEntrance, String newEntrance) {

    }

    @Override
    public void sendSyncPublishCostTime(String taskId, long time, String callbackCostTime, String callbackTransType) {

    }

    @Override
    public void sendPublishStabilityLogForSucc(String publishId, String reportTitle, String beforeTopic,
                                               String toicYun, String from, String status, String entrance,
                                               String startStep) {

    }

    @Override
    public void sendPublishPerformance(String describe, long cost) {

    }

    @Override
    public void sendPublishPerformanceBySteps(String describe, long cost, boolean isPublishSuc,
                                              boolean recallYunControl, String publishStatus) {

    }
}
