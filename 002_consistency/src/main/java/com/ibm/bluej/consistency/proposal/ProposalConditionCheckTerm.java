package com.ibm.bluej.consistency.proposal;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.CheckTerm;
import com.ibm.bluej.consistency.util.SingleObjIterator;

import java.util.Iterator;

public class ProposalConditionCheckTerm implements ProposalCondition{

	private CheckTerm ct;
	
	public ProposalConditionCheckTerm(CheckTerm ct){
		this.ct = ct;
	}
	
	/** return true if executed conditions matched, possibly also modifying binds */
	@Override
	public boolean expandRandom(Binds binds, CRFState crfState){
		// Never changes binds; ct must ground to a constant here.
		return ct.checkConstant(binds);
	}
	
	/** return all possible matches and modification to bindings, or null for fail */
	@Override
	public Iterator<Binds> expandAll(Binds binds, CRFState crfState){
		// The single match is the same binds object, so expanding with it changes nothing.
		if(ct.checkConstant(binds)){
			return new SingleObjIterator<Binds>(binds);
		}
		else{
			return null;
		}
	}
	
	@Override
	public String toString(){
		return ct.toString();
	}
}
