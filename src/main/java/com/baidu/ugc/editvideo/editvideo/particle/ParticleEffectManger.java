/*
 * Records touch-drawn particle effects against video play time and replays them with OpenGL
 * blending. Effects and their GroupParticleLayer renderers sit in two parallel lists matched by
 * index, and the last created pair is the top effect that new touches go into. A stroke runs
 * through startTouch, addOneTouch and endTouch, each sample stored with its play time in a
 * PositionContainer. On each frame drawAllLayers finds the strokes covering the current time,
 * places each layer's emitter, and advances and draws it. A separate guide layer follows the
 * finger outside any recording, and the undo and end-time queries walk the same lists from the
 * end.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;

import com.baidu.ugc.editvideo.magicmusic.EffectType;
import com.baidu.ugc.utils.ListUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParticleEffectManger {

    Context mContext;
    /**
     * Parallel to mParticleEffects: the layer at index i renders the effect at index i, so every
     * add or remove below changes both lists at the same position.
     */
    List<GroupParticleLayer> mParticleLayers;
    List<ParticleEffect> mParticleEffects;
    /**
     * The effect currently receiving touches; after createParticleEffect it is also the last entry
     * of mParticleEffects.
     */
    ParticleEffect mTopEffect;
    GroupParticleLayer mTopParticleLayer;
    /**
     * The stroke being recorded; it is non-null only between startTouch and endTouch.
     */
    PositionContainer mTopEffectPosContainer;
    GroupParticleLayer mTopGuideParticleLayer;

    /**
     * A value of -1 means no frame has been drawn yet, which makes the first drawAllLayers call
     * use the fixed 1/24 s step.
     */
    int mLastPlayTime = -1;
    int mWidth;
    int mHeight;
    private boolean mIsPreview = false;

    public ParticleEffectManger(Context context) {
        mContext = context;
        mParticleEffects = new CopyOnWriteArrayList<>();
        mParticleLayers = new CopyOnWriteArrayList<>();
    }

    /**
     * Appends a new effect with a fresh layer group and makes both the top pair. The layer is
     * stopped at once so it emits nothing until startTouch resets it.
     */
    private void createParticleEffect(EffectType type) {
        if (null == mParticleEffects) {
            mParticleEffects = new CopyOnWriteArrayList<>();
        }
        if (null == mParticleLayers) {
            mParticleLayers = new CopyOnWriteArrayList<>();
        }
        ParticleEffect effect = new ParticleEffect(type);
        GroupParticleLayer layer = new GroupParticleLayer(mContext, type);
        mTopEffect = effect;
        mTopParticleLayer = layer;
        mTopParticleLayer.stopSystem();
        mParticleEffects.add(mTopEffect);
        mParticleLayers.add(mTopParticleLayer);
    }

    /**
     * Starts a new top effect of the same type. If the current top has no strokes, the last pair
     * is dropped first so an unused effect is not left behind.
     */
    public void createParticleEffectByTopEffect() {
        if (null != mTopEffect) {
            if (mTopEffect.mTouchList.size() == 0) {
                if (null != mParticleEffects && mParticleEffects.size() > 0) {
                    mParticleLayers.remove(mParticleLayers.size() - 1);
                    mParticleEffects.remove(mParticleEffects.size() - 1);
                }
            }
            createParticleEffect(mTopEffect.mType);
        }
    }

    /**
     * Replaces the effect list, ignoring null, and drops all layers; createParticleLayerByData
     * then rebuilds one layer group per effect.
     */
    public void setParticleEffect(List<ParticleEffect> effects) {
        if (null != effects) {
            this.mParticleEffects = effects;
        }

        mParticleLayers = null;
    }

    /**
     * Builds the layers in the same order as mParticleEffects, so index i of each list refers to
     * the same effect again.
     */
    public void createParticleLayerByData() {
        if (null == mParticleLayers) {
            mParticleLayers = new CopyOnWriteArrayList<>();
        } else {
            mParticleLayers.clear();
        }
        if (null != mParticleEffects && mParticleEffects.size() > 0) {
            for (ParticleEffect it : mParticleEffects) {
                mParticleLayers.add(new GroupParticleLayer(mContext, it.mType));
            }
        }
    }

    public List<ParticleEffect> getParticleEffect() {
        return mParticleEffects;
    }

    /**
     * Reports whether any stroke of the top effect ends at or after playtime. For example, a
     * stroke ending at 3000 gives true for playtime 2500 and false for 3500.
     */
    public boolean needCreateNewLayer(int playtime){
        if(null != mTopEffect && null != mTopEffect.mTouchList && mTopEffect.mTouchList.size() > 0){
            for (PositionContainer p : mTopEffect.mTouchList) {
                if(p.endTime >= playtime){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the guide layer only once; a later call with another type is ignored until
     * quitGuideParticleEffect clears it.
     */
    public void createGuideParticleEffect(EffectType type) {
        if (null == mTopGuideParticleLayer) {
            mTopGuideParticleLayer = new GroupParticleLayer(mContext, type);
            mTopGuideParticleLayer.stopSystem();
        }
    }

    public void moveGuideParticleEffect(float x, float y, int w, int h) {
        if (mTopGuideParticleLayer != null) {
            // Restarts emission if the layer had stopped, so moving the finger again revives the
            // guide.
            if (!mTopGuideParticleLayer.isActive()) {
                mTopGuideParticleLayer.resetSystem();
            }
            mTopGuideParticleLayer.setStartPosition(x, y, w, h);
        }
    }

    public void quitGuideParticleEffect() {
        if (mTopGuideParticleLayer != null) {
            mTopGuideParticleLayer.stopSystem();
            mTopGuideParticleLayer = null;
        }
    }

    /**
     * Requires selectedParticleType to have created the top pair, since it appends to
     * mTopEffect.mTouchList. The new container records startTime both as its start and as its
     * first sample, and resetSystem restarts emission at the touch point.
     */
    public void startTouch(int startTime, float x, float y, int w, int h) {
        if (null != mTopParticleLayer) {
            mTopEffectPosContainer = new PositionContainer();
            mTopEffectPosContainer.startTime = startTime;
            mTopEffectPosContainer.playTime.add(startTime);
            mTopEffectPosContainer.mMotionEvents.add(new TouchPosition(x, y, w, h));
            mTopEffect.mTouchList.add(mTopEffectPosContainer);

            mTopParticleLayer.resetSystem();
            mTopParticleLayer.setStartPosition(x, y, w, h);
        }
    }

    public void addOneTouch(int playtime, float x, float y, int w, int h) {
        if (null != mTopParticleLayer) {
            // Precondition: startTouch has run and endTouch has not, because
            // mTopEffectPosContainer is only set in between. endTime moves forward with every
            // sample, so an unfinished stroke already has a usable end.
            mTopEffectPosContainer.endTime = playtime;
            mTopEffectPosContainer.playTime.add(playtime);
            mTopEffectPosContainer.mMotionEvents.add(new TouchPosition(x, y, w, h));

            mTopParticleLayer.setStartPosition(x, y, w, h);
        }
    }

    public void endTouch(int endTime, float x, float y, int w, int h) {
        if (null != mTopParticleLayer) {
            mTopEffectPosContainer.endTime = endTime;
            mTopEffectPosContainer.playTime.add(endTime);
            mTopEffectPosContainer.mMotionEvents.add(new TouchPosition(x, y, w, h));

            mTopParticleLayer.setStartPosition(x, y, w, h);
            // Stopping the layer ends live emission; replay later restarts it from the recorded
            // samples in drawAllLayers.
            mTopParticleLayer.stopSystem();

            // Clearing the container ends the forced drawing in drawAllLayers for layers that have
            // no stroke in range.
            mTopEffectPosContainer = null;
        }
    }

    /**
     * Nothing changes when the type matches the top. Otherwise a top with strokes is kept and a
     * new pair is appended, while an empty top is replaced.
     */
    public void selectedParticleType(EffectType type) {
        if (null == mTopEffect) {
            createParticleEffect(type);
        } else if (mTopEffect.mType != type) {
            if (mTopEffect.mTouchList.size() > 0) { // have paint, create new effect && layer
                createParticleEffect(type);
            } else { // not paint, replace last effect & layer
                if (null != mParticleEffects && mParticleEffects.size() > 0) {
                    mParticleLayers.remove(mParticleLayers.size() - 1);
                    mParticleEffects.remove(mParticleEffects.size() - 1);
                }
                createParticleEffect(type);
            }
        }
    }

    /**
     * Undoes one step and returns true if something was removed. Example: effects [A with 2
     * strokes, empty top] first lose A's second stroke, a second call removes A and its layer, and
     * a third returns false because only the empty top remains.
     */
    public boolean removeLastEffcetOpration() {
        if (null == mParticleEffects || null == mParticleLayers) {
            return false;
        }
        if (mTopEffect != null) {
            if (mTopEffect.mTouchList.size() > 0) { // 删除临时操作
                mTopEffect.mTouchList.remove(mTopEffect.mTouchList.size() - 1);
                return true;
            } else if (mParticleEffects.size() > 1) { // 删除上一次操作
                int lastEffectIndex = mParticleEffects.size() - 2;
                ParticleEffect effect = mParticleEffects.get(lastEffectIndex);
                if (effect.mTouchList.size() > 1) {
                    effect.mTouchList.remove(effect.mTouchList.size() - 1);
                } else {
                    mParticleEffects.remove(lastEffectIndex);
                    mParticleLayers.remove(lastEffectIndex);
                }
                return true;
            }
        } else if (mParticleEffects.size() > 0) {
            int lastEffectIndex = mParticleEffects.size() - 1;
            ParticleEffect effect = mParticleEffects.get(lastEffectIndex);
            if (effect.mTouchList.size() > 1) { // 删除最后一次操作的最后多次点击
                effect.mTouchList.remove(effect.mTouchList.size() - 1);
            } else {
                mParticleEffects.remove(lastEffectIndex);
                mParticleLayers.remove(lastEffectIndex);
            }
            return true;
        }
        return false;
    }

    /**
     * Follows the same branches as removeLastEffcetOpration and returns the end time of the stroke
     * it would act on. It returns -1 when there is no such stroke or that stroke's endTime is
     * negative.
     */
    public int getLastEffcetOprationEndtime() {
        if (null == mParticleEffects || null == mParticleLayers) {
            return -1;
        }
        if (mTopEffect != null) {
            if (mTopEffect.mTouchList.size() > 0) { // 已paint, 未结束，所以返回正在paint的endtime
                PositionContainer last = mTopEffect.mTouchList.get(mTopEffect.mTouchList.size() - 1);
                // A negative endTime here returns -1 without falling back to earlier effects.
                if (null != last && last.endTime >= 0) {
                    return last.endTime;
                }
            } else if (mParticleEffects.size() > 1) { // 已结束操作或未开始paint, 所以返回最后一个操作的endtime
                int lastEffectIndex = mParticleEffects.size() - 2;
                ParticleEffect effect = mParticleEffects.get(lastEffectIndex);
                if (effect.mTouchList.size() > 0) {
                    PositionContainer last = effect.mTouchList.get(effect.mTouchList.size() - 1);
                    if (null != last && last.endTime >= 0) {
                        return last.endTime;
                    }
                }
            }
        } else if (mParticleEffects.size() > 0) {  // 未开始paint, 所以返回最后一个操作的endtime;
            int lastEffectIndex = mParticleEffects.size() - 1;
            ParticleEffect effect = mParticleEffects.get(lastEffectIndex);
            if (effect.mTouchList.size() > 0) {
                PositionContainer last = effect.mTouchList.get(effect.mTouchList.size() - 1);
                if (null != last && last.endTime >= 0) {
                    return last.endTime;
                }
            }
        }

        return -1;
    }

    public void setIsPreviewView(boolean isPeview) {
        mIsPreview = isPeview;
    }

    public void setLayerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Replays one frame at playtime in ms. It picks a time step, then for each effect finds the
     * strokes covering playtime, repositions and advances that effect's layer, and finally draws
     * the guide layer.
     */
    public void drawAllLayers(int playtime) {
        float deltaTime = 0;
        // Gaps under 200 ms use the real gap: last 1000 and now 1040 give 0.04 s. A repeated time,
        // a first frame, or a jump of 200 ms or more uses 1/24 s.
        if (mLastPlayTime != -1 && (Math.abs(playtime - mLastPlayTime)) < 200) {
            if (playtime != mLastPlayTime) {
                deltaTime = Math.abs(playtime - mLastPlayTime) / 1000f;
            } else {
                deltaTime = 1f / 24f;
            }
        } else {  // >= 200ms区间播放时，动画固定播放24帧动画
            deltaTime = 1f / 24f;
        }

        // A size mismatch means the index pairing is broken. The whole frame is then skipped,
        // including the guide layer, and mLastPlayTime is left unchanged.
        if (ListUtils.getCount(mParticleLayers) != ListUtils.getCount(mParticleEffects)){
            return;
        }

        if (null != mParticleLayers && mParticleLayers.size() > 0) {
            GLES20.glEnable(GLES20.GL_BLEND);

            for (int i = 0; i < mParticleLayers.size(); i++) {
                ParticleEffect effect = mParticleEffects.get(i);
                // Heart effects use GL_ONE with one-minus-source-alpha. Every other type weights
                // the new color by source alpha and the existing color by destination alpha.
                if (effect.mType == EffectType.PARTICLE_HEART) {
                    GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
                } else {
                    GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_DST_ALPHA);
                }

                GroupParticleLayer layer = mParticleLayers.get(i);
                boolean isDraw = false;

                if (null != effect && null != effect.mTouchList && effect.mTouchList.size() > 0) {
                    for (PositionContainer p : effect.mTouchList) {
                        // Each stroke covering playtime restarts an idle layer and moves its
                        // emitter to the sample found for that time. If several strokes overlap,
                        // the last one's position is the one kept.
                        if (p.isInRange(playtime)) {
                            if (!layer.isActive()) {
                                layer.resetSystem();
                            }
                            TouchPosition pos = p.findEvent(playtime);
                            if (null != pos) {
                                int width = (int) (mWidth * (pos.w / (float) mWidth));
                                int height = (int) (mHeight * (pos.h / (float) mHeight));
                                float x = (float) width * (pos.x / (float) pos.w);
                                float y = (float) height * (pos.y / (float) pos.h);

                                layer.setStartPosition(pos.x, pos.y, pos.w, pos.h);
                                isDraw = true;
                            }
                        }
                    }

                    // While a stroke is being recorded, every layer with strokes keeps advancing
                    // even without a match. Otherwise an unmatched layer is stopped and not drawn
                    // this frame.
                    if (isDraw || (null != mTopEffectPosContainer)) {
                        layer.update(deltaTime);
                        layer.updateBuffer();
                        layer.draw(null);
                    } else {
                        if (layer.isActive()) {
                            layer.stopSystem();
                        }
                    }
                }
            }
        }

        if (mTopGuideParticleLayer != null) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
            if (!mTopGuideParticleLayer.isActive()) {
                mTopGuideParticleLayer.resetSystem();
            }
            // When playtime repeats the previous frame, the guide advances a fixed 0.05 s so it
            // keeps animating.
            if (mLastPlayTime == playtime) {
                mTopGuideParticleLayer.update(0.05f);
            } else {
                mTopGuideParticleLayer.update(deltaTime);
            }
            mTopGuideParticleLayer.updateBuffer();
            mTopGuideParticleLayer.draw(null);
        }

        // This is stored only after a drawn frame, so the next step is measured from it.
        mLastPlayTime = playtime;
    }
}
