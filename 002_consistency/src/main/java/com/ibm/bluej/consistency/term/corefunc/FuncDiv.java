/*
 * Numeric function that divides its first part by its second, so 6 and 4 give 1.5. A zero divisor
 * follows double rules, giving infinity or NaN.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncDiv extends SimpleNumberFunction {

	public FuncDiv() { }

	public FuncDiv(Object... args) { super(args); }

	protected double compute() {
		assert parts.length == 2;
		double p1 = ATerm.getDouble(parts[0]);
		double p2 = ATerm.getDouble(parts[1]);
		return p1 / p2;
	}

	/**
	 * Uses the infix form only for exactly two parts.
	 */
	public String toString() {
		if (parts.length == 2) {
			return "("+parts[0]+" / "+parts[1]+")";
		}
		return "USAGE ERROR: "+super.toString();
	}

}
