package com.ibm.bluej.commonutil;

import java.io.Serializable;

/**
 * An int that can be changed in place, e.g. as a counter held in a map.
 */
public class MutableInteger implements Serializable {
	private static final long serialVersionUID = 1L;

	public int value;

	public MutableInteger(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
