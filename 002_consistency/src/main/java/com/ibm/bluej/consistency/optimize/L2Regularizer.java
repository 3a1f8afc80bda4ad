/*
 * L2 penalty change: lambda times the old square minus the new square; for example, lambda 0.1
 * moving from 3 to 1 gives 0.8.
 */
package com.ibm.bluej.consistency.optimize;

public class L2Regularizer implements Regularizer {

	private double L2lambda;

	public L2Regularizer(double L2lambda) {
		this.L2lambda = L2lambda;
	}

	public double regularizeDelta(double oldParamValue, double newParamValue) {
		return L2lambda * (oldParamValue * oldParamValue - newParamValue
				* newParamValue);
	}
}
