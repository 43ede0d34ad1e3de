// Stand-in for the effect-core SDK's media track config (com.baidu.minivideo.effect.core.a.h, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

/**
 * A template's track config, parsed from JSON with Gson. The renderer that reads it is not
 * available here, so it carries no fields.
 */
public class h {
}
