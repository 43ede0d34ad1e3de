/*
 * Holds one particle's mutable state: motion vectors, start and end colors and sizes, lifetime,
 * age, frame, and its own ModeA and ModeB settings.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

public class Particle {

    Vec2 position = new Vec2(0, 0);
    Vec2 velocity = new Vec2(0, 0);
    Vec2 acceleration = new Vec2(0, 0);

    Color4F startColor = new Color4F(0f, 0f, 0f, 1f);
    Color4F endColor = new Color4F(0f, 0f, 0f, 1f);

    float startSize;
    float endSize;
    float lifeTime;
    float age;
    float size;

    ModeA modeA = new ModeA();
    ModeB modeB = new ModeB();

    int frame;
}
