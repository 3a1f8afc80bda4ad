/*
 * Nonlinearity for a learning node, giving its value and derivative at a weighted sum.
 */
package com.ibm.bluej.consistency.learning.multilevel;

public interface OutputFunction {
	double value(double input);
	double derivative(double input);
}
