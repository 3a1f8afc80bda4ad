package com.ibm.bluej.consistency;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.util.CleaningCollection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A ground term in an index (true terms, or terms some grounding needs false), with the creates
 * of the groundings that rest on it; when the term changes truth they are dropped.
 */
public class IndexEntry {
	public ScanTerm term;

	/**
	 * The predicate marks creates that have been dropped as garbage, so the collection can discard
	 * them.
	 */
	private CleaningCollection<FormulaCreate> creates = new CleaningCollection<FormulaCreate>(new FunST<FormulaCreate, Boolean>() {
		public Boolean f(FormulaCreate c) {
			return c.isGarbage();
		}
	});

	public IndexEntry(ScanTerm term) {
		this.term = term;
	}

	public void addCreate(FormulaCreate create) {
		creates.add(create);
	}

	public Collection<FormulaCreate> getCreates() {
		return creates;
	}

	/** drops every grounding that rests on this entry */
	public void uncreate() {
		// Copied and cleared before any drop, so a drop that reaches this entry again finds it
		// empty, and the loop walks only the copy.
		ArrayList<FormulaCreate> toDrop = new ArrayList<FormulaCreate>(creates);
		creates.clear();
		for (FormulaCreate c : toDrop)
			if (!c.isGarbage())
				c.drop();
	}

	public boolean hasNoDepends() {
		return creates.isEmpty();
	}

	/** the weight of the groundings resting on this entry */
	public double getImmediateWeight() {
		// DEF> supports add 0 to this sum.
		double w = 0;
		for (FormulaCreate c : creates)
			w += c.getWeight();
		return w;
	}

	public String toString() {
		return String.valueOf(term);
	}
}
