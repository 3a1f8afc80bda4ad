package com.ibm.bluej.commonutil;

/**
 * A function from S to T.
 */
public interface FunST<S, T> {
	/**
	 * Used by ConvertedIterator and MTree.fromString to turn one value into another.
	 */
	public T f(S s);
}
