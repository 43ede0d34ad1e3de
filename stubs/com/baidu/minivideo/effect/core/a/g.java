// Stand-in for the effect-core SDK's media track (com.baidu.minivideo.effect.core.a.g, obfuscated; not available here).
package com.baidu.minivideo.effect.core.a;

import java.util.ArrayList;
import java.util.List;

/**
 * A media track: a = its segments, b = the transitions between them.
 */
public class g {
    public List<e> a = new ArrayList<>();
    public List<j> b = new ArrayList<>();
}
