package com.baidu.ugc.ar.duar;

/**
 * A filter of the DuAR engine (class type FILTER_CLASS_TYPE_DUAR).
 */
public class DuFilterItem extends FilterItem {
}
