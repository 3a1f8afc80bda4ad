/*
 * Decides whether its two parts have equal values and notifies its users only when that truth
 * flips.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.BooleanTerm;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.term.Function;

/**
 * True when the two parts have equal values.
 */
public class FuncEquals extends CheckTerm {

	/** compares current values: functions by what they hold, numbers numerically */
	public static boolean areEqual(ATerm a, ATerm b) {
		ATerm va = ATerm.getTerm(a);
		ATerm vb = ATerm.getTerm(b);
		// The same reference, including both null, counts as equal; after that a single null is
		// unequal.
		if (va == vb)
			return true;
		if (va == null || vb == null)
			return false;
		return va.valueEquals(vb);
	}

	@Override
	public void update(Function source, Object... msg) {
		assert parts.length == 2;
		BooleanTerm prevTruth = truth;
		truth = areEqual(parts[0], parts[1]) ? BooleanTerm.TRUE : BooleanTerm.FALSE;
		// Users are updated only on a change, so they do not recompute each time a part is
		// updated.
		if (!truth.equals(prevTruth)) passUpdate();
	}

	public String toString() {
		if (parts.length == 2) {
			return "(" + parts[0] + " = " + parts[1] + ")";
		}
		return "USAGE ERROR: " + super.toString();
	}
}
