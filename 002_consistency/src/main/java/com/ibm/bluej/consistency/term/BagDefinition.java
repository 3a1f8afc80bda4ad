/*
 * Turns a bag definition (a created term plus conditions, each flagged as having to hold or to
 * fail) into a live Bag at grounding time. Each condition is grounded under the current binds, the
 * grounded conditions are wrapped in a RemovableFormula, and the Bag records who needs it.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Formula;
import com.ibm.bluej.consistency.formula.RemovableFormula;

/** A bag is the current vector representation of a true group terms under some condition */
public class BagDefinition extends CollectionDefinition {
	
	public BagDefinition(ATerm created, ATerm[] condition, boolean[] positive, CRFState crfState) {
		this.created = created;
		this.condition = condition;
		this.positive = positive;
		this.crfState = crfState;
	}
	
	@Override
	public ATerm ground(Binds binds, Updatable neededBy) {
		ATerm[] gcondition = new ATerm[condition.length];
		for (int i = 0; i < condition.length; i++)
			gcondition[i] = condition[i].ground(binds, null);
		Formula f = new RemovableFormula(null, gcondition, positive, groundingPlan, crfState);
		Bag bag = new Bag(created.ground(binds, null), f, crfState);
		// Execution continues after NO_LINK, which still reaches addUsedBy below; the message and
		// stack trace only report the call site.
		if (neededBy == Function.NO_LINK) {
			System.err.println("Called BagDefinition.ground with Function.NO_LINK");
			new Exception().printStackTrace();
		}
		bag.addUsedBy(neededBy);
		return bag;
	}

	
}
