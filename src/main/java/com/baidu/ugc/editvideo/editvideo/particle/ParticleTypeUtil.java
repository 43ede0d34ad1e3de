/*
 * Holds shared static lookup tables that map an EffectType to particle resources. Each find method
 * scans its list in order and returns the first entry whose type matches, or null or -1 when there
 * is none. Group entries carry a list of resource and index pairs, while type entries carry a
 * single resource id and a particle count.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

import com.baidu.ugc.editvideo.magicmusic.EffectType;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：ParticleTypeUtil
 * 类描述：粒子效果配置文件
 */
public class ParticleTypeUtil {

    /**
     * Static and mutable, so every caller in the process sees the same entries.
     */
    static List<ParticleTypeGroupDate> groupList = new ArrayList<>();

    static List<ParticleTypeDate> typeList = new ArrayList<>();

    /**
     * Returns the resource list held by the first matching entry, or null when the type is absent.
     */
    static List<ResData> findGroupResources(EffectType type) {
        for (ParticleTypeGroupDate date : groupList) {
            if (date.type == type)
                return date.resources;
        }
        return null;
    }

    /**
     * Returns -1 when the type is absent, so callers must check before opening the resource.
     */
    static int findTypeResId(EffectType type) {
        for (ParticleTypeDate date : typeList) {
            if (date.type == type)
                return date.resId;
        }
        return -1;
    }

    /**
     * Returns -1 for an unknown type; this is the first match's count, kept apart from its
     * resource id.
     */
    static int findTypeCount(EffectType type) {
        for (ParticleTypeDate date : typeList) {
            if (date.type == type)
                return date.particleCount;
        }
        return -1;
    }

    static class ParticleTypeGroupDate {
        EffectType type;
        List<ResData> resources;

        public ParticleTypeGroupDate(EffectType type, List<ResData> resources) {
            this.type = type;
            this.resources = resources;
        }
    }

    static class ParticleTypeDate {
        EffectType type;
        int resId;
        int particleCount;

        public ParticleTypeDate(EffectType type, int resId, int particleCount) {
            this.type = type;
            this.resId = resId;
            this.particleCount = particleCount;
        }
    }

    static class ResData {
        int resId;
        int resIndex;

        public ResData(int resId, int resIndex) {
            this.resId = resId;
            this.resIndex = resIndex;
        }
    }
}
