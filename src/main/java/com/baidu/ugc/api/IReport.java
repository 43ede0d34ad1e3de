/*
 * Declares only abstract methods, so the host app's implementation decides how each event is built
 * and sent. The doReport overloads share an int type and differ in the context fields they carry,
 * so a caller picks the one matching the fields it has.
 */
package com.baidu.ugc.api;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Report (statistics) calls the SDK makes into the host app.
 */
public interface IReport {

    void doReport(int type, String content);

    void doReport(int type, String reportTitle, String topic, String from, String status, String entrance,
                  String startStep);

    /**
     * Same fields as the reportTitle form, but takes an Activity in that slot.
     */
    void doReport(int type, Activity activity, String topic, String from, String status, String entrance,
                  String startStep);

    /**
     * The widest doReport form; subList carries extra named values of any Object type, in list
     * order.
     */
    void doReport(int type, String subType, String tag, String subTag, String topic, String from, String status,
                  String entrance, String param, String startStep, LinkedList<Pair<String, Object>> subList);

    void doClickReport(String value, String tab, String tag, String subTag, String preTab, String preTag,
                       String loc, List<AbstractMap.SimpleEntry<String, String>> extList);

    /**
     * Like doClickReport, but with its own key in front of value and the same extList of string
     * pairs.
     */
    void doOtherKeyReport(String key, String value, String tab, String tag, String subTag, String preTab,
                          String preTag, String loc, List<AbstractMap.SimpleEntry<String, String>> extList);

    void resetTabTag(Context context, String from, String status, String oldEntrance, String newEntrance);

    void sendSyncPublishCostTime(String taskId, long time, String callbackCostTime, String callbackTransType);

    void sendPublishStabilityLogForSucc(String publishId, String reportTitle, String beforeTopic,
                                        String toicYun, String from, String status, String entrance,
                                        String startStep);

    void sendPublishPerformance(String describe, long cost);

    /**
     * Adds the publish outcome and status to the describe and cost that sendPublishPerformance
     * takes.
     */
    void sendPublishPerformanceBySteps(String describe, long cost, boolean isPublishSuc,
                                       boolean recallYunControl, String publishStatus);
}
