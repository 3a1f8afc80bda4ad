package com.ibm.bluej.commonutil;

import java.io.Serializable;

/**
 * Three values; equal when all parts are equal.
 */
public class Tuple3<A, B, C> implements Serializable {
	private static final long serialVersionUID = 1L;

	public A first;
	public B second;
	public C third;

	public Tuple3(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = first == null ? 0 : first.hashCode();
		h = 31 * h + (second == null ? 0 : second.hashCode());
		return 31 * h + (third == null ? 0 : third.hashCode());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tuple3)) {
			return false;
		}
		Tuple3<?, ?, ?> t = (Tuple3<?, ?, ?>) o;
		return eq(first, t.first) && eq(second, t.second) && eq(third, t.third);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
