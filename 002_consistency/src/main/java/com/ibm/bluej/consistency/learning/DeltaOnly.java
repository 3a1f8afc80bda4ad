package com.ibm.bluej.consistency.learning;

/**
 * Encapsulates keeping track of the progress of perceptron-style updates in rank space, that is, given two worlds
 * a better world and a worse world, WEIGHT(better)-WEIGHT(worse) should be greater than zero, so we try 
 * to update a set of parameter weights (directly on the update) to make sure that its SCORE under the learned model
 * is positive so it has a chance of surviving a metropolis algorithm trial.
 */
public class DeltaOnly implements IDeltaWeight {
	public DeltaOnly() {
	}
	private WorldWeightParam delta;
	public String deltaString() {
		return delta == null ? "NO DELTA" : delta.toString();
	}
	public String toString() {
		return ""+delta;
	}
	@Override
	public IWorldWeight recordWeight() {
		// This implementation only tracks a delta and keeps no recorded world weight.
		throw new UnsupportedOperationException();
	}
	@Override
	public void updateBestWeight(IWorldWeight bestWeight) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void clear() {
		this.delta = null;
	}
	@Override
	public void addWeight(double value) {
		// Weights added before beginDelta or after clear are dropped.
		if (delta != null) delta.update(value);
	}
	@Override
	public void addWeight(Learnable learnable, double value) {
		if (delta != null) delta.update(learnable,value);
	}
	
	@Override
	public double getWeight() {
		return delta == null ? 0 : delta.getWeight();
	}
	@Override
	public void beginDelta() {
		delta = new WorldWeightParam();
	}
	@Override
	public boolean endDelta(LearningState learningState, double goldScore, double prevGoldScore) {
		boolean updated = false;
		if (delta != null) {
			// The 0.001 tolerance keeps tiny score differences from counting as a change in either
			// direction.
			if (prevGoldScore > goldScore+0.001) {
		        // The gold score got worse, yet the delta did not score negative, so it is
		        // penalized.
		        if (delta.getWeight() >= 0) {
		      	  delta.badDelta(learningState);
		      	  updated = true;
		        }
			}
			else if (prevGoldScore+0.001 < goldScore) {
				if (delta.getWeight() <= 0) {
					// The gold score improved but the delta scored non-positive, so its direction
					// is flipped before it is penalized.
					delta.switchDeltaDirection();
					delta.badDelta(learningState);
					updated = true;
				}
			}
		}
		// The timestep advances on every call, even with no delta or no update, since averaging
		// weights values by elapsed timesteps.
		learningState.timestep++;
		return updated;
	}

}
