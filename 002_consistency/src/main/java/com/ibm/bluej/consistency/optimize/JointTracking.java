package com.ibm.bluej.consistency.optimize;

/**
 * Interface for alerting other optimizers when there has been progress on the
 * joint objective.
 * Single problem optimizers can usually ignore this interface.
 * 
 */
public class JointTracking {
	/**
	 * If true and only non-join gains are possible, go ahead and commit. 
	 * If false, treat the absence of a joint improvement as a score of -infinity.
	 * @param onlyWithJoint True if nothing can improve on the current setting
	 */
	public void noteImprovement(boolean onlyWithJoint) {}
}
