/*
 * Wraps two FormulaFindGround implementations and forwards each call to both, using assertions to
 * check that their answers agree. Returned results come from impl1. add and remove go to both so
 * the two stay in step, while estimateMatching and getGroundTerms consult only impl1. The checks
 * run only when assertions are enabled.
 */
package com.ibm.bluej.consistency.old;

import com.ibm.bluej.consistency.FormulaFindGround;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Test a wrapped pair of FormulaFindGround to be sure they operate identically.
 * 
 * 
 */
public class FormulaFindGroundComboTest extends FormulaFindGround {
	private FormulaFindGround impl1;
	private FormulaFindGround impl2;

	
	public FormulaFindGroundComboTest(FormulaFindGround impl1,
			FormulaFindGround impl2) {
		super();
		this.impl1 = impl1;
		this.impl2 = impl2;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#contains(com.ibm.bluej.consistency.term.ScanTerm)
	 */
	@Override
	public IndexEntry contains(ScanTerm t) {
		IndexEntry e1 = impl1.contains(t);
		IndexEntry e2 = impl2.contains(t);
		// The two entries must be the same object, not merely equal.
		assert(e1 == e2);
		return e1;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#remove(com.ibm.bluej.consistency.term.ScanTerm, boolean)
	 */
	@Override
	public void remove(ScanTerm t, boolean defined) {
		impl1.remove(t, defined);
		impl2.remove(t, defined);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#add(com.ibm.bluej.consistency.IndexEntry)
	 */
	@Override
	public void add(IndexEntry ti) {
		impl1.add(ti);
		impl2.add(ti);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#find(com.ibm.bluej.consistency.term.ScanTerm, com.ibm.bluej.consistency.term.Binds, java.util.List)
	 */
	@Override
	public void find(ScanTerm t, Binds binds, List<IndexEntry> matching) {
		// The caller's list receives impl1's results; impl2 fills a private list that is used only
		// for the comparison.
		impl1.find(t, binds, matching);
		List<IndexEntry> matching2 = new ArrayList<IndexEntry>();
		impl2.find(t, binds, matching2);
		// Equal size plus containment means the same entries regardless of order, as long as
		// neither list holds duplicates.
		assert(matching.size() == matching2.size());
		assert(matching.containsAll(matching2));
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#estimateMatching(com.ibm.bluej.consistency.term.ScanTerm, com.ibm.bluej.consistency.term.Binds)
	 */
	@Override
	public int estimateMatching(ScanTerm t, Binds binds) {
		return impl1.estimateMatching(t, binds);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bluej.consistency.FormulaFindGround#getGroundTerms()
	 */
	@Override
	public Iterator<IndexEntry> getGroundTerms() {
		return impl1.getGroundTerms();
	}
}
