package com.baidu.ugc.editvideo.editvideo.particle;

/**
 * A colour as four float channels, stored as given.
 */
class Color4F {

    float red;
    float green;
    float blue;
    float alpha;

    public Color4F(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
