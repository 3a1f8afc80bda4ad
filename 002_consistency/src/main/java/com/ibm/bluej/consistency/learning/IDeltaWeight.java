package com.ibm.bluej.consistency.learning;

/**
 * Encapsulates keeping track of the progress of perceptron-style updates in rank space, that is, given two worlds
 * a better world and a worse world, WEIGHT(better)-WEIGHT(worse) should be greater than zero, so we try 
 * to update a set of parameter weights (directly on the update) to make sure that its SCORE under the learned model
 * is positive so it has a chance of surviving a metropolis algorithm trial.
 *
 */
public interface IDeltaWeight {
	/**
	 * Provides a persistent copy of the weight.
	 */
	public abstract IWorldWeight recordWeight();
	
	/**
	 * DeltaOnly throws UnsupportedOperationException here.
	 */
	public abstract void updateBestWeight(IWorldWeight bestWeight);
	
	public abstract void addWeight(double value);
	
	/**
	 * Adds a weight for a specific learnable.
	 * 
	 * @param learnable the learnable the weight belongs to
	 * @param value the value of the learnable
	 */
	public abstract void addWeight(Learnable learnable, double value); 
	public abstract double getWeight();
	/**
	 * Starts a fresh delta; weights added afterwards go into it until endDelta or clear.
	 */
	public abstract void beginDelta();
	/**
	 * Ends the delta.
	 * @param learningState
	 * @param goldScore
	 * @param prevGoldScore
	 * @return true iff an update was made
	 */
	public abstract boolean endDelta(LearningState learningState,
			double goldScore, double prevGoldScore);
	/**
	 * Drops the current delta, so later addWeight calls have no effect until beginDelta.
	 */
	public abstract void clear();
	String deltaString();
}
