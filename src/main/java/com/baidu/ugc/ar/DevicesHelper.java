/*
 * Caches device facts used for AR decisions: the CPU hardware name and core count, total memory,
 * and the OpenGL ES version. Each getter returns the in-memory value if it has one. Otherwise a
 * synchronized sync method loads the value from shared preferences and, if it is absent there,
 * probes DevicesInfo and persists the result.
 */
package com.baidu.ugc.ar;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.ugc.UgcSharedPreferences;
import com.baidu.ugc.utils.DevicesInfo;

/**
 * <p>用来进行AR的设备信息辅助</p>
 */
public final class DevicesHelper {

    private static volatile String sCupHardware;
    private static volatile int sCupNum = -1;
    private static long sMemorySize;
    private static int sEglVersion;

    /**
     * This fast path takes no lock; the synchronized method rechecks the value, so concurrent
     * first calls probe only once.
     */
    public static String getCupHardware() {
        if (sCupHardware == null) {
            syncCupHardware();
        }
        return sCupHardware;
    }

    public static int getCupNum() {
        if (sCupNum < 0) {
            syncCupHardware();
        }
        return sCupNum;
    }

    /**
     * Hardware name and core count are refreshed together whenever either stored value is missing.
     * The hardware name falls back to Build.HARDWARE when the probe gives none. The count keeps
     * its stored value, possibly 0, when the probe returns null.
     */
    private synchronized static String syncCupHardware() {
        if (sCupHardware != null) {
            return sCupHardware;
        }
        String hardware = UgcSharedPreferences.getString("cpu_hardware");
        int num = UgcSharedPreferences.getInt("cpu_core_num", 0);
        if (TextUtils.isEmpty(hardware) || num <= 0) {
            DevicesInfo.ProcessorInfo cupInfo = DevicesInfo.createCPUInfo();
            if (cupInfo != null && !TextUtils.isEmpty(cupInfo.mHardware)) {
                hardware = cupInfo.mHardware;
                UgcSharedPreferences.setValue("cpu_hardware", hardware);
            }
            if (TextUtils.isEmpty(hardware)) {
                hardware = Build.HARDWARE;
                UgcSharedPreferences.setValue("cpu_hardware", hardware);
            }
            if (cupInfo != null && cupInfo.mProcessorCount != num) {
                num = cupInfo.mProcessorCount;
                UgcSharedPreferences.setValue("cpu_core_num", num);
            }
        }
        // sCupNum is written before the volatile sCupHardware, so a thread that sees the hardware
        // name as non-null also sees the count.
        sCupNum = num;
        sCupHardware = hardware;
        return hardware;
    }

    public static long getMemorySize(Context context) {
        if(sMemorySize <= 0){
            syncMemorySize(context);
        }
        return sMemorySize;
    }

    private synchronized static long syncMemorySize(Context context) {
        if (sMemorySize > 0) {
            return sMemorySize;
        }
        // The -1 default marks a value that was never stored, and only then is memory probed and
        // saved. A stored 0 is returned without probing, and because getMemorySize tests <= 0,
        // each later call re-enters this method.
        sMemorySize = UgcSharedPreferences.getLong("memory_size_byte", -1);
        if(sMemorySize <= -1){
            sMemorySize = DevicesInfo.getMemoryTotalBytes(context);
            UgcSharedPreferences.setValue("memory_size_byte", sMemorySize);
        }
        return sMemorySize;
    }

    public static int getEglVersion(Context context) {
        if(sEglVersion <= 0){
            syncEglVersion(context);
        }
        return sEglVersion;
    }

    private synchronized static int syncEglVersion(Context context) {
        if (sEglVersion > 0) {
            return sEglVersion;
        }
        // Follows the same scheme as memory: -1 from preferences triggers a probe of the GL ES
        // version, which is then persisted.
        sEglVersion = UgcSharedPreferences.getInt("opengl_version",-1);
        if(sEglVersion <= -1){
            sEglVersion = DevicesInfo.geGlEsVersion(context);
            UgcSharedPreferences.setValue("opengl_version", sEglVersion);
        }
        return sEglVersion;
    }

}
