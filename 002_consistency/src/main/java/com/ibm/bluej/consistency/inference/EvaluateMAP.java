/*
 * Tracks, across checkBest calls, the recorded weight and objective score of the heaviest state
 * seen, until clear resets both.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.MaximumAPost;
import com.ibm.bluej.consistency.learning.IWorldWeight;

/**
 * keeps the weight and objective score of the best world seen
 */
public class EvaluateMAP extends MaximumAPost
{

	private IWorldWeight bestWeight = null;
	/**
	 * NaN until a first best world is recorded, and again after clear.
	 */
	private double objectiveScore = Double.NaN;

	public EvaluateMAP(CRFState crfState)
	{
		super(crfState);
	}

	@Override
	public boolean checkBest()
	{
		// The first call always records; after that only a strictly greater weight does, so ties
		// keep the earlier world.
		if (bestWeight == null || crfState.getWeight() > bestWeight.getWeight())
		{
			bestWeight = crfState.getWorldWeight().recordWeight();
			objectiveScore = crfState.getObjectiveScore();
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public IWorldWeight getWorldWeight()
	{
		return bestWeight;
	}

	@Override
	public void clear()
	{
		bestWeight = null;
		objectiveScore = Double.NaN;
	}

	public double getObjectiveScore()
	{
		return objectiveScore;
	}

}
