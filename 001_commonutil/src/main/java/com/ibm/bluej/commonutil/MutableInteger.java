package com.ibm.bluej.commonutil;

import java.io.Serializable;

/**
 * An int that can be changed in place, e.g. as a counter held in a map.
 */
public class MutableInteger implements Serializable, Comparable<MutableInteger> {
	private static final long serialVersionUID = 1L;

	public int value;

	public MutableInteger(int value) {
		this.value = value;
	}

	public int compareTo(MutableInteger o) {
		return Integer.compare(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableInteger && value == ((MutableInteger) o).value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
