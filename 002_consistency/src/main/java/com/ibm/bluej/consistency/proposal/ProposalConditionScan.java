package com.ibm.bluej.consistency.proposal;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.util.IRandomAccessible;

import java.util.ArrayList;
import java.util.Iterator;

/** a condition that holds when the atom matches a true term; matching binds its variables */
public class ProposalConditionScan implements ProposalCondition {

	private ScanTerm st;

	public ProposalConditionScan(ATerm[] parts) {
		this.st = new ScanTerm(parts);
	}

	/** binds the variables to one true term matching the atom, chosen at random; false if none */
	@Override
	public boolean expandRandom(Binds binds, CRFState crfState) {
		IRandomAccessible<IndexEntry> matching = crfState.posGrnd.find(st, binds);
		if (matching.isEmpty())
			return false;
		// The chosen term is bound into the caller's binds directly, unlike expandAll, which
		// copies.
		st.bind(matching.getRandom(SGSearch.rand).term, binds);
		return true;
	}

	/** one binds per true term matching the atom, or null when none match */
	@Override
	public Iterator<Binds> expandAll(Binds binds, CRFState crfState) {
		IRandomAccessible<IndexEntry> matching = crfState.posGrnd.find(st, binds);
		// Null rather than an empty iterator, so callers must check for it.
		if (matching.isEmpty())
			return null;
		ArrayList<Binds> all = new ArrayList<Binds>();
		for (IndexEntry e : matching) {
			// Each result gets its own copy, so one term's bindings do not leak into the next, and
			// binds is left unchanged.
			Binds b = binds.copy();
			st.bind(e.term, b);
			all.add(b);
		}
		return all.iterator();
	}

	@Override
	public String toString() {
		return st.toString();
	}
}
