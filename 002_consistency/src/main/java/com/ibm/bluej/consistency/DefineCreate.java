package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.ScanTerm;

/**
 * One grounding's support for a defined term: the term is true while any grounding supports it,
 * counted in DefineState.
 */
public class DefineCreate implements FormulaCreate {
	private ScanTerm defined;
	private CRFState crfState;
	private boolean active;
	private boolean garbage;

	public DefineCreate(ScanTerm toDefine, Binds binds, CRFState crfState) {
		// a constant copy: functions in the head are read once, here
		this.defined = (ScanTerm) toDefine.ground(binds, Function.NO_LINK).valueClone();
		this.crfState = crfState;
	}

	/**
	 * A definition adds no weight of its own.
	 */
	public double getWeight() {
		return 0;
	}

	public boolean isGarbage() {
		return garbage;
	}

	public void drop() {
		dropConditional();
		garbage = true;
	}

	/**
	 * Only an active support is counted, so a second drop does not decrement twice. The term turns
	 * false when the last support goes.
	 */
	public void dropConditional() {
		if (active) {
			active = false;
			if (crfState.defineState.decrement(defined))
				crfState.nowFalseInternal(new DefIndexEntry(defined));
		}
	}

	/**
	 * Counts this grounding at most once, however often it is added. The first support makes the
	 * defined term true.
	 */
	public void add(Formula origin) {
		if (!active) {
			active = true;
			if (crfState.defineState.increment(defined, this, origin))
				crfState.nowTrueInternal(new DefIndexEntry(defined));
		}
	}

	public String toString() {
		return "DEF> " + defined;
	}
}
