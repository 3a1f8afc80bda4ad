/*
 * Holds the relation X+1 == Y between its two parts as an expandable term. estimateExpand reports
 * whether one side is an unbound variable whose other side already grounds to a number. expand
 * then binds that variable from the other side. update recomputes the truth of X+1 == Y and calls
 * passUpdate only when it changes.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.BooleanTerm;
import com.ibm.bluej.consistency.term.ExpandTerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.VarTerm;
import com.ibm.bluej.consistency.util.SingleObjIterator;

import java.util.Iterator;

/**
 * Expansible X+1 == Y.
 */
public class ExSucc extends ExpandTerm {
	
	/**
	 * Returns cost 1 when expansion can produce a binding and Integer.MAX_VALUE otherwise.
	 * parts[1] is checked first, so when both sides are unbound variables only the parts[1] case
	 * is tried.
	 */
	@Override
	public int estimateExpand(Binds binds) {
		boolean expandable = false;
		if (!parts[1].isGround(binds) && parts[1] instanceof VarTerm) {
			// The trial grounding runs between quickCheckPoint and quickRollback so that binds is
			// restored afterwards.
			binds.quickCheckPoint();
			expandable = parts[0].ground(binds, Function.NO_LINK) instanceof NumberTerm;
			binds.quickRollback();
		} else if  (!parts[0].isGround(binds) && parts[0] instanceof VarTerm) {
			binds.quickCheckPoint();
			expandable = parts[1].ground(binds, Function.NO_LINK) instanceof NumberTerm;
			binds.quickRollback();
		}
		// When neither unbound side is a VarTerm, expandable stays false: the term waits until
		// other conditions bind its variables.
		return  (expandable ? 1 : Integer.MAX_VALUE);
	}
	
	/**
	 * Binds whichever side is not yet ground from the other side.
	 */
	@Override
	public Iterator<Binds> expand(Binds binds) {
		// The new Binds starts from the quicksave of binds and carries one new binding. For
		// example, parts[0] grounding to 4 binds parts[1] to 5, and parts[1] grounding to 4 binds
		// parts[0] to 3.
		Binds exBind = new Binds(binds.getQuicksave());
		if (!parts[1].isGround(binds)) {
			exBind.set((VarTerm) parts[1], new NumberTerm(
				ATerm.getDouble(parts[0].ground(binds, Function.NO_LINK)) + 1));
		} else {
			exBind.set((VarTerm) parts[0], new NumberTerm(
				ATerm.getDouble(parts[1].ground(binds, Function.NO_LINK)) - 1));
		}
		return new SingleObjIterator<Binds>(exBind);
	}
	
	@Override
	public void update(Function source, Object... msg) {
		BooleanTerm prevTruth = truth;
		// This is an exact double comparison: 2.5 and 3.5 give true.
		truth = ATerm.getDouble(parts[0]) + 1 == ATerm.getDouble(parts[1])
			? BooleanTerm.TRUE : BooleanTerm.FALSE;
		if (!truth.equals(prevTruth)) passUpdate();
	}
}
