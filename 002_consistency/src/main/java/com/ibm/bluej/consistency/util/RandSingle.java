/*
 * Holds at most one element, with null meaning empty, so size is 0 or 1 and getRandom simply
 * returns the held element or null whatever Random is passed.
 */
package com.ibm.bluej.consistency.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class RandSingle<T> implements IRandomAccessible<T> {
	/**
	 * Null means empty, so add(null) on an empty holder returns true yet leaves it empty.
	 */
	private T obj;

	@Override
	public int size() {
		return obj == null ? 0 : 1;
	}

	@Override
	public boolean isEmpty() {
		return obj == null;
	}

	@Override
	public boolean contains(Object o) {
		// Both sides must be non-null; identity is tried before equals.
		return o != null && obj != null && (o == obj || o.equals(obj));
	}

	@Override
	public Iterator<T> iterator() {
		return new SingleObjIterator<T>(obj);
	}

	@Override
	public Object[] toArray() {
		if(obj == null) return new Object[0];
		return new Object[] { obj };
	}

	@Override
	public boolean add(T e) {
		// A second element is refused with an exception rather than replacing the first.
		if (obj != null)
			throw new UnsupportedOperationException("Cannot have more than one element in a RandSingle");
		obj = e;
		return true;
	}

	@Override
	public boolean remove(Object o) {
		if(obj != null && obj.equals(o)) {
			obj = null;
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		obj = null;
	}

	@Override
	public T getRandom(Random r) {
		return obj;
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean containsAll(Collection<?> c) {
		// True for an empty argument, or for one holding exactly one element equal to the stored
		// one.
		return c.isEmpty() || (c.size() == 1 && c.iterator().next().equals(obj));
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		// Rejects any call that would leave more than one element, e.g. one more element while
		// already full; an empty argument then returns false without change.
		if(c.size() + size() > 1) throw new UnsupportedOperationException();
		if(c.isEmpty()) return false;
		obj = c.iterator().next();
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		if(obj != null && c.contains(obj)) {
			obj = null;
			return true;
		}
		else return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		if(obj != null && ! c.contains(obj)) {
			obj = null;
			return true;
		}
		else return false;
	}
}
