package com.ibm.bluej.consistency.halfbaked;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.ScanTerm;

import java.util.ArrayList;
import java.util.Map;

public class NonConstTermMap
{
	Map<ATerm, Object> theMap;

	public void addEntry(ATerm... terms)
	{

	}

	public void removeEntry(ATerm... terms)
	{

	}

	/**
	 * if terms[0] or any of its parameters have changed, update appropriate entries: remove, refresh the
	 * const helpers, then add again
	 */
	public void modifiedEntry(ATerm... terms)
	{
		// Order matters: entries are removed under the old helper hash codes, then re-added under
		// the refreshed ones.
		removeEntry(terms);
		updateConstHelpers(terms);
		addEntry(terms);
	}

	private void updateConstHelpers(ATerm[] terms)
	{
		for (ATerm t : terms)
		{
			if (t instanceof ConstHelper)
			{
				((ConstHelper) t).modified();
			}
		}
	}

	/**
	 * used as a hash code for a NonConst ground term. changes when nonConst changes
	 * 
	 */
	private static class ConstHelper extends Function
	{
		/**
		 * cached value hash of the wrapped term
		 */
		private int hashCode;

		public ConstHelper(ATerm nonConst)
		{
			// The wrapped term is the only part, and getValue and modified read it as parts[0].
			this.parts = new ATerm[] { nonConst };
			// Registers with the nearest Function inside the term so that changes reach this
			// helper through update.
			addToUsedBys(nonConst);
			this.usedBy = new ArrayList<Function>();
			// Cached at construction; it goes stale until modified is called after the wrapped
			// term changes.
			hashCode = nonConst.valueHash();
		}

		public void modified()
		{
			hashCode = parts[0].valueHash();
		}

		/**
		 * pass along the value
		 */
		@Override
		public ATerm getValue()
		{
			return parts[0];
		}

		/**
		 * forwards the update to the functions using this one
		 */
		@Override
		public void update(Function source, Object... msg)
		{
			passUpdate(msg);
		}

		private void addToUsedBys(ATerm t)
		{
			if (t instanceof Function)
			{
				((Function) t).addUsedBy(this);
				return;
			}
			// A ScanTerm is searched through its parts recursively; other term kinds are skipped.
			if (t instanceof ScanTerm)
			{
				for (ATerm p : ((ScanTerm) t).parts)
					addToUsedBys(p);
			}

		}

		@Override
		public int hashCode()
		{
			// Returns the cached hash, so a helper stored in a hash map must be re-keyed around
			// each modified call.
			return hashCode;
		}
	}
}
