/*
 * String-valued term with an optional intern table, from which canonical hands out one shared
 * instance per string until clearCanonical drops the table. Equality and hashing use the string,
 * and a Function is compared through its current value.
 */
package com.ibm.bluej.consistency.term;

import java.util.HashMap;

public final class StringTerm extends ValueTerm {
	private static final long serialVersionUID = 1L;
	public static void clearCanonical() {
		interned = null;
	}
	
	private static HashMap<String, StringTerm> interned  = null;
	public String value;
	/**
	 * Creates the table lazily, so after clearCanonical the next call starts a new table, and
	 * terms from before and after are equal but not identical.
	 */
	public static StringTerm canonical(String value) {
		if (interned==null) interned = new HashMap<String, StringTerm>();
		StringTerm st = interned.get(value);
		if (st==null) {
			st = new StringTerm(value);
			interned.put(value, st);
		}
		return st;
	}
	
	public StringTerm(String value) {
		this.value = value;
	}

	public int hashCode() {
		return value.hashCode();
	}
	
	public boolean equals(Object o) {
		// Unwraps the Function, so a function whose value is StringTerm a equals StringTerm a.
		if (o instanceof Function)
			return this.equals(((Function)o).getValue());
		if (o instanceof StringTerm)
			return ((StringTerm)o).value.equals(this.value);
		return false;
	}

	public String toString() {
		return value;
	}

	public int compareTo(ATerm other) {
		// Against other classes the shared cross-class order applies, and between strings it is
		// the plain lexicographic order of their values.
		if (! (other instanceof StringTerm)) return ATerm.crossClassCompare(this, other);
		return value.compareTo(((StringTerm)other).value);
	}
}
