package com.ibm.bluej.consistency.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over one object; a null object gives an empty iteration.
 */
public class SingleObjIterator<T> implements Iterator<T> {
	private T obj;

	public SingleObjIterator(T obj) {
		this.obj = obj;
	}

	public boolean hasNext() {
		return obj != null;
	}

	public T next() {
		if (obj == null)
			throw new NoSuchElementException();
		T o = obj;
		// Cleared after one next, so hasNext turns false.
		obj = null;
		return o;
	}
}
