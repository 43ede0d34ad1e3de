// Stand-in for the capture plugin's bean base class (com.baidu.minivideo.plugin.capture.bean.BaseBean; not available here).
package com.baidu.minivideo.plugin.capture.bean;

/**
 * Base of the capture plugin's beans. Nothing of it is called here.
 */
public class BaseBean {
}
