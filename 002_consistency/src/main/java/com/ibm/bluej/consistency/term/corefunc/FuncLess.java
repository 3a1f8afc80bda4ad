/*
 * Compares the numeric values of its two parts and passes an update only when the result changes.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.BooleanTerm;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.term.Function;

/**
 * True when the first number is below the second.
 */
public class FuncLess extends CheckTerm {

	@Override
	public void update(Function source, Object... msg) {
		assert parts.length == 2;
		double p1 = ATerm.getDouble(parts[0]);
		double p2 = ATerm.getDouble(parts[1]);
		BooleanTerm prevTruth = truth;
		// The comparison is strict: 3 against 3 gives FALSE, and so does a NaN on either side.
		truth = p1 < p2 ? BooleanTerm.TRUE : BooleanTerm.FALSE;
		if (!truth.equals(prevTruth)) passUpdate();
	}

	public String toString() {
		if (parts.length == 2) {
			return "("+parts[0]+" < "+parts[1]+")";
		}
		return "USAGE ERROR: "+super.toString();
	}

}
