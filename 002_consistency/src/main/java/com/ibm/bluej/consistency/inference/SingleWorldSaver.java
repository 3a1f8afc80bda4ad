/*
 * Keeps only the heaviest world passed to save, together with its filtered true terms, and
 * getSaved yields that single world.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.learning.IDeltaWeight;
import com.ibm.bluej.consistency.learning.IWorldWeight;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.util.SingleObjIterator;
import com.ibm.bluej.commonutil.FunST;

import java.util.Iterator;

public class SingleWorldSaver implements MAPWorldSaver
{
	private SavedWorld world;
	private FunST<ScanTerm, Boolean> shouldSave;

	public SingleWorldSaver(FunST<ScanTerm, Boolean> shouldSave)
	{
		this.shouldSave = shouldSave;
	}

	@Override
	public IWorldWeight save(IDeltaWeight worldWeight, Iterator<IndexEntry> truth)
	{
		// Written as !(new <= old): a strictly heavier world replaces the stored one, ties keep
		// the stored one, and a NaN weight on either side also replaces it.
		if (world == null || !(worldWeight.getWeight() <= world.worldWeight.getWeight()))
		{
			world = SavedWorld.instance(worldWeight, truth, shouldSave);
			return world.worldWeight;
		}
		else
		{
			return null;
		}
	}

	@Override
	public Iterator<SavedWorld> getSaved()
	{
		// Wraps the current world, which is null before any save and after clear.
		return new SingleObjIterator<SavedWorld>(world);
	}

	@Override
	public void clear()
	{
		world=null;
		
	}
}
