/*
 * Numeric function multiplying the numbers of all its parts, so 2, 3 and 4 give 24; with no parts
 * the product is 1.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.commonutil.Lang;

public class FuncMult extends SimpleNumberFunction {

	public FuncMult() { }

	public FuncMult(Object... args) { super(args); }
	
	protected double compute() {
		double prod = 1;
		for (int i=0; i<parts.length; i++) {
			prod *= ATerm.getDouble(parts[i]);
		}
		return prod;
	}

	/**
	 * There are three print forms: joined with * when FOR_GCC is set, infix for two parts, and
	 * otherwise prefix, as in (* a b c).
	 */
	public String toString() {
		if (Function.FOR_GCC) {
			return "("+Lang.stringList(parts, " * ")+")";
		} else if (parts.length == 2) {
			return "("+parts[0]+" * "+parts[1]+")";
		}
		return "(* "+Lang.stringList(parts, " ")+")";
	}
}
