package com.ibm.bluej.consistency.learning;

/**
 * Any parameter that may be updated 
 */
public interface Learnable {
	
	/**
	 * Applies an update of the given size, with the state for its timestep bookkeeping.
	 */
	public void pushDelta(double delta, LearningState state);
	public double getWeight();
	public String getName();

}
