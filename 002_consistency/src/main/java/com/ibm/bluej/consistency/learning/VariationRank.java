package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.Pair;

import java.util.ArrayList;

/**
 * For each sample, a set of variations of that sample is created with a scalar satisfaction value.
 * 
 * Ideally, these satisfaction scalars correspond to F1 score or Euclidean distance from the truth.
 * 
 */
public class VariationRank {
	public LearningState learningState;
	public VariationRank(LearningState learningState) {
		this.learningState = learningState;
	}
	/**
	 * The recency weight is 1/(vcount+1) until it drops to this floor, so early calls give an
	 * exact mean and later ones an exponential average.
	 */
	public static final double RECENCY = 0.001;                   //minimum weight put on the more recent sample
	
	public double recencyWeightedUpdateCount = 0;
	public double recencyWeightedAccuracy = 0;
	
	public int vcount = 0; 
	
	public double margin = 1.0; // required weight margin between a better and a worse variation
	
	public boolean errorAnalysis = false;
	
	public void multiVariationRank(ArrayList<WorldWeightParam> good, ArrayList<WorldWeightParam> bad) {
		double updateCount = 0;
		
		double bestGood = Double.NEGATIVE_INFINITY;
		double totalWeight = 0;
		for (WorldWeightParam g : good) {
			bestGood = Math.max(g.getWeight(), bestGood);
			totalWeight += Math.exp(g.getWeight());
		}

		for (WorldWeightParam b : bad) {
			
			// A bad variation within margin of the best good one triggers updates; it counts as an
			// error only if it actually reaches or beats the best good one.
			if (b.getWeight() + margin >= bestGood) {
				// push each good one above the bad one, scaled by its weight relative to the best good
				for (WorldWeightParam g : good) {
					WorldWeightParam delta = WorldWeightParam.difference(b,g);
					// exp(g - best) lies in [0, 1]; NaN or infinity (from infinite weights) falls
					// back to 1, and the 0.0001 floor keeps weak good variations moving.
					double scaler = Math.exp(g.getWeight() - bestGood);
					if (Double.isNaN(scaler) || Double.isInfinite(scaler)) scaler = 1;
					if (scaler < 0.0001) scaler = 0.0001;
					delta.scaleEveryPart(scaler);
					delta.badDelta(learningState);		
				}
				if (b.getWeight() >= bestGood) updateCount++;
			}
			learningState.timestep++;
		}
		double recency = RECENCY;
		if (1.0/(vcount+1) > RECENCY) recency = 1.0/(vcount+1);
		recencyWeightedUpdateCount = recencyWeightedUpdateCount*(1-recency) + recency * updateCount;
		// Accuracy here is the fraction of calls that needed no corrective update, not a per-pair
		// rate.
		recencyWeightedAccuracy = recencyWeightedAccuracy * (1-recency) + recency * (updateCount == 0 ? 1.0 : 0.0);		
		vcount++;
		
	}
	
	public void variationRank(ArrayList<Pair<WorldWeightParam,Double>> variations) {
		
		double updateCount = 0;
		
		for (Pair<WorldWeightParam,Double> v1 : variations) {
			for (Pair<WorldWeightParam,Double> v2 : variations) {
				if (v1.second > v2.second) {
	 				// The required margin grows with the satisfaction gap, for example 0.3 for a
	 				// gap of 0.3 with margin 1.
	 				if (v1.first.getWeight() <= v2.first.getWeight() + margin * (v1.second - v2.second)) {
			      		WorldWeightParam delta = WorldWeightParam.difference(v2.first,v1.first);
					    if (errorAnalysis) {
					    	System.out.println(v1.second+" but "+v1.first.getWeight()+" vs. "+v2.second+" but "+v2.first.getWeight());
					    	System.out.println(v1.first);
					    	System.out.println(v2.first);
					    	System.out.println(delta);
					    	// With errorAnalysis on, each update blocks until a line is read.
					    	Lang.readln();
					    }
						delta.badDelta(learningState);		
						if (v1.first.getWeight() <= v2.first.getWeight()) updateCount++;
	    			}
				}
				// Counts every ordered pair, including equal and reversed ones, so timesteps grow
				// quadratically with the number of variations.
				learningState.timestep++;
			}
		}
		double recency = RECENCY;
		if (1.0/(vcount+1) > RECENCY) recency = 1.0/(vcount+1);
		recencyWeightedUpdateCount = recencyWeightedUpdateCount*(1-recency) + recency * updateCount;
		recencyWeightedAccuracy = recencyWeightedAccuracy * (1-recency) + recency * (updateCount == 0 ? 1.0 : 0.0);		
		vcount++;
	}

	public void finish() {
		// Replaces the current weights with their time-averaged values.
		learningState.setParametersToAverage();
	}
	
}
