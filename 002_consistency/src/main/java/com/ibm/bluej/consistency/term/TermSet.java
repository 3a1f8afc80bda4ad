package com.ibm.bluej.consistency.term;

import com.ibm.bluej.commonutil.MutableInteger;
import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Formula;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The set of ground created terms over the groundings of a formula. A member counts its
 * groundings; users hear ADD when it first comes and REM when its last grounding goes.
 */
public class TermSet extends FormulaTermCollection<MutableInteger> {

	public TermSet(ATerm created, Formula f, CRFState crfState) {
		this.member = created;
		this.formula = f;
		this.crfState = crfState;
		this.contents = new HashMap<ATerm, MutableInteger>();
		this.parts = CompositeTerm.EMPTY_TERM;
		this.usedBy = new ArrayList<Updatable>();
		f.creator = this;
		// filled from the current truth before anyone reads it
		add((Formula) null);
	}

	public void addMember(ATerm memb) {
		MutableInteger c = contents.get(memb);
		// Only a member's first grounding is announced; later ones just raise the count.
		if (c == null) {
			contents.put(memb, new MutableInteger(1));
			passUpdate(ADD, memb);
		} else
			c.value++;
	}

	public void removeMember(ATerm memb) {
		MutableInteger c = contents.get(memb);
		if (c == null)
			throw new Error("Not a member: " + memb + " of " + this);
		// REM is sent only at zero, so two groundings giving the same member need two removes
		// before users hear of it.
		if (--c.value == 0) {
			contents.remove(memb);
			passUpdate(REM, memb);
		}
	}

	public boolean contains(Object o) {
		return contents.containsKey(o);
	}

	/** takes the formula out of the engine; its members leave one by one */
	public void dropConditional() {
		// active makes the removal from formFinder happen only once.
		if (active) {
			active = false;
			crfState.formFinder.remove(formula);
		}
	}

	/** nobody reads the set any more: its formula leaves the engine */
	@Override
	protected void release() {
		// A set has no parts to unlink, so releasing it drops the whole formula.
		drop();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("{");
		appendMembers(buf);
		return buf.append('}').toString();
	}
}
