/*
 * Numeric function giving the natural log of its single part; 0 gives negative infinity.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncLog extends SimpleNumberFunction {

	public FuncLog() { }

	protected double compute() {
		return Math.log(ATerm.getDouble(parts[0]));
	}

}
