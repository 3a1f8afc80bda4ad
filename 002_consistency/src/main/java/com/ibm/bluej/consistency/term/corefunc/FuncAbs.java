/*
 * Numeric function whose value is the absolute value of its single part, so -3 gives 3.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncAbs extends SimpleNumberFunction {

	public FuncAbs() { }

	public FuncAbs(Object... args) { super(args); }

	protected double compute() {
		assert parts.length == 1;
		return Math.abs(ATerm.getDouble(parts[0]));
	}

}
