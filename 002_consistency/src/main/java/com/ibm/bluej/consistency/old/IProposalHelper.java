package com.ibm.bluej.consistency.old;

import com.ibm.bluej.consistency.term.ScanTerm;

/**
 * Alert proposal distributions about ambient changes in truth.
 * Factor states are needed to determine which propositions are cached in the expected truth count.
 * 
 */
public interface IProposalHelper {

	/**
	 * This method is called when it is necessary to reacquire cached information about the terms.
	 * @param motivated The motivation state of the fact
	 */
	void alertMotivated(ScanTerm motivated);
	
	/**
	 * Inform about an ambient change in the truth status of a term
	 * 
	 * @param motivated The term
	 */
	void alertTrue(ScanTerm motivated);

	/**
	 * Inform about an ambient change in the truth status of a term
	 * 
	 * @param motivated The term
	 */
	void alertFalse(ScanTerm motivated);

}
