/*
 * Boolean check that is true when its two parts are unequal by FuncEquals.areEqual. It is
 * recomputed on each update, and passUpdate is called only when the truth flips.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.BooleanTerm;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.term.Function;

public class FuncNotEqual extends CheckTerm {

	@Override
	public void update(Function source, Object... msg) {
		assert parts.length == 2;
		BooleanTerm prevTruth = truth;
		truth = !FuncEquals.areEqual(parts[0], parts[1]) ? BooleanTerm.TRUE : BooleanTerm.FALSE;
		if (!truth.equals(prevTruth)) passUpdate();
	}

	/**
	 * Uses the infix != form only for exactly two parts.
	 */
	public String toString() {
		if (parts.length == 2) {
			return "("+parts[0]+" != "+parts[1]+")";
		}
		return "USAGE ERROR: "+super.toString();
	}
	
}
