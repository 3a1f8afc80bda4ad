package com.ibm.bluej.consistency.proposal;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.term.Binds;

import java.util.Iterator;

/** when executing a proposal, the current truth binding must satisfy the condition, which may also expand those truth bindings when executing the search.  If it fails then the proposal fails */
public interface ProposalCondition {
	/** return true if executed conditions matched, possibly also modifying binds */
	public boolean expandRandom(Binds binds, CRFState crfState);
	
	/** return all possible matches and modification to bindings, or null for fail */
	public Iterator<Binds> expandAll(Binds binds, CRFState crfState);
}
