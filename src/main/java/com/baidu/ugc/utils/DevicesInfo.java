/*
 * Reads device facts for callers: total RAM from ActivityManager, the OpenGL ES version the device
 * reports, and a ProcessorInfo parsed from /proc/cpuinfo. The parser reads the file line by line
 * as "key : value" pairs and fills ProcessorInfo as it goes, then falls back to Build.HARDWARE
 * when no hardware line was seen. The methods share no state, and each ActivityManager call
 * happens inside the method that needs it.
 */
package com.baidu.ugc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public final class DevicesInfo {

    private static final String TAG = "DevicesInfo";
    private static final boolean DEBUG = false;
    /**
     * Returned by getMemoryTotalBytes in place of a byte count when the platform cannot report
     * total memory.
     */
    public static final int ERROR = -1;



    /**
     * Plain result holder filled by createCPUInfo; its private key constants are the /proc/cpuinfo
     * labels it matches, compared case-sensitively, so "Processor" and "processor" are different
     * keys.
     */
    public static final class ProcessorInfo {

        public String mName;
        public int mProcessorCount;
        public String mHardware;

        private static final String CPUINFO_KEY_PROCESSOR_NAME = "Processor";
        private static final String CPUINFO_KEY_PROCESSOR_ID = "processor";
        private static final String CPUINFO_KEY_HARDWARE = "Hardware";
    }


    /**
     * 活动管理器来获取系统运行的进程中的内存信息，其中就包括总内存大小
     */
    public static long getMemoryTotalBytes(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // getMemoryInfo runs on every level, but totalMem is only read on JELLY_BEAN or later;
        // older levels get ERROR (-1).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mi.totalMem : ERROR;
    }


    public static ProcessorInfo createCPUInfo() {

        //解析 cpu 的信息
        ProcessorInfo cpuInfo = null;

        try {
            cpuInfo = new ProcessorInfo();

            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as blank separators between cores, give one element
                // and are skipped.
                String[] strings = line.split(":");
                if (strings.length > 1) {

                    // Spaces inside the key become underscores before matching, so "Processor" and
                    // "processor" match only when written without inner spaces.
                    String key = strings[0].trim().replace(" ", "_");
                    String value = strings[1].trim();

                    switch (key) {
                        case ProcessorInfo.CPUINFO_KEY_PROCESSOR_NAME:
                            cpuInfo.mName = value;
                            break;
                        case ProcessorInfo.CPUINFO_KEY_PROCESSOR_ID:
                            // Each "processor : N" line marks one core, so a file with entries 0
                            // to 7 leaves mProcessorCount at 8; the value itself is ignored.
                            cpuInfo.mProcessorCount++;
                            break;
                        case ProcessorInfo.CPUINFO_KEY_HARDWARE:
                            cpuInfo.mHardware = value;
                            break;
                    }
                }
            }

            reader.close();

            // This fallback is reached only when the whole file was read; if reading threw,
            // mHardware keeps whatever was parsed so far.
            if (TextUtils.isEmpty(cpuInfo.mHardware)) {
                cpuInfo.mHardware = Build.HARDWARE;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The object is created first in the try block, so on a read error the caller gets a
        // partly filled ProcessorInfo rather than null.
        return cpuInfo;
    }

    public static int geGlEsVersion(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x00030001 means ES 3.1.
        return info.reqGlEsVersion;
    }
}
