// Stand-in for the effect-core SDK's shader pass config (com.baidu.minivideo.effect.core.a.l, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

import java.util.List;

/**
 * One shader pass of a template, parsed from its JSON file with Gson: a = the folder of the pass
 * file, f_3 = the textures it uses.
 */
public class l {
    public String a;
    public List<f> f_3;
}
