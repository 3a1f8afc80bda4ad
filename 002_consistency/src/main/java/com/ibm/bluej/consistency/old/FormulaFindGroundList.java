/*
 * Keeps ground index entries in a list and answers every query by a linear scan: contains tests
 * equality, and find matches a pattern term under the given bindings. remove swaps the hit with
 * the last element before deleting it, then uncreates it. estimateMatching returns a fixed guess.
 */
package com.ibm.bluej.consistency.old;

import com.ibm.bluej.consistency.DefIndexEntry;
import com.ibm.bluej.consistency.FormulaFindGround;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Identify substitutions by comparing all variable terms to all fact terms.
 * 
 */
public class FormulaFindGroundList extends FormulaFindGround {

	private List<IndexEntry> entries = new ArrayList<IndexEntry>();	
	
	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#add(com.ibm.bluej.consistency.IndexEntry)
	 */
	@Override
	public void add(IndexEntry ti) {
		entries.add(ti);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#contains(com.ibm.bluej.consistency.term.ScanTerm)
	 */
	@Override
	public IndexEntry contains(ScanTerm t) {
		for (IndexEntry e: entries) {
			if (e.term.equals(t)) {
				return e;
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#remove(com.ibm.bluej.consistency.term.ScanTerm, boolean)
	 */
	@Override
	public void remove(ScanTerm t, boolean defined) {
		IndexEntry toUncreate = null;
		for (int i = 0; i < entries.size(); i++) {
			IndexEntry e = entries.get(i);
			if (e.term.equals(t)) {
				toUncreate = e;
				// Swap-with-last removal avoids shifting elements but changes their order; for
				// example, removing index 0 of [a,b,c] gives [c,b].
				int lastNdx = entries.size() - 1;
				IndexEntry last = entries.get(lastNdx);
				entries.set(i, last);
				entries.remove(entries.size() - 1);
				break;
			}
		}
		if (toUncreate != null) {
			// Throws when the entry's kind (DefIndexEntry or not) disagrees with the caller's
			// defined flag.
			if ((toUncreate instanceof DefIndexEntry) != defined) {
				throw new Error("The proposal distribution cannot suggest terms that are defined by DEF>.");
			}
			toUncreate.uncreate();
		}  else {
			// A term that is not present is only reported on stderr; nothing is thrown.
			System.err.println("Not present for removal "+t);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#find(com.ibm.bluej.consistency.term.ScanTerm, com.ibm.bluej.consistency.term.Binds, java.util.List)
	 */
	@Override
	public void find(ScanTerm t, Binds binds, List<IndexEntry> matching) {
		// matching must arrive empty, because find appends to it and does not clear it.
		assert(matching.size() == 0);
		for (IndexEntry e : entries) {
			if (t.matches(e.term, binds)) {
				matching.add(e);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#estimateMatching(com.ibm.bluej.consistency.term.ScanTerm, com.ibm.bluej.consistency.term.Binds)
	 */
	@Override
	public int estimateMatching(ScanTerm t, Binds binds) {
		// Constant estimate, whatever the term or bindings.
		return 10;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#getGroundTerms()
	 */
	@Override
	public Iterator<IndexEntry> getGroundTerms() {
		return entries.iterator();
	}
}
