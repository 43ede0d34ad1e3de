/*
 * Mutable holder for an integer index and an arbitrary value, filled through setters that return
 * the builder for chaining.
 */
package com.baidu.huipai.gartelin.framework;

public class PairBuilder {

	public int index;
	public Object value;

	public PairBuilder setIndex(int index) {
		this.index = index;
		return this;
	}

	public PairBuilder setValue(Object o) {
		this.value = o;
		return this;
	}

}
