package com.baidu.huipai.gartelin.framework;

/**
 * Defines queue processing type for tasks
 */
public enum QueueProcessingType {
	FIFO, LIFO
}
