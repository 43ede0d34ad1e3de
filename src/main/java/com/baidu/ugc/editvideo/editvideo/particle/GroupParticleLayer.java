/*
 * Bundles the particle layers that make up one effect type and forwards each control call to all
 * of them in list order. The constructor builds one ParticleLayer per resource entry that
 * ParticleTypeUtil returns for the type. Every method checks for a null or empty list first, so a
 * type with no resources gives a group that does nothing and reports inactive.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

import android.content.Context;

import com.baidu.ugc.editvideo.magicmusic.EffectType;

import java.util.ArrayList;
import java.util.List;

public class GroupParticleLayer {

    public List<ParticleLayer> mLayerList;

    public GroupParticleLayer(Context cx, EffectType type) {
        List<ParticleTypeUtil.ResData> list = ParticleTypeUtil.findGroupResources(type);
        if (null != list) {
            for (ParticleTypeUtil.ResData it : list) {
                // The list is created lazily on the first resource, so it stays null rather than
                // empty when no resources are found.
                if (null == mLayerList) {
                    mLayerList = new ArrayList<ParticleLayer>();
                }
                mLayerList.add(new ParticleLayer(cx, it.resId, it.resIndex));
            }
        }
    }

    public void resetSystem() {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.resetSystem();
            }
        }
    }

    public void stopSystem() {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.stopSystem();
            }
        }
    }

    public void setStartPosition(final float x, final float y,int w,int h) {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.setStartPosition(x, y,w,h);
            }
        }
    }

    public void setLayerSize(int w, int h) {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.setLayerSize(w, h);
            }
        }
    }

    public boolean isActive() {
        if (null != mLayerList && mLayerList.size() > 0) {
            // The group is active while any one layer is, so it counts as running until its last
            // layer finishes.
            for (ParticleLayer it : mLayerList) {
                if (it.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void update(final float deltaTime) {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.update(deltaTime);
            }
        }
    }

    public void updateBuffer() {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.updateBuffer();
            }
        }
    }

    /**
     * The same matrix goes to every layer; the manager's calls pass null here.
     */
    public void draw(final float[] mvpMatrix) {
        if (null != mLayerList && mLayerList.size() > 0) {
            for (ParticleLayer it : mLayerList) {
                it.draw(mvpMatrix);
            }
        }
    }
}
