package com.ibm.bluej.consistency.term;

import com.ibm.bluej.commonutil.MutableInteger;
import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Formula;

import java.util.Iterator;
import java.util.Map;

/**
 * The bag of ground created terms over the groundings of a formula: a term appears once per
 * grounding, and users hear ADD/REM for each one.
 */
public class Bag extends TermSet {
	/** the number of groundings; no initializer, as the set's constructor already adds members */
	private int size;

	public Bag(ATerm created, Formula f, CRFState crfState) {
		super(created, f, crfState);
	}

	public void addMember(ATerm memb) {
		MutableInteger c = contents.get(memb);
		if (c == null)
			contents.put(memb, new MutableInteger(1));
		else
			c.value++;
		// Unlike TermSet, every grounding counts toward size and every add is announced, even for
		// a member already present.
		size++;
		passUpdate(ADD, memb);
	}

	public void removeMember(ATerm memb) {
		MutableInteger c = contents.get(memb);
		// Removing more often than adding is an Error rather than a negative count.
		if (c == null)
			throw new Error("Not a member: " + memb + " of " + this);
		// A key leaves when its count reaches zero, so every count the iterator reads is at least
		// one.
		if (--c.value == 0)
			contents.remove(memb);
		size--;
		passUpdate(REM, memb);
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
				// left counts the copies of cur still to return, so a key with count 3 is returned
				// three times before the next entry is taken.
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

	public String toString() {
		StringBuffer buf = new StringBuffer("[");
		appendMembers(buf);
		return buf.append(']').toString();
	}
}
