package com.baidu.commonlib;

/**
 * Marker for classes whose members are read by name (JSON beans, bridge data); such classes must
 * keep their names when the code is shrunk.
 */
public interface INonProguard {
}
