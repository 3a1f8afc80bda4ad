/*
 * Adjusts weights pairwise so that the order of scores agrees with the order of gains. learn
 * compares every ordered pair of (function, gain) entries. Where the higher-gain function does not
 * lead the other's score by more than margin, rerank pushes a correction through the difference of
 * their weights. After each correction, recompute clears every cached function value, so later
 * comparisons read fresh scores.
 */
package com.ibm.bluej.consistency.learning.coordescent;

import com.ibm.bluej.consistency.learning.LearningState;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.learning.WorldWeightParam;
import com.ibm.bluej.commonutil.IdentitySet;
import com.ibm.bluej.commonutil.Pair;

import java.util.ArrayList;

/**
 * Updates weights based on inconsistencies in score/gain ranking pairs.
 * 
 */
public class RankLearn {

	public static void learn(LearningState learningState, ArrayList<Pair<WorldWeightFunction, Double>> scoreToGain, double margin) {
		for (Pair<WorldWeightFunction, Double> scoreA: scoreToGain) {
			for (Pair<WorldWeightFunction, Double> scoreB: scoreToGain) {
				// Pairs are compared by identity, so an entry is never compared against itself.
				if (scoreA == scoreB) continue;
				// Example: margin 1, A has gain 0.9 and score 2.5, B has gain 0.4 and score 2.0;
				// since 2.5-1=1.5 <= 2.0, B is reranked as lower and A as higher.
				if (scoreA.second > scoreB.second && scoreA.first.getValue() - margin <= scoreB.first.getValue()) {
					rerank(learningState, scoreB.first, scoreA.first);
					recompute(scoreToGain);
				} else if (scoreA.second < scoreB.second && scoreA.first.getValue() >= scoreB.first.getValue() - margin) {
					rerank(learningState, scoreA.first, scoreB.first);
					recompute(scoreToGain);
				}
			}
		}		
	}

	/** Reset the cached computation for each formula */
	public static void recompute(ArrayList<Pair<WorldWeightFunction, Double>> scoreToGain) {
		for (Pair<WorldWeightFunction, Double> e: scoreToGain) {
			e.first.clear();
		}
	}

	public static void rerank(LearningState learningState, WorldWeightFunction lower, WorldWeightFunction higher) {
		IdentitySet<ParamWeight> fixed = new IdentitySet<ParamWeight>();
		lower.completeFixed(fixed);
		higher.completeFixed(fixed);
		// Both functions add to the same fixed set before either weight is read, so both weights
		// are taken against that shared set.
		WorldWeightParam diff = WorldWeightParam.difference(lower.getWeight(fixed), higher.getWeight(fixed));
		// Prints the difference before and after the update for about 1 in 100 calls.
		final boolean showDiff = Math.random() < 0.01;
		if (showDiff) System.out.println("Pre:"+diff);
		diff.badDelta(learningState);
		if (showDiff) System.out.println("Post:"+diff);
		learningState.incrementTimestep();
	}
}
