package com.baidu.huipai.gartelin.framework;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A {@link LinkedBlockingDeque} which offers and takes elements as LIFO (last-in-first-out)
 *
 */
public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

	private static final long serialVersionUID = -4114786347960826192L;

	@Override
	public boolean offer(T e) {
		return super.offerFirst(e);
	}

	@Override
	public T remove() {
		return super.removeFirst();
	}
}
