package com.ibm.bluej.commonutil;

/**
 * A function of no arguments producing a T (e.g. a factory).
 */
public interface FunVT<T> {
	/**
	 * The callers shown build and return a new object on each call.
	 */
	public T f();
}
