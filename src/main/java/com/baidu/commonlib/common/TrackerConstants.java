/*
 * Defines the integer action ids that identify tracker requests, and builds lookup tables keyed by
 * those ids: a login and verification group, a gzip JSON group, a custom connection timeout group,
 * and a map from action to a service and method pair. Static initializers fill every table when
 * the class loads, so the tables are complete before any caller can read them. Membership depends
 * only on the numeric value, so the number assigned to a constant, not its name, decides which
 * tables it belongs to.
 */
package com.baidu.commonlib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrackerConstants {

    // 验证用户名和密码
    public static final int LOGIN_ACTION = 1;
    // 报表中昨日
    public static final int REPORT_YESTERDAY_ACTION = 2;
    // 报表中过去7天
    public static final int REPORT_SENVEN_ACTION = 3;
    // 报表中上周
    public static final int REPORT_LAST_WEEK_ACTION = 4;
    // 报表中上月
    public static final int REPORT_LAST_MONTH_ACTION = 5;
    // 报表中本月
    public static final int REPORT_THIS_MONTH_ACTION = 6;

    // 首页trans 接口
    public static final int MAIN_PAGE_REPROT_ACTION = 7;

    // 首页 “最近访问” 列表 查询合作资源
    public static final int MAIN_PAGE_QUERY_COOPERATE_ACTION = 8;

    // 首页 “最近访问” 列表 获取APP合作数据
    public static final int MAIN_PAGE_GET_APP_COOPERATE_DATA_ACTION = 9;

    // 首页 “最近访问” 列表 获取WEB合作数据
    public static final int MAIN_PAGE_GET_WEB_COOPERATE_DATA_ACTION = 10;

    // 获取验证码
    public static final int GET_IDENTIFYING_VCODE_ACTION = 11;

    // 获取全部管理
    public static final int ACTION_GET_MY_APPS = 12;

    // 报表下载中APP文件
    public static final int ACTION_DOWN_LOAD_MAIN_ICON = 13;
    // 报表中APP获取批量请求
    public static final int ACTION_MAIN_BATCH = 14;
    // 报表中，获取批量请求的最新方式
    public static final int ACTION_BATCH_REQUEST = 15;
    // 获取应用,APK请求
    public static final int ACTION_APP_CODE_BATCH_REQUEST = 16;
    // 获取WEB，代码请求
    public static final int ACTION_WEB_CODE_BATCH_REQUEST = 17;
    // 获取应用层数据
    public static final int ACTION_APP_APP_BATCH_REQUEST = 18;
    // 获取WEB数据的批量请求
    public static final int ACTION_WEB_WEB_BATCH_REQUEST = 19;
    // 一括批量请求action
    public static final int ACTION_REPORT_DATA_BATCH = 20;
    // 报表部分的总和批量请求之所有的总和
    public static final int ACTION_TOTAL_ALL_SUM_BATCH = 21;
    // 报表部分总和之WEB部分
    public static final int ACTION_TOTAL_WEB_SUM_BATCH_REQUEST = 22;
    // 报表部分总和之 APP部分
    public static final int ACTION_TOTAL_APP_SUM_BATCH_REQUEST = 23;
    // 报表部分总和之 联盟部分
    public static final int ACTION_TOTAL_UNION_SUM_BATCH_REQUEST = 24;
    // WEB总和之top N
    public static final int ACTION_WEB_WEB_TOP_N_BATCH_REQUEST = 25;
    // 代码 之全部管理top N
    public static final int ACTION_WEB_CODE_TOP_N_BATCH_REQUEST = 26;
    // APP 之全部管理top N
    public static final int ACTION_APP_APP_TOP_N_BATCH_REQUEST = 27;
    // APK 之全部管理 top N
    public static final int ACTION_APP_CODE_TOP_N_BATCH_REQUEST = 28;
    // 全部管理 之应用 批量请求
    public static final int ACTION_MY_APP_INFO_BATCH_REQUEST = 29;
    // 全部管理 之网站的批量请求
    public static final int ACTION_MY_WEB_INFO_BATCH_REQUEST = 30;
    // 联盟单元页面批量请求
    public static final int ACTION_CONETNT_UNION_APP_BATCH_REQUEST = 31;
    // WEB单元页面批量请求
    public static final int ACTION_CONETNT_UNION_WEB_BATCH_REQUEST = 32;
    // 一加客户端全部应用 全部时间 批量请求
    public static final int ACTION_YI_PLAN_ALL_APP_ALL_MONTH_BATCH_REQUEST = 33;
    //一加客户端积分账户 全部时间
    public static final int ACTION_YI_PLAN_ACCOUNT_SCORE_ALL_MONTH_BATCH_REQUEST = 34;
    //一加客户端上个月报表
    public static final int ACTION_YI_PLAN_LAST_MONTH_BATCH_REQUEST = 35;
    //一加客户端数据上报
    public static final int ACTION_YI_PLAN_DATA_REPORT_BATCH_REQUEST = 36;
    //一加客户端获取个性化提醒查询
    public static final int ACTION_YI_PLAN_ADVICE_BATCH_REQUEST = 37;
    //一加客户端获取个性化提醒查询的查询
    public static final int ACTION_YI_PLAN_ADVICE_QUERY_BATCH_REQUEST = 38;
    // 联盟页面的成功板块之数据上报
    public static final int ACTION_CONTENT_UNION_WARNING_REPORT_BATCH_REQUEST = 39;
    // 联盟客户端异常上报
    public static final int ACTION_CONTENT_UNION_WARNING_BATCH_REQUEST = 40;
    // 根据时间点查询系统通知紧急程度
    public static final int ACTION_QUERY_SYSTEM_NOTIFICATION_BATCH_REQUEST = 41;
    // 根据系统通知Id查询具体系统通知内容
    public static final int ACTION_QUERY_SYSTEM_DETAIL_BATCH_REQUEST = 42;
    public static final int ACTION_ALL_WARNING_BATCH_REQUEST = 43;
    // 异常上报查询
    public static final int ACTION_USER_CODE_WARNING_BATCH_REQUEST = 44;
    // 异常上报
    public static final int ACTION_USER_CODE_WARNING_REPORT_BATCH_REQUEST = 45;
    // 代码级别预警
    public static final int ACTION_CODE_WARNING_BATCH_REQUEST = 46;
    // 一括APP
    public static final int ACTION_CHANNELLIST_BATCH_REQUEST = 47;
    // 一括WEB
    public static final int ACTION_WEB_CHANNELLIST_BATCH_REQUEST = 48;
    // 一括APP渠道
    public static final int ACTION_APP_CHANNELLIST_BATCH_REQUEST = 49;
    // 单元页面获取联盟APP应用详情
    public static final int ACTION_CONTENT_APP_DETAIL_BATCH_REQUEST = 50;
    public static final int ACTION_CONTENT_WEB_DETAIL_BATCH_REQUEST = 51;
    /**
     * 52 is the only id placed in both S_GZIP_JSON_REQUESTS and
     * CUSTOME_CONNECTION_TIME_OUT_REQUESTS below.
     */
    public static final int ACTION_BATCH_TIMEOUT_REQUEST = 52;
    public static final int ACTION_GET_USER_INFO = 53;
    //get warning config
    public static final int ACTION_GET_WARNING_CONFIG_REQUEST = 54;
    //set warning config
    public static final int ACTION_SAVE_WARNING_CONFIG_REQUEST = 55;
    //get user accounts
    public static final int ACTION_GET_USER_INFO_BATCH_REQUEST = 56;
    //one code info from
    public static final int ACTION_QUERY_CODE_LIST_REQUEST = 57;
    //异常代码汇总
    public static final int ACTION_APP_CODE_WARNING_BATCH_REQUEST = 58;
    // 查询APP搜索词
    public static final int ACTION_MY_APP_INFO_KEYWORD_BATCH_REQUEST = 59;
    // 查询WEB搜索词
    public static final int ACTION_MY_WEB_INFO_KEYWORD_BATCH_REQUEST= 60;
    //联盟app搜索词
    public static final int ACTION_CONETNT_UNION_APP_KEYWORD_BATCH_REQUEST = 61;
    //联盟web搜索词
    public static final int ACTION_CONETNT_UNION_WEB_KEYWORD_BATCH_REQUEST = 62;
    //获取二维码
    public static final int ACTION_VERIFY_SECURITY_CODE = 63;
    //获取短信验证码
    public static final int ACTION_GET_SMS_CODE = 64;
    //验证短信
    public static final int ACTION_VERIFY_SMS_CODE = 65;
    //change password when reset
    public static final int ACTION_CHANGE_PASSWORD = 66;
    /**
     * 67 and 68 are each assigned twice: ACTION_VERIFY_CODE and
     * ACTION_WEB_CONTENT_UNION_WEB_TOP_N_BATCH_REQUEST are both 67, and ACTION_VERIFY_SMS and
     * ACTION_APP_CONTENT_UNION_APP_TOP_N_BATCH_REQUEST are both 68. Any table keyed by value
     * treats each pair as one action. For example, S_UC_REQUESTS holds 67 and 68, so a contains
     * check with either top N constant also returns true.
     */
    public static final int ACTION_VERIFY_CODE = 67;
    public static final int ACTION_VERIFY_SMS = 68;
    public static final int ACTION_APP_CONTENT_UNION_APP_TOP_N_BATCH_REQUEST = 68;
    public static final int ACTION_WEB_CONTENT_UNION_WEB_TOP_N_BATCH_REQUEST = 67;

    public static final String DOLOGIN_AUTO = "1";

    public static final String DOLOGIN_USER = "0";

    /**
     * The static block below fills this list with ids 1, 67 and 68. The list is public and
     * mutable, and that block is the only writer in this class.
     */
    public static final ArrayList<Integer> S_UC_REQUESTS = new ArrayList<Integer>();

    static {
        S_UC_REQUESTS.add(LOGIN_ACTION);
        S_UC_REQUESTS.add(ACTION_VERIFY_CODE);
        S_UC_REQUESTS.add(ACTION_VERIFY_SMS);
    }

    /**
     * Holds 15, 12 and 52. contains boxes an int argument and compares it with Integer.equals, so
     * a primitive action id matches by value.
     */
    public static final ArrayList<Integer> S_GZIP_JSON_REQUESTS = new ArrayList<>();
    static{
        S_GZIP_JSON_REQUESTS.add(ACTION_BATCH_REQUEST);
        S_GZIP_JSON_REQUESTS.add(ACTION_GET_MY_APPS);
        S_GZIP_JSON_REQUESTS.add(ACTION_BATCH_TIMEOUT_REQUEST);
    }

    /**
     * Holds only 52 (ACTION_BATCH_TIMEOUT_REQUEST). That id is also in the gzip list above, so it
     * is a member of both lists.
     */
    public static final ArrayList<Integer> CUSTOME_CONNECTION_TIME_OUT_REQUESTS = new ArrayList<>();
    static{
        CUSTOME_CONNECTION_TIME_OUT_REQUESTS.add(ACTION_BATCH_TIMEOUT_REQUEST);
    }

    public static final String VERIFY_SMS = "244";

    public static final String SEND_SMS = "243";

    public static final String GET_MY_APPS = "253";

    /**
     * Pairs a service name with a method name. Both fields are set only in the constructor, and
     * the class has getters but no setters, so a pair cannot change after it is built.
     */
    public static class ServiceMethod{
        private String service ;
        private String method;

        public ServiceMethod(String service, String method){
            this.service = service;
            this.method = method;
        }

        public String getService() {
            return service;
        }

        public String getMethod() {
            return method;
        }
    }


    /**
     * Maps an action id to the service and method that handle it. Unlike the lists above, this
     * field is not final, so the reference itself can be reassigned. Several ids share one target:
     * 7, 9 and 10 all map to NewSspAppReportService.query, and 16 and 18 both map to
     * AppReportService.pageQuery. get returns null for an id with no entry, such as LOGIN_ACTION
     * (1).
     */
    public static Map<Integer, ServiceMethod> NEW_MODE_APIS = new HashMap<>();

    static{
        // Each key is put once. A second put with the same id would replace the earlier
        // ServiceMethod.
        NEW_MODE_APIS.put(ACTION_BATCH_REQUEST, new ServiceMethod("BatchAPI", "getBatchResult"));
        NEW_MODE_APIS.put(MAIN_PAGE_REPROT_ACTION, new ServiceMethod("NewSspAppReportService", "query"));
        NEW_MODE_APIS.put(MAIN_PAGE_GET_WEB_COOPERATE_DATA_ACTION, new ServiceMethod("NewSspAppReportService", "query"));
        NEW_MODE_APIS.put(MAIN_PAGE_GET_APP_COOPERATE_DATA_ACTION, new ServiceMethod("NewSspAppReportService", "query"));
        // app 上下 的 code 与 top5
        NEW_MODE_APIS.put(ACTION_APP_CODE_BATCH_REQUEST, new ServiceMethod("AppReportService", "pageQuery"));
        // WEB 上下 的 code 与 top5
        NEW_MODE_APIS.put(ACTION_WEB_CODE_BATCH_REQUEST, new ServiceMethod("WebSiteReportService", "pageQuery"));
        // WEB 上下 的 top5
        NEW_MODE_APIS.put(ACTION_WEB_WEB_BATCH_REQUEST, new ServiceMethod("WebSiteReportService", "pageQuery"));
        // app 上下 的 top5
        NEW_MODE_APIS.put(ACTION_APP_APP_BATCH_REQUEST, new ServiceMethod("AppReportService", "pageQuery"));
    }


}
