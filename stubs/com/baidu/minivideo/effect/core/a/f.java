// Stand-in for the effect-core SDK's texture config (com.baidu.minivideo.effect.core.a.f, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

/**
 * One texture of a shader pass: g = the image's path.
 */
public class f {
    public String g;
}
