/*
 * Policy for keeping MAP worlds: FlexibleMAP reads a null from save as "not kept", and getSaved
 * lists the worlds kept.
 */
package com.ibm.bluej.consistency.inference;

import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.learning.IDeltaWeight;
import com.ibm.bluej.consistency.learning.IWorldWeight;

import java.util.Iterator;

public interface MAPWorldSaver
{
	public IWorldWeight save(IDeltaWeight worldWeight, Iterator<IndexEntry> truth);

	public Iterator<SavedWorld> getSaved();
	
	public void clear();
}
