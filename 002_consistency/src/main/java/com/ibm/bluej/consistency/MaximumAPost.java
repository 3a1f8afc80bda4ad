package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.learning.IWorldWeight;
import com.ibm.bluej.consistency.term.ScanTerm;

/**
 * Keeps track of the best (maximum a posteriori) world seen during a search. The transaction calls
 * checkBest after each committed change and passes on the committed truth changes of the terms the
 * object is interested in.
 */
public abstract class MaximumAPost {

	/**
	 * The state whose current world checkBest compares.
	 */
	protected CRFState crfState;

	public MaximumAPost(CRFState crfState) {
		this.crfState = crfState;
	}

	/**
	 * Compare the current world against the best so far.
	 * 
	 * @return true if the current world was recorded as the best.
	 */
	public abstract boolean checkBest();

	/**
	 * @return the recorded weight of the best world, null if none yet.
	 */
	public abstract IWorldWeight getWorldWeight();

	/**
	 * Forget the best world.
	 */
	public abstract void clear();

	/**
	 * By default no term changes are passed on; the best world is read from the state itself.
	 */
	public boolean isInterested(ScanTerm t) {
		// Override this together with nowTrue and nowFalse to follow the best world through its
		// changes.
		return false;
	}

	/**
	 * A committed change made t true.
	 */
	public void nowTrue(ScanTerm t) {
	}

	/**
	 * A committed change made t false.
	 */
	public void nowFalse(ScanTerm t) {
	}
}
