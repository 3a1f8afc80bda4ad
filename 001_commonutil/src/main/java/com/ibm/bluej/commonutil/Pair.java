/*
 * Pairs two public, mutable values and gives them value semantics. equals compares each part with
 * its own equals, treating two nulls as equal, and hashCode mixes the same parts. A Pair therefore
 * works as a map key only while its parts stay unchanged.
 */
package com.ibm.bluej.commonutil;

import java.io.Serializable;

/**
 * Two values; equal when both parts are equal.
 */
public class Pair<F, S> implements Serializable {
	private static final long serialVersionUID = 1L;

	public F first;
	public S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> make(F first, S second) {
		return new Pair<F, S>(first, second);
	}

	public S second() {
		return second;
	}

	@Override
	public int hashCode() {
		int h1 = first == null ? 0 : first.hashCode();
		int h2 = second == null ? 0 : second.hashCode();
		// Example: parts hashing to 3 and 5 give 31*3+5 = 98, and a null part counts as 0,
		// matching how equals treats nulls.
		return 31 * h1 + h2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> p = (Pair<?, ?>) o;
		return (first == null ? p.first == null : first.equals(p.first))
				&& (second == null ? p.second == null : second.equals(p.second));
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
