/*
 * Identity output function: value returns its input and derivative is always 1.
 */
package com.ibm.bluej.consistency.learning.multilevel;

public class LinearOutputFunction implements OutputFunction {

	@Override
	public double value(double input) {
		return input;
	}

	@Override
	public double derivative(double input) {
		return 1.0;
	}

}
