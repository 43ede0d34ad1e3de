// Stand-in for the effect-core SDK's media segment (com.baidu.minivideo.effect.core.a.e, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

/**
 * One clip's place on a media track, in ms of the timeline: d = start, e = end.
 */
public class e {
    public long d;
    public long e;
}
