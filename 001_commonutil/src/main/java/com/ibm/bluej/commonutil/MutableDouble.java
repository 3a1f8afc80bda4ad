package com.ibm.bluej.commonutil;

import java.io.Serializable;

/**
 * A double that can be changed in place, e.g. as the value of a map of counts.
 */
public class MutableDouble implements Serializable, Comparable<MutableDouble> {
	private static final long serialVersionUID = 1L;

	/** A shared zero for reading defaults; never change its value. */
	public static final MutableDouble ZERO = new MutableDouble(0);

	/**
	 * Public and mutable, so an instance shared between two maps changes in both.
	 */
	public double value;

	public MutableDouble(double value) {
		this.value = value;
	}

	public int compareTo(MutableDouble o) {
		// Double.compare orders NaN above everything and -0.0 below 0.0, unlike the < operator.
		return Double.compare(value, o.value);
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
