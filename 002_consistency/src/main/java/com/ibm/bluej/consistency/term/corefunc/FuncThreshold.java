package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;

/**
 * Returns the first part when it exceeds the second, else 0; equal values give 0.
 */
public class FuncThreshold extends SimpleNumberFunction {
	
	public FuncThreshold() { }

	public FuncThreshold(Object... args) { super(args); }

	protected double compute() {
		double v = ATerm.getDouble(parts[0]);
		double thresh = ATerm.getDouble(parts[1]);
		if (v > thresh) return v;
		return 0;
	}
}
