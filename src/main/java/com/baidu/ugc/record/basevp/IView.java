package com.baidu.ugc.record.basevp;

/**
 * The view side of a record presenter pair.
 */
public interface IView<P> {
}
