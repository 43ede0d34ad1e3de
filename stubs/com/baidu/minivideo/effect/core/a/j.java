// Stand-in for the effect-core SDK's media transition (com.baidu.minivideo.effect.core.a.j, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

/**
 * A transition between two clips; b is its duration in ms.
 */
public class j {
    public long b;
}
