/*
 * Pairs a public, mutable int index with a double value; toString prints them as the index, a
 * spaced slash, then the value.
 */
package com.ibm.bluej.commonutil;

import java.io.Serializable;

/**
 * An index paired with a numeric value.
 */

public class IndexValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
	return index + " / " + value;
    }

    public int index;
    public double value;
    
    public IndexValuePair(int index, double count) {
	this.index = index;
	value = count;
    }
}
