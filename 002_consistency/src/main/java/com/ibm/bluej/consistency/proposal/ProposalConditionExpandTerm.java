package com.ibm.bluej.consistency.proposal;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.ExpandTerm;
import com.ibm.bluej.commonutil.RandomUtil;

import java.util.Iterator;

public class ProposalConditionExpandTerm implements ProposalCondition {

	private ExpandTerm et;
	
	public ProposalConditionExpandTerm(ExpandTerm et){
		this.et = et;
	}
	
	/** return true if executed conditions matched, possibly also modifying binds */
	@Override
	public boolean expandRandom(Binds binds, CRFState crfState){
		// Assumes et.expand returns an iterator, not null.
		Iterator<Binds> pos = et.expand(binds);
		if(!pos.hasNext()) return false;
		// One expansion is picked at random and merged into binds.
		Binds expandWith = RandomUtil.randomFromIterator(pos);
		binds.expand(expandWith);
		return true;
	}
	
	/** return all possible matches and modification to bindings, or null for fail */
	@Override
	public Iterator<Binds> expandAll(Binds binds, CRFState crfState){
		// Returned as is; Proposal treats null as failure.
		return et.expand(binds);
	}
	
	@Override
	public String toString(){
		return et.toString();
	}
}
