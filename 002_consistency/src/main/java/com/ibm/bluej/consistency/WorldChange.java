package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;

/**
 * Changes of truth in the order they were made, each with the truth the term had before; pop
 * takes the newest first.
 */
public class WorldChange {
	/**
	 * terms and prevValues are parallel: entry i of one belongs with entry i of the other, so
	 * every add, pop and clear must touch both.
	 */
	private ArrayList<ScanTerm> terms = new ArrayList<ScanTerm>();
	private ArrayList<Boolean> prevValues = new ArrayList<Boolean>();

	/**
	 * prev must not be null: getPrevValue, popPrevValue and toString unbox it.
	 */
	public void addChange(ScanTerm term, Boolean prev) {
		terms.add(term);
		prevValues.add(prev);
	}

	public boolean isEmpty() {
		return terms.isEmpty();
	}

	public void clear() {
		terms.clear();
		prevValues.clear();
	}

	public int size() {
		return terms.size();
	}

	public ScanTerm getTerm(int i) {
		return terms.get(i);
	}

	public boolean getPrevValue(int i) {
		return prevValues.get(i);
	}

	/** the previous truth of the newest change, which is taken off */
	public boolean popPrevValue() {
		// Takes from prevValues only; call popTerm with it so the two lists stay paired. Throws
		// when there is no change left.
		return prevValues.remove(prevValues.size() - 1);
	}

	/** the term of the newest change, which is taken off */
	public ScanTerm popTerm() {
		return terms.remove(terms.size() - 1);
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		// A term marked - was true before its change, one marked + was false.
		for (int i = 0; i < terms.size(); i++)
			buf.append(prevValues.get(i) ? "-" : "+").append(terms.get(i)).append('\n');
		return buf.toString();
	}
}
