/*
 * Snapshot of one world: its recorded weight and, when a filter is given, the true ground terms
 * the filter accepts. Worlds compare by weight in ascending order.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.learning.IDeltaWeight;
import com.ibm.bluej.consistency.learning.IWorldWeight;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.commonutil.FunST;

import java.util.ArrayList;
import java.util.Iterator;

public class SavedWorld implements Comparable<SavedWorld>
{
	public IWorldWeight worldWeight;
	public ArrayList<ScanTerm> world;

	private SavedWorld()
	{

	}

	public static SavedWorld instance(IDeltaWeight worldWeight, Iterator<IndexEntry> truth,
			FunST<ScanTerm, Boolean> shouldSave)
	{
		SavedWorld world = new SavedWorld();
		world.worldWeight = worldWeight.recordWeight();
		// With a null filter, world stays null and truth is never iterated.
		if (shouldSave != null)
		{
			world.world = new ArrayList<ScanTerm>();
			while (truth.hasNext())
			{
				ScanTerm t = truth.next().term;
				if (shouldSave.f(t))
				{
					world.world.add(t);
				}
			}
		}
		return world;
	}

	@Override
	public int compareTo(SavedWorld o)
	{
		// Double.compare orders NaN above every other weight.
		return Double.compare(worldWeight.getWeight(), o.worldWeight.getWeight());
	}
}
