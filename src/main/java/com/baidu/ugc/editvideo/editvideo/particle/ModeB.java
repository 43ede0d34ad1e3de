/*
 * Holds start and end alpha and scale values as package-visible floats.
 */
package com.baidu.ugc.editvideo.editvideo.particle;

public class ModeB {
    float startAlpha;
    float startScale;
    float endAlpha;
    float endScale;
}
