/*
 * Numeric function applying 1/(1+e^-x) to its single part, so 0 gives 0.5.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncLogistic extends SimpleNumberFunction {

	public FuncLogistic() { }

	protected double compute() {
		double arg = ATerm.getDouble(parts[0]);
		return 1.0 / (1.0+Math.exp(-arg));
	}

}
