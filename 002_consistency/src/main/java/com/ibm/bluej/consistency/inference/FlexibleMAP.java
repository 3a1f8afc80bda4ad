/*
 * Groups sampled worlds by a type chosen by the subclass, keeps one saver per type that decides
 * which worlds of that type to keep, and tracks the heaviest saved world across all types.
 * checkBest passes the current weight and true ground terms to that type's saver and creates the
 * saver on first use. getOrderedMAPs ranks the types by their best saved weight, and toString
 * prints that ranking relative to the lowest entry.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.MaximumAPost;
import com.ibm.bluej.consistency.learning.IWorldWeight;
import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.SecondPairComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class FlexibleMAP extends MaximumAPost
{

	public FlexibleMAP(CRFState crfState)
	{
		super(crfState);
	}

	/**
	 * Savers survive clear and only their contents are emptied, so a type seen once keeps its
	 * entry.
	 */
	protected Map<Object, MAPWorldSaver> worldTypes = new HashMap<Object, MAPWorldSaver>();
	IWorldWeight overallBest;

	@Override
	public boolean checkBest()
	{
		Object worldType = getWorldType();
		// A null type means this world is not counted, so nothing is saved.
		if (worldType == null)
		{
			return false;
		}
		MAPWorldSaver saver = worldTypes.get(worldType);
		if (saver == null)
		{
			saver = getWorldSaver();
			worldTypes.put(worldType, saver);
		}
		IWorldWeight saved = saver.save(crfState.getWorldWeight(), crfState.posGrnd.getGroundTerms());
		// A null result means the saver did not keep this world, so the overall best cannot
		// change.
		if (saved == null)
		{
			return false;
		}
		// Only a strictly greater weight replaces the best, so ties keep the earlier world.
		if (overallBest == null|| saved.getWeight() > overallBest.getWeight())
		{
			overallBest = saved;
		}
		return true;
	}

	@Override
	public void clear()
	{
		overallBest = null;
		for (MAPWorldSaver mws : worldTypes.values())
		{
			mws.clear();
		}
	}

	public ArrayList<Pair<Object, Double>> getOrderedMAPs()
	{
		ArrayList<Pair<Object, Double>> keyAndBest = new ArrayList<Pair<Object, Double>>();
		Iterator<SavedWorld> it;
		ArrayList<Double> weights;
		for (Map.Entry<Object, MAPWorldSaver> e : worldTypes.entrySet())
		{
			it = e.getValue().getSaved();
			weights = new ArrayList<Double>();
			while (it.hasNext())
			{
				weights.add(it.next().worldWeight.getWeight());
			}
			// Types whose saver holds nothing, for example after clear, are left out of the
			// ranking.
			if (!weights.isEmpty())
			{
				// An ascending sort followed by a reverse puts the largest weight at index 0.
				Collections.sort(weights);
				Collections.reverse(weights);
				keyAndBest.add(Pair.make(e.getKey(), weights.get(0)));
			}
		}
		Collections.sort(keyAndBest, new SecondPairComparator(SecondPairComparator.REVERSE));
		return keyAndBest;
	}

	@Override
	public String toString()
	{
		ArrayList<Pair<Object, Double>> keyStrAndBest = getOrderedMAPs();
		if (keyStrAndBest.isEmpty())
		{
			return "No MAP";
		}
		// Each score is printed minus the lowest best weight; e.g. bests 5, 3 and 1 print as 4, 2
		// and 0.
		double worst = keyStrAndBest.get(keyStrAndBest.size() - 1).second;
		StringBuffer buf = new StringBuffer();
		// At most ten types are printed, starting with the best.
		int top = 10;
		for (Pair<Object, Double> p : keyStrAndBest)
		{
			buf.append(Lang.RPAD(p.first.toString(), 60)).append(Lang.dblStr(p.second - worst)).append('\n');
			if (--top <= 0)
			{
				break;
			}
		}
		return buf.toString();
	}

	@Override
	public IWorldWeight getWorldWeight()
	{
		return overallBest;
	}

	/**
	 * @return an object that uniquely identifies this world type; used for {@link #toString()} as well as separating
	 *         MAP worlds by type may return null if this world shouldn't be counted
	 */
	public abstract Object getWorldType();

	/**
	 * @return an object that will save MAP worlds
	 */
	public abstract MAPWorldSaver getWorldSaver();
}
