/*
 * L1 penalty change: lambda times the drop in absolute value; for example, lambda 0.5 moving from
 * 2 to -1 gives 0.5.
 */
package com.ibm.bluej.consistency.optimize;

public class L1Regularizer implements Regularizer {

	private double L1lambda;

	public L1Regularizer(double L1lambda) {
		this.L1lambda = L1lambda;
	}

	public double regularizeDelta(double oldParamValue, double newParamValue) {
		return L1lambda * (Math.abs(oldParamValue) - Math.abs(newParamValue));
	}

}
