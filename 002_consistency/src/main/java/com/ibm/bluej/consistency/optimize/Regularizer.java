package com.ibm.bluej.consistency.optimize;

/**
 * Penalty on parameter size, given as the change between two parameter values.
 */
public interface Regularizer {
	/** Returns the amount added to the loss as a result of this change. */
	public double regularizeDelta(double oldParamValue, double newParamValue);
}
