/*
 * Runs a 2D particle emitter whose settings come from a plist raw resource. The constructor calls
 * loadConfig, which asks the subclass to allocateBuffers, fills a fixed pool of Particle objects
 * through initParticles, and then overrides the defaults with the dictionary's keys. Each frame
 * the caller invokes update(dt), which takes new particles from the pool at emissionRate, moves
 * each live one in gravity or radius mode, passes its position to applyParticlePosition, and
 * shifts dead ones past the end of the live range. Subclasses supply the GL side through
 * prepareUpdate, applyParticlePosition, updateBuffer and draw. Live particles occupy indices 0 to
 * particleCount-1 of particles.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

import android.content.Context;
import android.opengl.GLES20;

import com.baidu.ugc.utils.BdLog;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 类名称：ParticleSystem
 * 类描述：ParticleSystem
 */
public abstract class ParticleSystem {

    Context context;

    float emissionRate;        //单位时间粒子的发射速率
    int totalParticles;        //设置 粒子的最大数量
    /**
     * Also the index of the next pool slot emitParticle reuses, and the upper bound of the loop in
     * update.
     */
    int particleCount;         //当前粒子的发射数量
    float elapsed;             //粒子系统运行时间
    float duration;            //粒子系统运行时的总时间
    float lifespanVariance;    //粒子的寿命变化
    float particleLifespan;    //粒子的生命周期
    Vec2 sourcePosition;       //粒子发射源的位置
    Vec2 startPosition;        //粒子的初始位置
    Vec2 sourcePositionVariance;    //粒子产生位置的变化范围
    float startParticleSize;          //粒子的初始大小
    float startParticleSizeVariance;  //粒子大小的取值范围
    float angle;               //粒子发射的角度
    float angleVariance;    //粒子发射角度的变化范围
    boolean active;

    Mode emitterMode;//粒子发射器属性的类型，粒子发射器属性分成A,B两种
    BlendFunc blendFunc;                 //粒子的混合模式
    int particleIndex;//粒子索引

    /**
     * Seconds accumulated toward the next emission; update subtracts one emission interval per
     * particle emitted and keeps the remainder for the next frame.
     */
    float emitCounter;//累计的发射时间

    float gravityX; //横向的重力
    float gravityY; //纵向的重力
    ModeA gravityMode;//存放重力相关属性
    ModeB radiusMode;//存放环位移相关属性

    float finishParticleSize;//粒子的结束大小
    float finishParticleSizeVariance;//粒子结束大小的变化范围
    float rotationStart;//粒子的初始角度
    float rotationStartVariance;//粒子的初始角度的变化范围
    float rotationEnd;//粒子的结束角度
    float rotationEndVariance;//粒子结束角度的变化范围

    Color4F startColor;//粒子的初始颜色
    Color4F startColorVariance;//粒子的初始颜色的变化范围
    Color4F finishColor;//粒子的结束颜色
    Color4F finishColorVariance;//粒子结束颜色的变化范围

    boolean autoRemove;     //更新结束时是否调用 onFinished

    private boolean logEnabled = true;  //是否输出 batchNode 日志

    private boolean finished = false;
    boolean paused = false, stopWhenEmpty = false;
    String name = "";

    /**
     * Shared by every instance through the static helper ccrandomMinus11.
     */
    static Random random = new Random();
    List<Particle> particles;//粒子数据集合
    boolean initialized;

    String tag = "";
    PositionType positionType;
    boolean dirty;

    float density; //密度
    int screenWidth;
    int screenHeight;
    /**
     * Multiplies particle movement on both axes in gravity mode and the recomputed y in radius
     * mode, so -1 mirrors the motion.
     */
    int yDirection = 1;

    /**
     * Sets defaults, then loads the config; duration -1 means update never stops the system on
     * time. Because loadConfig runs here, the abstract allocateBuffers is called before any
     * subclass field initializers have run, so a subclass must not rely on its own initialized
     * fields inside it.
     */
    ParticleSystem(Context context, int resId, int size) {
        this.sourcePosition = new Vec2(0, 0);
        this.autoRemove = true;
        this.active = true;
        this.duration = -1;
        this.particleCount = 0;
        this.startPosition = new Vec2(0, 0);
        this.sourcePositionVariance = new Vec2(0, 0);
        this.emitterMode = Mode.GRAVITY;
        this.startColor = new Color4F();
        this.startColorVariance = new Color4F();
        this.finishColor = new Color4F();
        this.finishColorVariance = new Color4F();

        this.initialized = false;

        // modes
        this.gravityMode = new ModeA();
        this.radiusMode = new ModeB();

        this.particles = new ArrayList<>();
        this.context = context;

        loadConfig(resId, size);
    }

    public abstract void updateBuffer();

    public abstract void draw(float[] matrix);

    /*
     * 更新所有粒子的状态
     */
    public void update(float dt) {

        //开始的状态  活动 and 排放频率不为零 and 粒子个数没超出最大限度
        if (active && emissionRate != 0) {
            // Seconds between emissions; for example emissionRate 50 gives 0.02, and with dt 0.05
            // the loop below emits two particles and leaves 0.01 in emitCounter.
            float rate = 1.0f / emissionRate;
            // Time only accumulates while the pool has room, so a full pool does not cause a burst
            // of emissions once particles die.
            if (particleCount < totalParticles) //粒子个数不超过最大的粒子个数
                emitCounter += dt;//每一帧的粒子增量
            while (particleCount < totalParticles && emitCounter > rate) {
                emitParticle();
                emitCounter -= rate;
            }

            // Elapsed time only advances while the system is active and emitting; once stopSystem
            // clears active, existing particles keep moving but none are emitted.
            elapsed += dt;
            // With duration 2, the system stops on the first frame in which elapsed exceeds 2
            // seconds.
            if (duration != -1 && duration < elapsed) {
                BdLog.d("stopSystem");
                stopSystem();
            }
        }

        // particleIndex is advanced only for live particles; a dead one is removed in place, so
        // the same index is examined again.
        particleIndex = 0;//解析到第几个粒子

        //rebuild critical function 遍历所有的粒子
        Vec2 currentPosition = new Vec2(0, 0);//粒子组相对于粒子系统的绝对位置

        // FREE leaves the offset at zero, while RELATIVE and GROUPED use the emitter's source
        // position; the newPos step below subtracts this offset again.
        if (positionType == PositionType.FREE) {
            currentPosition = new Vec2(0, 0);
        } else if (positionType == PositionType.RELATIVE) {
            currentPosition = sourcePosition;
        } else if (positionType == PositionType.GROUPED) {
            currentPosition = sourcePosition;//相对位置
        }
        // Lets the subclass reset its per-frame state before applyParticlePosition is called for
        // each live particle.
        prepareUpdate();
        Vec2 newPos = new Vec2(0, 0);//粒子相对粒子系统的当前位置
        Vec2 tmp = new Vec2(0, 0);
        Vec2 radial = new Vec2(0, 0);//粒子的规律位移
        while (particleIndex < particleCount) {
            Particle p = particles.get(this.particleIndex);
            // spin holds the particle's remaining time to live in seconds, set by initParticle.
            p.spin -= dt;//减去粒子的生命周期
            if (p.spin > 0) {
                // 重力缓动模式
                if (emitterMode == Mode.GRAVITY) {
                    tmp.x = tmp.y = 0f;
                    radial.x = radial.y = 0f;
                    // Normalizes the particle's offset from its emission origin into a unit
                    // direction; a particle exactly at the origin gets no radial or tangential
                    // push, which also avoids dividing by zero.
                    if (p.position.x != 0 || p.position.y != 0) {
                        radial.x = p.position.x / (float) Math.sqrt(p.position.x * p.position.x + p.position.y * p.position.y);
                        radial.y = p.position.y / (float) Math.sqrt(p.position.x * p.position.x + p.position.y * p.position.y);
                    }

                    // modeA.speed holds the radial acceleration chosen in initParticle, so this
                    // scales the unit direction outward from the origin.
                    radial.x *= p.modeA.speed;//粒子的径向加速度
                    radial.y *= p.modeA.speed;

                    tmp.x = radial.x;
                    tmp.y = radial.y;

                    // Rotating the radial vector 90 degrees, (x, y) to (-y, x), gives the
                    // tangential direction, which is then scaled by the tangential acceleration
                    // stored in modeA.speedVariance.
                    radial.x = -tmp.y;//位置坐标变变换
                    radial.y = tmp.x;

                    radial.x *= p.modeA.speedVariance;//切向加速度
                    radial.y *= p.modeA.speedVariance;

                    // gravityX ,gravityY 重力加速度， radial 是径向加速度，表示离开中心店越来越快的变量  tangential 切向加速度，围绕圆心转动
                    // 颗粒加速度
                    p.modeA.gravity.x += (tmp.x + radial.x + gravityX) * dt;
                    // modeA.gravity holds the particle's velocity: radial, tangential and global
                    // gravity accelerations are integrated into it once per frame.
                    p.modeA.gravity.y += (tmp.y + radial.y + gravityY) * dt;
                    // 颗粒位置
                    p.position.x += p.modeA.gravity.x * dt * yDirection;
                    // Position is integrated from the updated velocity, so the acceleration takes
                    // effect in the same frame.
                    p.position.y += p.modeA.gravity.y * dt * yDirection;
                } else {
                    // Angle and radius change at the per-second rates fixed at emission, so after
                    // the particle's lifespan the radius has moved from its start value to its end
                    // value.
                    p.modeB.angle += p.modeB.degreesPerSecond * dt; //角度增量
                    p.modeB.radius += p.modeB.deltaRadius * dt; //半径增量

                    // FREE and RELATIVE orbit around the start position captured at emission,
                    // stored in p.acceleration; GROUPED orbits around the current startPosition,
                    // so the whole group follows later calls to setStartPosition.
                    if (positionType == PositionType.RELATIVE || positionType == PositionType.FREE) {
                        p.position.x = -(float) Math.cos(p.modeB.angle) * p.modeB.radius + p.acceleration.x;
                        p.position.y = -(float) Math.sin(p.modeB.angle) * p.modeB.radius + p.acceleration.y;
                    } else if (positionType == PositionType.GROUPED) {
                        p.position.x = -(float) Math.cos(p.modeB.angle) * p.modeB.radius + startPosition.x;
                        p.position.y = -(float) Math.sin(p.modeB.angle) * p.modeB.radius + startPosition.y;
                    }
                    // Position is recomputed from scratch each frame in this mode, so the flip is
                    // applied once per frame and does not accumulate.
                    p.position.y *= yDirection;
                }
                // endColor holds a per-second color change, so after the full lifespan the color
                // reaches the sampled finish color.
                p.startColor.red += (p.endColor.red * dt);//颗粒颜色信息增量
                p.startColor.green += (p.endColor.green * dt);
                p.startColor.blue += (p.endColor.blue * dt);
                p.startColor.alpha += (p.endColor.alpha * dt);

                // lifeTime holds the particle's current size and age its per-second change; the
                // clamp keeps the size from going negative when it shrinks.
                p.lifeTime += (p.age * dt);
                p.lifeTime = Math.max(0, p.lifeTime);

                // size holds the current rotation and rotation its per-second change, both set in
                // initParticle.
                p.size += (p.rotation * dt);

                // For FREE, currentPosition and velocity are both zero, so the result is position
                // plus the current sourcePosition. For RELATIVE and GROUPED, velocity is the
                // sourcePosition object taken at emission and currentPosition the current one, so
                // newPos equals position until loadConfig replaces sourcePosition with a new
                // object.
                if (positionType == PositionType.FREE) {
                    newPos.x = p.position.x - (currentPosition.x - p.velocity.x) + sourcePosition.x;
                    newPos.y = p.position.y - (currentPosition.y - p.velocity.y) + sourcePosition.y;
                } else if (positionType == PositionType.RELATIVE) {
                    newPos.x = p.position.x - (currentPosition.x - p.velocity.x);
                    newPos.y = p.position.y - (currentPosition.y - p.velocity.y);
                } else if (positionType == PositionType.GROUPED) {
                    newPos.x = p.position.x - (currentPosition.x - p.velocity.x);
                    newPos.y = p.position.y - (currentPosition.y - p.velocity.y);
                } else {
                    // Reached only when positionType is none of the three, which leaves newPos
                    // referring to the particle's own position vector for the rest of this frame.
                    newPos = p.position;
                }

                // logEnabled starts true and nothing here changes it, so this logs once per
                // particle per frame.
                if (logEnabled) {
                    BdLog.d("batchNode");
                }

                // The subclass receives every live particle in index order, after prepareUpdate.
                applyParticlePosition(p, newPos);
                // NEXT!
                this.particleIndex++;
            } else {
                // currentFrameIndex is read but not used afterwards.
                int currentIndex = particleIndex;
                int currentFrameIndex = p.frame;

                // 处理是否有重排列粒子的顺序
                if (currentIndex != this.particleCount - 1) {
                    // Rotating the sublist left by one moves the dead particle to the end of the
                    // live range and shifts the later live particles down one slot. Pool objects
                    // are kept, not discarded, so emitParticle can reuse them.
                    Collections.rotate(particles.subList(currentIndex, particleCount), -1);
                }

                if (logEnabled) {
                    BdLog.d("batchNode");
                }

                // Shrinking the count without advancing particleIndex makes the loop examine the
                // particle that has just moved into this slot.
                this.particleCount--;

                // Only when stopWhenEmpty is set: the early return skips clearing dirty and the
                // onFinished call below for this frame.
                if (this.particleCount == 0 && this.stopWhenEmpty) {
                    finished = true;
                    return;
                }
            }
        }
        // Reached whenever the loop ends normally; onFinished then runs on every such frame while
        // autoRemove is true, not only once.
        dirty = false;

        if (autoRemove)
            onFinished();
    }

    /**
     * Reads the plist dictionary and fills the emitter settings, using each key only when it is
     * present and keeping the current value otherwise. Any failure, such as the root not being a
     * dictionary or a value that does not parse, is caught and logged, and the settings assigned
     * before that point stay in place. The stream is closed in all cases.
     */
    private void loadConfig(int resId, int size) {
        InputStream inputStream = context.getResources().openRawResource(resId);

        try {
            // The cast requires the plist root to be a dictionary; any other root type throws
            // ClassCastException, which the catch block handles.
            NSDictionary document = (NSDictionary) PropertyListParser.parse(inputStream);
            int particleNum;//最大粒子个数
            if (document.objectForKey("maxParticles") != null) {
                particleNum = Integer.parseInt(document.objectForKey("maxParticles").toString());
            } else {
                // Without a maxParticles key the pool holds 300 particles.
                particleNum = 300;
            }
            // Buffers are allocated before the pool; size comes from the caller and is passed
            // through unchanged.
            allocateBuffers(size);
            // initParticles resets positionType, emitterMode, blendFunc and active to their
            // defaults, so it must run before the keys below are read or it would overwrite them.
            // It also creates blendFunc, which the blend keys below write into.
            if (initParticles(particleNum)) {
                if (document.objectForKey("angle") != null) {
                    angle = Float.parseFloat(document.objectForKey("angle").toString());
                }
                if (document.objectForKey("angleVariance") != null) {
                    angleVariance = Float.parseFloat(document.objectForKey("angleVariance").toString());
                }
                if (document.objectForKey("duration") != null) {
                    duration = Float.parseFloat(document.objectForKey("duration").toString());
                }
                int type = 0;
                if (document.objectForKey("positionType") != null) {
                    type = Integer.parseInt(document.objectForKey("positionType").toString());
                }
                // positionType 0 or any unknown value gives FREE, 1 gives RELATIVE and 2 gives
                // GROUPED.
                if (type == 0) {
                    positionType = PositionType.FREE;
                } else if (type == 1) {
                    positionType = PositionType.RELATIVE;
                } else if (type == 2) {
                    positionType = PositionType.GROUPED;
                } else {
                    positionType = PositionType.FREE;
                }

                // Values are used as raw GL blend factor constants, replacing the GL_ONE and
                // GL_ONE_MINUS_SRC_ALPHA defaults one at a time.
                if (document.objectForKey("blendFuncSource") != null) {
                    blendFunc.src = Integer.parseInt(document.objectForKey("blendFuncSource").toString());
                }
                if (document.objectForKey("blendFuncDestination") != null) {
                    blendFunc.dst = Integer.parseInt(document.objectForKey("blendFuncDestination").toString());
                }
                if (document.objectForKey("startColorRed") != null) {
                    startColor.red = Float.parseFloat(document.objectForKey("startColorRed").toString());
                }

                if (document.objectForKey("startColorGreen") != null) {
                    startColor.green = Float.parseFloat(document.objectForKey("startColorGreen").toString());
                }
                if (document.objectForKey("startColorBlue") != null) {
                    startColor.blue = Float.parseFloat(document.objectForKey("startColorBlue").toString());
                }
                if (document.objectForKey("startColorAlpha") != null) {
                    startColor.alpha = Float.parseFloat(document.objectForKey("startColorAlpha").toString());
                }

                if (document.objectForKey("startColorVarianceRed") != null) {
                    startColorVariance.red = Float.parseFloat(document.objectForKey("startColorVarianceRed").toString());
                }
                if (document.objectForKey("startColorVarianceGreen") != null) {
                    startColorVariance.green = Float.parseFloat(document.objectForKey("startColorVarianceGreen").toString());
                }
                if (document.objectForKey("startColorVarianceBlue") != null) {
                    startColorVariance.blue = Float.parseFloat(document.objectForKey("startColorVarianceBlue").toString());
                }
                if (document.objectForKey("startColorVarianceAlpha") != null) {
                    startColorVariance.alpha = Float.parseFloat(document.objectForKey("startColorVarianceAlpha").toString());
                }

                if (document.objectForKey("finishColorRed") != null) {
                    finishColor.red = Float.parseFloat(document.objectForKey("finishColorRed").toString());
                }
                if (document.objectForKey("finishColorGreen") != null) {
                    finishColor.green = Float.parseFloat(document.objectForKey("finishColorGreen").toString());
                }
                if (document.objectForKey("finishColorBlue") != null) {
                    finishColor.blue = Float.parseFloat(document.objectForKey("finishColorBlue").toString());
                }
                if (document.objectForKey("finishColorAlpha") != null) {
                    finishColor.alpha = Float.parseFloat(document.objectForKey("finishColorAlpha").toString());
                }

                if (document.objectForKey("finishColorVarianceRed") != null) {
                    finishColorVariance.red = Float.parseFloat(document.objectForKey("finishColorVarianceRed").toString());
                }
                if (document.objectForKey("finishColorVarianceGreen") != null) {
                    finishColorVariance.green = Float.parseFloat(document.objectForKey("finishColorVarianceGreen").toString());
                }
                if (document.objectForKey("finishColorVarianceBlue") != null) {
                    finishColorVariance.blue = Float.parseFloat(document.objectForKey("finishColorVarianceBlue").toString());
                }
                if (document.objectForKey("finishColorVarianceAlpha") != null) {
                    finishColorVariance.alpha = Float.parseFloat(document.objectForKey("finishColorVarianceAlpha").toString());
                }

                if (document.objectForKey("startParticleSize") != null) {
                    startParticleSize = Float.parseFloat(document.objectForKey("startParticleSize").toString());
                }
                if (document.objectForKey("startParticleSizeVariance") != null) {
                    startParticleSizeVariance = Float.parseFloat(document.objectForKey("startParticleSizeVariance").toString());
                }
                if (document.objectForKey("finishParticleSize") != null) {
                    finishParticleSize = Float.parseFloat(document.objectForKey("finishParticleSize").toString());
                }
                if (document.objectForKey("finishParticleSizeVariance") != null) {
                    finishParticleSizeVariance = Float.parseFloat(document.objectForKey("finishParticleSizeVariance").toString());
                }

                float X = 0.0f;
                float Y = 0.0f;
                if (document.objectForKey("sourcePositionx") != null) {
                    X = Float.parseFloat(document.objectForKey("sourcePositionx").toString());
                }
                if (document.objectForKey("sourcePositiony") != null) {
                    Y = Float.parseFloat(document.objectForKey("sourcePositiony").toString());
                }
                // Replaces the sourcePosition object rather than writing its fields; missing
                // coordinates default to 0.
                this.sourcePosition = new Vec2(X, Y);

                if (document.objectForKey("sourcePositionVariancex") != null) {
                    sourcePositionVariance.x = Float.parseFloat(document.objectForKey("sourcePositionVariancex").toString());
                }
                if (document.objectForKey("sourcePositionVariancey") != null) {
                    sourcePositionVariance.y = Float.parseFloat(document.objectForKey("sourcePositionVariancey").toString());
                }
                if (document.objectForKey("rotationStart") != null) {
                    rotationStart = Float.parseFloat(document.objectForKey("rotationStart").toString());
                }
                if (document.objectForKey("rotationStartVariance") != null) {
                    rotationStartVariance = Float.parseFloat(document.objectForKey("rotationStartVariance").toString());
                }
                if (document.objectForKey("rotationEnd") != null) {
                    rotationEnd = Float.parseFloat(document.objectForKey("rotationEnd").toString());
                }
                if (document.objectForKey("rotationEndVariance") != null) {
                    rotationEndVariance = Float.parseFloat(document.objectForKey("rotationEndVariance").toString());
                }

                // Only "0" or "1" change the mode; a missing or other value keeps GRAVITY as set
                // by initParticles. The mode chosen here decides which group of keys is read
                // below.
                NSObject emitterInt = document.objectForKey("emitterType");
                if (emitterInt != null && "0".equals(emitterInt.toString()))
                    emitterMode = Mode.GRAVITY;
                else if (emitterInt != null && "1".equals(emitterInt.toString()))
                    emitterMode = Mode.RADIUS;
                // gravityx and gravityy set both the global gravity used in update and the
                // template gravity vector.
                if (emitterMode == Mode.GRAVITY) {
                    if (document.objectForKey("gravityx") != null) {
                        gravityX = Float.parseFloat(document.objectForKey("gravityx").toString());
                        gravityMode.gravity.x = gravityX;
                    }
                    if (document.objectForKey("gravityy") != null) {
                        gravityY = Float.parseFloat(document.objectForKey("gravityy").toString());
                        gravityMode.gravity.y = gravityY;
                    }

                    if (document.objectForKey("speed") != null) {
                        gravityMode.speed = Float.parseFloat(document.objectForKey("speed").toString());
                    }

                    if (document.objectForKey("speedVariance") != null) {
                        gravityMode.speedVariance = Float.parseFloat(document.objectForKey("speedVariance").toString());
                    }

                    if (document.objectForKey("radialAcceleration") != null) {
                        gravityMode.radialAcceleration = Float.parseFloat(document.objectForKey("radialAcceleration").toString());
                    }
                    if (document.objectForKey("radialAccelVariance") != null) {
                        gravityMode.radialAccelVariance = Float.parseFloat(document.objectForKey("radialAccelVariance").toString());
                    }
                    if (document.objectForKey("tangentialAcceleration") != null) {
                        gravityMode.tangentialAcceleration = Float.parseFloat(document.objectForKey("tangentialAcceleration").toString());
                    }
                    if (document.objectForKey("tangentialAccelVariance") != null) {
                        gravityMode.tangentialAccelVariance = Float.parseFloat(document.objectForKey("tangentialAccelVariance").toString());
                    }

                    // or Mode B: radius movement
                } else if (emitterMode == Mode.RADIUS) {
                    if (document.objectForKey("maxRadius") != null) {
                        radiusMode.maxRadius = Float.parseFloat(document.objectForKey("maxRadius").toString());
                    }
                    if (document.objectForKey("maxRadiusVariance") != null) {
                        radiusMode.maxRadiusVariance = Float.parseFloat(document.objectForKey("maxRadiusVariance").toString());
                    }
                    if (document.objectForKey("minRadius") != null) {
                        radiusMode.minRadius = Float.parseFloat(document.objectForKey("minRadius").toString());
                    }
                    if (document.objectForKey("minRadiusVariance") != null) {
                        radiusMode.minRadiusVariance = Float.parseFloat(document.objectForKey("minRadiusVariance").toString());
                    } else {
                        // A missing minRadiusVariance is set explicitly to 0; the other radius
                        // keys keep their current values.
                        radiusMode.minRadiusVariance = 0.0f;
                    }

                    if (document.objectForKey("rotatePerSecond") != null) {
                        radiusMode.rotatePerSecond = Float.parseFloat(document.objectForKey("rotatePerSecond").toString());
                    }

                    if (document.objectForKey("rotatePerSecondVariance") != null) {
                        radiusMode.rotatePerSecondVariance = Float.parseFloat(document.objectForKey("rotatePerSecondVariance").toString());
                    }
                }

                if (document.objectForKey("particleLifespan") != null) {
                    particleLifespan = Float.parseFloat(document.objectForKey("particleLifespan").toString());
                }
                if (document.objectForKey("particleLifespanVariance") != null) {
                    lifespanVariance = Float.parseFloat(document.objectForKey("particleLifespanVariance").toString());
                }
                // Sizes the rate so the whole pool is emitted over one lifespan; for example, 300
                // particles with lifespan 2 gives 150 per second. If no lifespan key is given,
                // particleLifespan stays 0, the float division gives Infinity, and update then
                // emits until the pool is full on each frame.
                this.emissionRate = this.totalParticles / this.particleLifespan;
            }

        } catch (Exception e) {
            // Only logged; nothing is rethrown, so the constructor completes with whatever
            // configuration was applied before the error.
            e.printStackTrace();
            BdLog.e("zbl", "parse plist exception", e);
        } finally {
            // Closing errors are only printed, so they cannot hide a parse exception or escape the
            // constructor.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    abstract void allocateBuffers(int size);

    /**
     * Builds a new pool of numberOfParticles empty Particle objects, sets totalParticles to the
     * same count, and restores the default emitter settings. It returns true in every case, so
     * loadConfig goes on to read the remaining keys.
     */
    boolean initParticles(int numberOfParticles) {
        totalParticles = numberOfParticles;
        // Replaces the list created in the constructor; pool objects are reused for the whole life
        // of the system.
        particles = new ArrayList<>(numberOfParticles);
        // allocating data space
        for (int i = 0; i < numberOfParticles; i++) {
            Particle particle = new Particle();
            particles.add(particle);
        }

        // density is used by setStartPosition to convert pixel coordinates; it is 0 until this
        // line runs.
        density = context.getResources().getDisplayMetrics().density;
        // Fixed values, not read from the display metrics.
        screenWidth = 1080;
        screenHeight = 611;

        // default, active
        active = true;

        // default blend function
        blendFunc = new BlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // default movement type;
        positionType = PositionType.FREE;

        // by default be in mode A:
        emitterMode = Mode.GRAVITY;

        // stopWhenEmpty false means update never sets finished when the last particle dies.
        stopWhenEmpty = false;
        dirty = false;

        return true;
    }

    // MARK: enums

    enum Mode {
        /**
         * Particles are accelerated by gravity plus per-particle radial and tangential
         * accelerations.
         */
        GRAVITY, // Mode A:gravity + radial accel + tangential accel
        /**
         * Particles orbit an origin at a changing radius and angle instead of integrating
         * velocity.
         */
        RADIUS  // Mode B: radius movement
    }

    /**
     * Selects how update offsets particle positions and which origin radius-mode particles orbit;
     * loadConfig maps plist values 0, 1 and 2 to these in order.
     */
    enum PositionType {
        FREE,
        RELATIVE,
        GROUPED,
    }

    /**
     * Hook called at the end of update while autoRemove is true; it does nothing unless a subclass
     * overrides it.
     */
    void onFinished() {

    }

    /**
     * Called once per update, before the first applyParticlePosition of that frame.
     */
    abstract void prepareUpdate();

    /**
     * Receives each live particle with its computed position, once per frame; the vector may be
     * reused for the next particle, so it should be read rather than kept.
     */
    abstract void applyParticlePosition(Particle particle, Vec2 currentPosition);

    /**
     * Returns false without change when the pool is full; otherwise it reinitializes the first
     * unused pool slot and counts it as live.
     */
    boolean emitParticle() {
        if (isFull())
            return false;

        // Slot particleCount is the first dead or never-used particle, because update keeps live
        // particles packed at the front.
        Particle particle = particles.get(particleCount);
        initParticle(particle);
        particleCount++;

        return true;
    }

    /**
     * Samples one particle's starting state from the emitter settings. Each "variance" field is
     * multiplied by a uniform value in [-1, 1), so a base of 10 with variance 2 gives a value in
     * [8, 12). End values are turned into per-second rates by dividing by the sampled lifetime.
     */
    void initParticle(Particle particle) {
        // timeToLive
        // no negative life. prevent division by 0
        particle.spin = particleLifespan + lifespanVariance * ccrandomMinus11();
        // Taking the absolute value and then a 0.1 second floor keeps spin positive, so the
        // divisions by spin below never divide by zero. For example, lifespan 1 with variance 2
        // and a sample of -1 gives -1, which becomes 1.
        particle.spin = Math.abs(particle.spin);
        particle.spin = Math.max(0.1f, particle.spin);

        // position
        particle.position.x = startPosition.x + sourcePositionVariance.x * ccrandomMinus11();
        // Offsets the emission point by up to the source variance on each axis around the start
        // position.
        particle.position.y = startPosition.y + sourcePositionVariance.y * ccrandomMinus11();

        // Color
        Color4F start = new Color4F();
        Color4F end = new Color4F();

        // Each channel is clamped to [0, 1]; for example, a base of 0.9 with variance 0.3 and a
        // sample of 1 gives 1.2, which becomes 1.
        start.red = clampf(startColor.red + startColorVariance.red * ccrandomMinus11(), 0, 1);
        start.green = clampf(startColor.green + startColorVariance.green * ccrandomMinus11(), 0, 1);
        start.blue = clampf(startColor.blue + startColorVariance.blue * ccrandomMinus11(), 0, 1);
        start.alpha = clampf(startColor.alpha + startColorVariance.alpha * ccrandomMinus11(), 0, 1);

        end.red = clampf(finishColor.red + finishColorVariance.red * ccrandomMinus11(), 0, 1);
        end.green = clampf(finishColor.green + finishColorVariance.green * ccrandomMinus11(), 0, 1);
        end.blue = clampf(finishColor.blue + finishColorVariance.blue * ccrandomMinus11(), 0, 1);
        end.alpha = clampf(finishColor.alpha + finishColorVariance.alpha * ccrandomMinus11(), 0, 1);

        particle.startColor = start;
        // Stores the per-second color change; red going from 0.2 to 1.0 over a spin of 2 gives 0.4
        // per second.
        particle.endColor.red = (end.red - start.red) / particle.spin;
        particle.endColor.green = (end.green - start.green) / particle.spin;
        particle.endColor.blue = (end.blue - start.blue) / particle.spin;
        particle.endColor.alpha = (end.alpha - start.alpha) / particle.spin;

        // size
        float startS = startParticleSize + startParticleSizeVariance * ccrandomMinus11();
        // lifeTime holds the particle's current size from here on, and update grows it by age each
        // second.
        startS = Math.max(0, startS); // No negative value

        particle.lifeTime = startS;

        float endS = finishParticleSize;
        // A finishParticleSize of exactly -1 keeps the size constant, with no end size sampled.
        if (endS == -1) {
            particle.age = 0;
        } else {
            endS = finishParticleSize + finishParticleSizeVariance * ccrandomMinus11();
            endS = Math.max(0, endS); // No negative values
            particle.age = (endS - startS) / particle.spin;
        }

        // rotation

        float startA = rotationStart + rotationStartVariance * ccrandomMinus11();
        float endA = rotationEnd + rotationEndVariance * ccrandomMinus11();

        // size holds the current rotation and rotation its per-second change; starting at 0 and
        // ending at 90 over 3 seconds gives 30 per second.
        particle.size = startA;
        particle.rotation = (endA - startA) / particle.spin;

        // Records the origins that update uses: FREE keeps a zero velocity offset, FREE and
        // RELATIVE remember the current startPosition for radius mode, and GROUPED sets only the
        // velocity offset.
        if (positionType == PositionType.FREE) {
            particle.velocity = new Vec2(0, 0);
            particle.acceleration.x = this.startPosition.x;
            particle.acceleration.y = this.startPosition.y;
        } else if (positionType == PositionType.RELATIVE) {
            // Assigns the sourcePosition object itself, not a copy of its values, so the particle
            // sees later changes to its fields.
            particle.velocity = this.sourcePosition;
            particle.acceleration.x = this.startPosition.x;
            particle.acceleration.y = this.startPosition.y;
        } else if (positionType == PositionType.GROUPED) {
            particle.velocity = this.sourcePosition;
        }

        //Direction
        float a = ccDegreesToRadians(angle + angleVariance * ccrandomMinus11());// 这是粒子的发射方向
        // Mode Gravity: A
        if (emitterMode == Mode.GRAVITY) {
            // Unit vector in the emission direction; the angle has already passed through
            // ccDegreesToRadians, so its sign follows that helper.
            Vec2 v = new Vec2((float) Math.cos(a), (float) Math.sin(a));
            float s = gravityMode.speed + gravityMode.speedVariance * ccrandomMinus11();//粒子的初速度大小

            // The velocity that update integrates each frame, with a magnitude equal to the
            // sampled speed.
            particle.modeA.gravity = v.scale(s);//粒子的初速度

            //径向加速度             切向加速度
            // radial accel:到重力方向的加速度
            // tangential accel:切线方向的加速度
            particle.modeA.speed = gravityMode.radialAcceleration + gravityMode.radialAccelVariance * ccrandomMinus11();
            // Radial and tangential accelerations are sampled once per particle and stored in the
            // particle's speed and speedVariance fields, which update reads as those
            // accelerations.
            particle.modeA.speedVariance = gravityMode.tangentialAcceleration + gravityMode.tangentialAccelVariance * ccrandomMinus11();

            // rotation is dir
            // 如果旋转方向随着加速度方向定
            if (gravityMode.rotationIsDirectional) {
                // When set, the initial rotation follows the direction of the initial velocity
                // instead of the sampled start rotation.
                particle.size = -ccRadiansToDegrees(particle.modeA.gravity.getAngle());//旋转的角度
            }
        } else {
            // The radius starts near maxRadius and moves toward minRadius over the particle's
            // life.
            float startRadius = radiusMode.maxRadius + radiusMode.maxRadiusVariance * ccrandomMinus11();
            float endRadius = radiusMode.minRadius + radiusMode.minRadiusVariance * ccrandomMinus11();
            particle.modeB.radius = startRadius;

            // A minRadius of exactly -1 keeps the radius constant.
            if (radiusMode.minRadius == -1) {
                particle.modeB.deltaRadius = 0;
            } else {
                particle.modeB.deltaRadius = (endRadius - startRadius) / particle.spin;
            }
            particle.modeB.angle = a;
            // The rotation rate is converted with ccDegreesToRadians, so update adds radians per
            // second to the angle.
            particle.modeB.degreesPerSecond = ccDegreesToRadians(radiusMode.rotatePerSecond + radiusMode.rotatePerSecondVariance * ccrandomMinus11());
        }
    }

    /**
     * Only changes the cap checked by isFull and update; the pool keeps the size from
     * initParticles, and emitParticle indexes the pool at particleCount, so the cap must not
     * exceed that size.
     */
    public void setTotalParticles(int numberOfParticles) {
        this.totalParticles = numberOfParticles;
    }

    /**
     * Converts pixel input to density-independent units; for example, x 300 at density 3 gives
     * 100.
     */
    public void setStartPosition(float x, float y) {
        startPosition.x = x / density;
        startPosition.y = y / density;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Stops emission only; live particles keep updating until their time runs out. Setting elapsed
     * to duration and clearing emitCounter means no leftover time carries into a later
     * resetSystem.
     */
    public void stopSystem() {
        active = false;
        elapsed = duration;
        emitCounter = 0;
    }

    /**
     * Restarts emission and the duration clock. Every live particle gets a spin of 0, so the next
     * update removes them all. emitCounter is left unchanged.
     */
    public void resetSystem() {
        active = true;
        elapsed = 0;
        for (particleIndex = 0; particleIndex < particleCount; ++particleIndex) {
            Particle p = particles.get(this.particleIndex);
            // spin 0 fails the spin > 0 test in update after dt is subtracted, so this particle is
            // dropped on the next frame.
            p.spin = 0;
        }
    }

    /**
     * Uses equality, so it relies on particleCount never rising past totalParticles; emitParticle
     * and update only add particles while the count is below the cap.
     */
    boolean isFull() {
        return (particleCount == totalParticles);
    }

    /**
     * Gravity-mode settings. On gravityMode these hold the emitter's template values; initParticle
     * samples from them and stores the resulting radial and tangential accelerations in the
     * particle's speed and speedVariance fields.
     */
    class ModeA {
        Vec2 gravity;           //粒子自身的重力加速度
        float speed, speedVariance;//与重力发射点连线方向的加速度

        float tangentialAcceleration;//和重力水平方向的加速度
        float tangentialAccelVariance;
        float radialAcceleration;
        float radialAccelVariance;
        boolean rotationIsDirectional;
        ModeA() {
            gravity = new Vec2(0, 0);
        }
    }

    /**
     * Radius-mode settings read by initParticle: the radius moves from maxRadius toward minRadius,
     * each with its variance, while the angle turns at rotatePerSecond.
     */
    class ModeB {
        //  变量
        float minRadius, maxRadius;
        float minRadiusVariance, maxRadiusVariance;
        float rotatePerSecond;//粒子的角速度
        float rotatePerSecondVariance;//粒子的角速度的变化范围
    }

    // MARK: randome const
    public static float ccrandomMinus11() {
        // nextFloat is in [0, 1), so the result is in [-1, 1); for example, 0.25 gives -0.5.
        return random.nextFloat() * 2 - 1;
    }

    public static float clampf(float value, float min_inclusive, float max_inclusive) {
        // Limits a value to the inclusive range; with 0 and 1 as bounds, 1.3 gives 1 and -0.2
        // gives 0.
        return Math.max(min_inclusive, Math.min(max_inclusive, value));
    }

    public static float ccDegreesToRadians(float degrees) {
        // Multiplies by π/180 with a negative sign, so 90 gives about -1.5708; the emission angle
        // and the radius-mode rotation rate both pass through it.
        return degrees * -0.017453292F;
    }

    public static float ccRadiansToDegrees(float radians) {
        // Multiplies by 180/π, so π/2 gives about 90.
        return radians * 57.29578F;
    }
}
