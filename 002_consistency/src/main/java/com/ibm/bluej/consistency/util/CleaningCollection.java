package com.ibm.bluej.consistency.util;

import com.ibm.bluej.commonutil.FunST;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection that drops the elements isGarbage reports: before it is read, and when it has
 * doubled in size since the last cleaning.
 */
public class CleaningCollection<T> extends AbstractCollection<T> {
	private static final int MIN_CLEAN_SIZE = 16;

	private ArrayList<T> items = new ArrayList<T>();
	private FunST<T, Boolean> isGarbage;
	private int cleanAt = MIN_CLEAN_SIZE;

	public CleaningCollection(FunST<T, Boolean> isGarbage) {
		this.isGarbage = isGarbage;
	}

	private void clean() {
		ArrayList<T> kept = new ArrayList<T>(items.size());
		for (T t : items)
			if (!isGarbage.f(t))
				kept.add(t);
		items = kept;
	}

	@Override
	public boolean add(T e) {
		if (items.size() >= cleanAt) {
			clean();
			// The next cleaning comes at twice the survivors, at least 16: 40 survivors put it at
			// 80, which keeps adds amortised constant.
			cleanAt = Math.max(MIN_CLEAN_SIZE, 2 * items.size());
		}
		return items.add(e);
	}

	@Override
	public Iterator<T> iterator() {
		// Cleans on every read, so iteration and size show no garbage at that moment.
		clean();
		return items.iterator();
	}

	@Override
	public int size() {
		clean();
		return items.size();
	}

	@Override
	public void clear() {
		items.clear();
	}
}
