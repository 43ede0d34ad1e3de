/*
 * Holds an int pair, src and dst, set once by the constructor.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

class BlendFunc {

    int src;
    int dst;

    public BlendFunc(int src, int dst) {
        this.src = src;
        this.dst = dst;
    }
}
