// Stand-in for the AI photo SDK's image handle (com.baidu.feedcv.aiphoto.api.ImageSource), used
// by its smart cover call.
package com.baidu.feedcv.aiphoto.api;

public class ImageSource {
}
