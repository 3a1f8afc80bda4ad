/*
 * Numeric function whose value is the largest number among all its parts. With no parts, the value
 * stays negative infinity.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.commonutil.Lang;

public class FuncMax extends SimpleNumberFunction {

	public FuncMax() { }

	public FuncMax(Object... args) { super(args); }

	protected double compute() {
		double max = Double.NEGATIVE_INFINITY;
		for (ATerm p : parts) {
			max = Math.max(ATerm.getDouble(p), max);
		}
		return max;
	}

	public String toString() {
		// When FOR_GCC is set, the part count is printed before the list, as in max(2, a, b).
		if (FOR_GCC) {
			return "max("+parts.length+", "+Lang.stringList(parts, ", ")+")";
		}
		return super.toString();
	}

}
