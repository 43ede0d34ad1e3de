// Stand-in for the effect-core SDK's theme (photo template) effect (com.baidu.minivideo.effect.core.theme.ThemeEffect; not available here).
package com.baidu.minivideo.effect.core.theme;

/**
 * A photo template's effect, parsed from JSON with Gson and handed to the muxer. The renderer that
 * reads it is not available here, so it carries no fields.
 */
public class ThemeEffect {
}
