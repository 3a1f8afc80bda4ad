package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.consistency.term.ATerm;

/**
 * Given an array of parts to specify a learned parameter, return its initialized value.
 *
 */
public interface InitializerFunction {
	/**
	 * Used only when a parameter key is seen for the first time.
	 */
	double initialValue(ATerm[] parts);
}
