/*
 * Holds an offset vector, a speed and a spread as package-visible fields.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

public class ModeA {
    Vec2 offset = new Vec2(0, 0);
    float speed;
    float spread;
}
