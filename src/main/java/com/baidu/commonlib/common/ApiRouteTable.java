/*
 * Static lookup tables keyed by integer server code: three code lists and a map from code to a
 * service and method name pair. All entries are added in static initializers the first time the
 * class is used, and every caller shares the same collections. ServiceMethod is a read-only pair
 * of strings.
 */
package com.baidu.commonlib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：
 * 这是serverCode和服务名的对应表
 */

public class ApiRouteTable
{
    /**
     * These lists are public and mutable. The static blocks run in source order when the class
     * loads. Code 52 is in both the gzip and tertiary lists.
     */
    public static final ArrayList<Integer> encryptedCodes = new ArrayList<>();
    public static final ArrayList<Integer> gzipCodes = new ArrayList<>();
    public static final ArrayList<Integer> tertiaryCodes = new ArrayList<>();
    static
    {
        encryptedCodes.add(1);
        encryptedCodes.add(67);
        encryptedCodes.add(68);
    }
    static
    {
        gzipCodes.add(15);
        gzipCodes.add(12);
        gzipCodes.add(52);
    }
    static
    {
        tertiaryCodes.add(52);
    }

    /**
     * This map is not final, so the reference itself can be replaced. Codes 7, 9 and 10 map to the
     * same service and method, as do 16 and 18, and 17 and 19. HashMap.get on a code that has no
     * entry, such as 52, returns null.
     */
    public static Map<Integer, ServiceMethod> serviceMethods = new HashMap<>();

    static
    {
        serviceMethods.put(15, new ServiceMethod("BatchAPI", "getBatchResult"));

        serviceMethods.put(7, new ServiceMethod("NewSspAppReportService", "query"));
        serviceMethods.put(10, new ServiceMethod("NewSspAppReportService", "query"));
        serviceMethods.put(9, new ServiceMethod("NewSspAppReportService", "query"));

        serviceMethods.put(16, new ServiceMethod("AppReportService", "pageQuery"));
        serviceMethods.put(17, new ServiceMethod("WebSiteReportService", "pageQuery"));

        serviceMethods.put(19, new ServiceMethod("WebSiteReportService", "pageQuery"));
        serviceMethods.put(18, new ServiceMethod("AppReportService", "pageQuery"));

    }

    /**
     * Pairs a service name with a method name. Neither field has a setter, so both stay as given
     * to the constructor.
     */
    public static class ServiceMethod
    {
        private String serviceName;
        private String methodName;

        public ServiceMethod(String service, String method)
        {
            this.serviceName = service;
            this.methodName = method;
        }

        public String getServiceName()
        {
            return serviceName;
        }

        public String getMethodName()
        {
            return methodName;
        }
    }
}
