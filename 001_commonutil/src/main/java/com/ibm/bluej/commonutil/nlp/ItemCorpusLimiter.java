/*
 * Builds per-pass limits that let a corpus read at most a fixed number of items; each getLimit
 * call returns a fresh counter starting at zero.
 */
package com.ibm.bluej.commonutil.nlp;

public class ItemCorpusLimiter<T> implements CorpusLimitFactory<T>
{
	private int maxItemsLimiter;

	public ItemCorpusLimiter(int maxItems)
	{
		this.maxItemsLimiter = maxItems;
	}

	public static class ItemCorpusLimit<T> implements CorpusLimit<T>
	{
		private int maxItemsLimit; 
		private int itemCount;

		public ItemCorpusLimit(int maxItems)
		{
			this.maxItemsLimit = maxItems;
			this.itemCount = 0;
		}

		public boolean continueOnItem(T item)
		{
			itemCount++;
			// The count rises before the check, so with a max of 2 the first two items return true
			// and the third returns false.
			return (itemCount <= maxItemsLimit);
		}
	}

	public CorpusLimit<T> getLimit()
	{
		return new ItemCorpusLimit<T>(maxItemsLimiter);
	}
}
