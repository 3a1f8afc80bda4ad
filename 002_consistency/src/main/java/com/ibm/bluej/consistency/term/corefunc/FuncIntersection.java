/*
 * Maintains the intersection of the collections held by its parts as a term collection. foundIn
 * counts how often each element has been seen across the parts. An element is a member when its
 * count equals the number of parts, and size tracks how many members there are. A message-free
 * update rebuilds the counts from scratch. ADD and REM messages adjust one element's count and
 * forward the message only when membership changes. Iteration walks foundIn and skips entries
 * below the full count.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.OriginatingTermCollection;
import com.ibm.bluej.consistency.term.TermCollection;
import com.ibm.bluej.commonutil.MutableInteger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FuncIntersection extends TermCollection {
	/**
	 * Counts rise once per occurrence seen, summed over all parts.
	 */
	private Map<ATerm, MutableInteger> foundIn = new HashMap<>();
	private int size = 0;

	@Override
	public boolean contains(Object o) {
		MutableInteger d = foundIn.get(o);
		return d != null && d.value == parts.length;
	}
	
	private void addInternal(ATerm element, Object[] msg) {
		MutableInteger d = foundIn.get(element);
		if (d == null) {
			d = new MutableInteger(1);
			foundIn.put(element, d);
		} else {
			d.value++;
		}
		// The test is equality, so size grows only on the step that reaches the full count; with 3
		// parts, it grows when a count goes from 2 to 3. A null msg suppresses forwarding during a
		// rebuild, where a single passUpdate follows instead.
		if (d.value == parts.length) {
			size++;
			if (msg != null) {
				passUpdate(msg);
			}
		}
	}
	
	@Override
	public void update(Function source, Object... msg) {
		// An empty message rebuilds the counts from every part's current contents and signals
		// once.
		if (msg.length == 0) {
			foundIn.clear();
			size = 0;
			for (ATerm p : parts) {
				for (ATerm m : ATerm.getCollection(p)) {
					addInternal(m, null);
				}
			}
			passUpdate();
			return;
		}
		assert msg.length == 2;
		String operation = (String) msg[0];
		ATerm element = (ATerm) msg[1];

		// Operations are compared by reference, so messages must carry the
		// OriginatingTermCollection constants themselves.
		if (operation == OriginatingTermCollection.ADD) {
			addInternal(element,msg);
		} else if (operation == OriginatingTermCollection.REM) {
			MutableInteger d = foundIn.get(element);
			assert(d != null);
			// Only an element that every part held leaves the intersection.
			boolean wasIn = d.value == parts.length;
			d.value--;
			// Entries that fall to zero are dropped, so foundIn keeps only elements that are still
			// seen somewhere.
			if (d.value == 0) {
				foundIn.remove(element);
			}
			if (wasIn) {
				size--;
				passUpdate(msg);
			}
		} else {
			throw new Error("Unsupported update: "+operation);
		}
	}

	private class Iter implements Iterator<ATerm> {
		ATerm nextVal = null;
		Iterator<Map.Entry<ATerm, MutableInteger>> fit;

		/**
		 * Positions nextVal on the first member so that hasNext is correct before the first call
		 * to next.
		 */
		Iter() {
			fit = foundIn.entrySet().iterator();
			while (fit.hasNext()) {
				Map.Entry<ATerm, MutableInteger> e = fit.next();
				if (e.getValue().value == parts.length) {
					nextVal = e.getKey();
					break;
				}
			}
		}
		@Override
		public boolean hasNext() {
			return nextVal != null;
		}

		@Override
		public ATerm next() {
			// Returns null rather than throwing once the members are exhausted.
			if (nextVal == null) return null;
			ATerm toReturn = nextVal;
			nextVal = null;
			while (fit.hasNext()) {
				Map.Entry<ATerm, MutableInteger> e = fit.next();
				if (e.getValue().value == parts.length) {
					nextVal = e.getKey();
					break;
				}
			}
			return toReturn;
		}
		@Override
		public void remove() {
			throw new UnsupportedOperationException("Cannot alter");				
		}
	}

	@Override
	public Iterator<ATerm> iterator() {
		return new Iter();
	}

	@Override
	public int size() {
		return size;
	}

}
