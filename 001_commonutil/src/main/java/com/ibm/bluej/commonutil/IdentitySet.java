/*
 * Backs a Set with an IdentityHashMap whose values only mark presence, so add, contains and remove
 * go by reference, and two equal but distinct objects are both kept.
 */
package com.ibm.bluej.commonutil;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A Set that compares its elements by reference (==), not equals.
 */
public class IdentitySet<T> extends AbstractSet<T> {
	private final IdentityHashMap<T, Boolean> map = new IdentityHashMap<T, Boolean>();

	public IdentitySet() {
	}

	@Override
	public boolean add(T t) {
		// put returns the previous value, which is null only for a new key, so adding the same
		// reference again returns false.
		return map.put(t, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	@Override
	public boolean remove(Object o) {
		return map.remove(o) != null;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
