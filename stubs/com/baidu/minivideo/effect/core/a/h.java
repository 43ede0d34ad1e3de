// Stand-in for the effect-core SDK's media track config (com.baidu.minivideo.effect.core.a.h, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

import java.util.Map;

/**
 * A template's track config, parsed from JSON with Gson. The renderer that reads it is not
 * available here; k = the shader passes by name (pass file paths), l = the parsed passes.
 */
public class h {
    public Map<String, String> k;
    public Map l;
}
