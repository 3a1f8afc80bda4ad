/*
 * Factory that builds a BetaWeights formula from its stored id and argument term plus the given
 * bindings and CRFState; toString shows them as B_{id}(arg).
 */
package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;

public class BetaWeightCreator implements Creator {
	private String id;
	private ATerm arg;
	public BetaWeightCreator(String id, ATerm arg) {
		this.id = id;
		this.arg = arg;
	}
	@Override
	public FormulaCreate create(Binds binds, CRFState crfState) {
		return new BetaWeights(id, arg, binds, crfState);
	}
	public String toString() {
		return "B_{"+id+"}("+arg+")";
	}
	
}
