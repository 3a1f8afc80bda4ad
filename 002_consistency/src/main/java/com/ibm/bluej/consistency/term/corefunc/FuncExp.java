/*
 * Numeric function giving e raised to its single part, so 0 gives 1.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncExp extends SimpleNumberFunction {

	public FuncExp() { }

	protected double compute() {
		return Math.exp(ATerm.getDouble(parts[0]));
	}

}
