package com.ibm.bluej.commonutil;

/**
 * Three values, e.g. an edge as (from, label, to).
 */
public class Tuple3<A, B, C> {
	/**
	 * Public mutable fields, with no equals or hashCode, so tuples compare by identity.
	 */
	public A first;
	public B second;
	public C third;

	public Tuple3(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
