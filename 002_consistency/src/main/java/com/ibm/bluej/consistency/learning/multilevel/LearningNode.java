/*
 * A node of a weighted network whose output is a nonlinear function of the weighted sum of its
 * inputs; each input is another node or a boxed Double. pushDelta, called on a node with no
 * outgoing links, seeds its error. It passes error backwards to an input node once all of that
 * node's outgoing nodes are finished, then updates the weights of every visited node and resets
 * cached state. output caches getValue until reset.
 */
package com.ibm.bluej.consistency.learning.multilevel;

import com.ibm.bluej.consistency.learning.LearningState;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.commonutil.IdentitySet;

public class LearningNode {
	/** How fast to change weights */
	public static double learningRate = 0.1;
	
	/** Weight for each input */	
	ParamWeight[] weights;
	/**
	 * Each element is either a LearningNode or a Double, and weights[i] scales inputs[i].
	 */
	Object[] inputs;
	OutputFunction nonlinear;
	/**
	 * Nodes that take this node as input; backprop here waits until all of them are finished.
	 */
	LearningNode[] outgoing;
	
	/**
	 * These three fields hold per-pass state and are cleared by reset: the accumulated error, the
	 * cached output (NaN means not computed), and whether error has been passed on to the inputs.
	 */
	double sumError = 0.0;
	double output = Double.NaN;
	boolean finishedBackprop = false;

	/** Utility method.
	 * Back propogate this value through the network.
	 * This utility can ONLY be called on one of the top-level network nodes.
	 * @param learningState */
	public void pushDelta(double delta, LearningState learningState) {
		assert(outgoing.length == 0);
		sumError = delta;
		IdentitySet<LearningNode> recomputeSet = new IdentitySet<LearningNode>();
		recomputeSet.add(this);
		backPropagate(recomputeSet);
		
		IdentitySet<LearningNode> moreToRecompute = new IdentitySet<LearningNode>();

		// Now iterate until everything in the recompute set has been finished.
		// It is possible that we will not finish since there might be loops in the network.
		boolean finishedAll = false;
		// Each round backpropagates the nodes whose outgoing nodes are all finished. The loop ends
		// when a round finds none, which can leave nodes on a cycle unfinished.
		while (!finishedAll) {
			finishedAll = true;
			moreToRecompute.clear();
			for (LearningNode l: recomputeSet) {
				if (!l.finishedBackprop && l.allOutgoingFinished()) {
					finishedAll = false;
					l.backPropagate(moreToRecompute);
				}
			}
			// New nodes are added after the scan so recomputeSet is not modified while it is being
			// iterated.
			recomputeSet.addAll(moreToRecompute);
		};
		
		for (LearningNode l: recomputeSet) {
			l.updateWeights(learningState);
		}
		reset();
	}
	
	public double getValue() {
		if (!Double.isNaN(output)) return output;
		output = nonlinear.value(getInputSum());
		return output;
	}

	public boolean allOutgoingFinished() {
		for (LearningNode ln: outgoing) {
			if (!ln.finishedBackprop) {
				return false;
			}
		}
		return true;
	}

	private double getInputSum() {
		double sum = 0.0;
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] instanceof LearningNode) {
				sum += weights[i].getWeight() * ((LearningNode)inputs[i]).getValue();				
			} else {
				sum += weights[i].getWeight() * (Double)inputs[i];
			}
		}
		return sum;
	}

	public boolean backPropagate(IdentitySet<LearningNode> recomputeSet) {
		if (finishedBackprop || !allOutgoingFinished()) return false;
		// The derivative is taken at the same weighted sum that value uses; for the linear
		// function it is 1.
		double gradient = nonlinear.derivative(getInputSum());
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] instanceof LearningNode) {
				LearningNode xji = (LearningNode)inputs[i];
				ParamWeight wji = weights[i];
				// Chain rule: an input node's error accumulates gradient * weight * this node's
				// error from each node it feeds.
				xji.sumError += gradient * wji.getWeight() * sumError;
				recomputeSet.add(xji);
			}
		}
		finishedBackprop = true;
		return true;
	}

	private double getInput(int i) {
		if (inputs[i] instanceof LearningNode) {
			return ((LearningNode)inputs[i]).output;				
		} else {
			return (Double)inputs[i];
		}
	}

	public void updateWeights(LearningState learningState) {
		// Nodes that received no error leave their weights unchanged.
		if (sumError == 0.0) return;
		for (int i = 0; i < inputs.length; i++) {
			// Delta = rate * error * input; for example 0.1 * 2 * 3 = 0.6.
			weights[i].pushDelta(learningRate * sumError * getInput(i), learningState);
		}
	}

	public void reset() {
		sumError = 0.0;
		output = Double.NaN;
		finishedBackprop = false;
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] instanceof LearningNode) {
				LearningNode li = (LearningNode)inputs[i];
				// Only inputs with a cached output are descended into, so the walk stops at nodes
				// that are already reset or were never evaluated.
				if (!Double.isNaN(li.output)) li.reset();				
			}
		}
	}	
}
