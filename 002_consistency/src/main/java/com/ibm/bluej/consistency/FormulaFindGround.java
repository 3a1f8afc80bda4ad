package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.Iterator;
import java.util.List;

/**
 * Index of the ground terms that are true, searched by pattern while formulas are grounded.
 */
public abstract class FormulaFindGround {

	public FormulaFindGround() {
	}

	/** the entry of the ground term t, null if t is not in the index */
	public abstract IndexEntry contains(ScanTerm t);

	/**
	 * Takes t out and drops what rested on it. defined says the caller retracts a DEF> term; a
	 * mismatch with the entry is an error.
	 */
	public abstract void remove(ScanTerm t, boolean defined);

	/**
	 * Puts ti into the index, so that contains and find can return it.
	 */
	public abstract void add(IndexEntry ti);

	/** adds to matching every entry whose term matches the pattern t under binds */
	public abstract void find(ScanTerm t, Binds binds, List<IndexEntry> matching);

	/** about how many entries find would give */
	public abstract int estimateMatching(ScanTerm t, Binds binds);

	/**
	 * Iterates the entries of the index. The order is left to the implementation.
	 */
	public abstract Iterator<IndexEntry> getGroundTerms();
}
