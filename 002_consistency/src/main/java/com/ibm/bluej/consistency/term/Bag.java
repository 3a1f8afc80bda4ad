package com.ibm.bluej.consistency.term;

import com.ibm.bluej.commonutil.MutableInteger;
import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The bag of ground created terms over the groundings of a formula: a term appears once per
 * grounding, and users hear ADD/REM for each one.
 */
public class Bag extends FormulaTermCollection<MutableInteger> {
	private int size;

	public Bag(ATerm created, Formula f, CRFState crfState) {
		this.member = created;
		this.formula = f;
		this.crfState = crfState;
		this.contents = new HashMap<ATerm, MutableInteger>();
		this.parts = CompositeTerm.EMPTY_TERM;
		this.usedBy = new ArrayList<Updatable>();
		f.creator = this;
		add((Formula) null);
	}

	public void addMember(ATerm memb) {
		MutableInteger c = contents.get(memb);
		if (c == null)
			contents.put(memb, new MutableInteger(1));
		else
			c.value++;
		size++;
		passUpdate(ADD, memb);
	}

	public void removeMember(ATerm memb) {
		MutableInteger c = contents.get(memb);
		if (c == null)
			throw new Error("Not a member: " + memb + " of " + this);
		if (--c.value == 0)
			contents.remove(memb);
		size--;
		passUpdate(REM, memb);
	}

	public boolean contains(Object o) {
		return contents.containsKey(o);
	}

	@Override
	public int size() {
		return size;
	}

	/** each member as often as it is in the bag */
	@Override
	public Iterator<ATerm> iterator() {
		final Iterator<Map.Entry<ATerm, MutableInteger>> it = contents.entrySet().iterator();
		return new Iterator<ATerm>() {
			ATerm cur;
			int left;

			public boolean hasNext() {
				return left > 0 || it.hasNext();
			}

			public ATerm next() {
				if (left == 0) {
					Map.Entry<ATerm, MutableInteger> e = it.next();
					cur = e.getKey();
					left = e.getValue().value;
				}
				left--;
				return cur;
			}
		};
	}

	public void dropConditional() {
		if (active) {
			active = false;
			crfState.formFinder.remove(formula);
		}
	}

	/** nobody reads the bag any more: its formula leaves the engine */
	@Override
	protected void release() {
		drop();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("[");
		appendMembers(buf);
		return buf.append(']').toString();
	}
}
