/*
 * Numeric function giving the sign of its single part, so -7 gives -1 and 0 gives 0.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncSign extends SimpleNumberFunction {

	public FuncSign() { }

	protected double compute() {
		return Math.signum(ATerm.getDouble(parts[0]));
	}
}
