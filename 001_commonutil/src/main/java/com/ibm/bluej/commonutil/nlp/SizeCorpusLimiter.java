/*
 * Builds per-pass limits that stop a corpus once the summed size of its items, as measured by the
 * given sizer, passes a maximum.
 */
package com.ibm.bluej.commonutil.nlp;

import com.ibm.bluej.commonutil.FunST;

public class SizeCorpusLimiter<T> implements CorpusLimitFactory<T>
{
	protected FunST<T, Double> itemSizer;
	private double maxSize;

	public SizeCorpusLimiter(double maxSize, FunST<T, Double> itemSizer)
	{
		this.maxSize = maxSize;
		this.itemSizer = itemSizer;
	}

	private class SizeCorpusLimit implements CorpusLimit<T>
	{
		private double currentSize = 0.0;
		public boolean continueOnItem(T item)
		{
			currentSize += itemSizer.f(item);
			// The item that pushes the total over the max is itself rejected: with max 10 and
			// sizes 4, 5 and 3, the answers are true, true, false.
			return (currentSize <= maxSize);
		}
	}

	public CorpusLimit<T> getLimit()
	{
		return new SizeCorpusLimit();
	}
}
