package com.baidu.ugc.editvideo.editvideo.particle;

/**
 * A 2D vector, stored as given.
 */
class Vec2 {

    float x;
    float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
