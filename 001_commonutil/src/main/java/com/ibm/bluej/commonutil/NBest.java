package com.ibm.bluej.commonutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A queue which automatically maintains only the N best objects according to
 * the comparator (or the objects' natural ordering if a comparator is not
 * provided).
 * 
 * @param <T>
 */
public class NBest<T> extends PriorityQueue<T> {

	private static final long serialVersionUID = 1L;

	protected int limit = -1;

	public ArrayList<T> empty() {
		ArrayList<T> l = new ArrayList<T>();
		while (!isEmpty()) {
			l.add(remove());
		}
		// PriorityQueue yields the least first, so reversing puts the best first.
		Collections.reverse(l);
		return l;
	}

	public NBest(int limit) {
		// The limit also sizes the initial capacity, so a limit below 1 makes the queue
		// constructor throw.
		super(limit);
		this.limit = limit;
	}

	public NBest(int limit, Comparator<T> comparator) {
		super(limit, comparator);
		this.limit = limit;
	}

	@Override
	public boolean add(T obj) {
		super.add(obj);
		if (limit != -1 && size() > limit) {
			// Going over the limit evicts the head, the worst element by the ordering.
			remove();
		}
		return true;
	}

	public T addRemove(T obj) {
		super.add(obj);
		if (limit != -1 && size() > limit) {
			// The evicted element may be obj itself when it ranks worst.
			return remove();
		}
		// Null means nothing was evicted.
		return null;
	}

	public int getLimit() {
		return limit;
	}
}
