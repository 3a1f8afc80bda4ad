package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.DefIndexEntry;
import com.ibm.bluej.consistency.EvidIndexEntry;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the single heaviest world seen: its weight and the terms true in it that the search
 * decides (evidence and defined terms are left out).
 */
public class SingleMAP extends EvaluateMAP
{
	private ArrayList<ScanTerm> best = new ArrayList<ScanTerm>();

	public SingleMAP(CRFState crfState)
	{
		super(crfState);
	}

	@Override
	public boolean checkBest()
	{
		// super decides whether the current world beats the best; the list is rebuilt only then.
		if (!super.checkBest())
		{
			return false;
		}
		// A new list rather than clear, so a list returned earlier by getBest keeps what it held.
		best = new ArrayList<ScanTerm>();
		for (Iterator<IndexEntry> it = crfState.posGrnd.getGroundTerms(); it.hasNext();)
		{
			IndexEntry e = it.next();
			// Only terms that are neither evidence nor defined are kept.
			if (!(e instanceof EvidIndexEntry) && !(e instanceof DefIndexEntry))
			{
				best.add(e.term);
			}
		}
		return true;
	}

	@Override
	public void clear()
	{
		super.clear();
		best = new ArrayList<ScanTerm>();
	}

	/**
	 * @return the weight of the best world, NaN when none was seen.
	 */
	public double getBestWeight()
	{
		// No world weight means no best world has been seen yet.
		return getWorldWeight() == null ? Double.NaN : getWorldWeight().getWeight();
	}

	/**
	 * @return the terms true in the best world, other than evidence and defined terms.
	 */
	public ArrayList<ScanTerm> getBest()
	{
		return best;
	}
}
