/*
 * List-backed random-access collection; getRandom picks a uniform index and returns null when
 * empty.
 */
package com.ibm.bluej.consistency.util;

import java.util.ArrayList;
import java.util.Random;

public class RandArray<T> extends ArrayList<T> implements IRandomAccessible<T> {

	private static final long serialVersionUID = 1L;

	public boolean add(T e) {
		if (isEmpty()) {
		return super.add(e);
	} else {
			// The old front element is appended and the new one takes index 0, so [a, b] plus c
			// gives [a, b, a] and then [c, b, a].
			super.add(this.get(0));
			this.set(0, e);
			return true;
		}
	}

	@Override
	public T getRandom(Random r) {
		if(size() == 0)
			return null;
		else return this.get(r.nextInt(this.size()));
	}

}
