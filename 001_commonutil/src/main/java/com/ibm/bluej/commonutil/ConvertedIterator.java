package com.ibm.bluej.commonutil;

import java.util.Iterator;

/**
 * An iterator handing out converter.f of each item of another iterator.
 */
public class ConvertedIterator<S, T> implements Iterator<T> {
	private final Iterator<S> it;
	private final FunST<S, T> converter;

	public ConvertedIterator(Iterator<S> it, FunST<S, T> converter) {
		// Only stored here; each item is converted in next, one per call.
		this.it = it;
		this.converter = converter;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public T next() {
		// Exceptions from the source iterator, such as NoSuchElementException, pass straight
		// through.
		return converter.f(it.next());
	}
}
