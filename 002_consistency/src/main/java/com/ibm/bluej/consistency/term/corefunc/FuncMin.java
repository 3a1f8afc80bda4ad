/*
 * Numeric function taking the smallest number among its parts; with no parts it yields
 * Double.MAX_VALUE.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

public class FuncMin extends SimpleNumberFunction {

	public FuncMin() { }

	protected double compute() {
		double min = Double.MAX_VALUE;
		for (ATerm p : parts) {
			min = Math.min(ATerm.getDouble(p), min);
		}
		return min;
	}

}
