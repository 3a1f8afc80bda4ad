package com.ibm.bluej.consistency.util;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A doubly linked list with an identity map from key to element, so each key appears at most once
 * and lookups use reference equality.
 */
public class RecomputeStack<Key, Value> {
	public static class StackElement<Key, Value> {
		public Key key;
		public Value value;
		
		private StackElement<Key, Value> prev;
		private StackElement<Key, Value> next;
		
		private StackElement(Key key, Value value) {
			this.key = key;
			this.value = value;
		}
		
		@Override
		public String toString() {
			// Keeps only the hash part after '@' so debug output stays short.
			String str = super.toString();
			return str.substring(str.lastIndexOf('@') + 1);
		}
	}
	
	private IdentityHashMap<Key, StackElement<Key, Value>> map = new IdentityHashMap<Key, StackElement<Key, Value>>();
	private StackElement<Key, Value> first;
	private StackElement<Key, Value> last;
	
	/**
	 * @param key a formula
	 * @return If the key was already on the list, then the existing
	 * stack element is returned (moved to the end of the list).  Otherwise, null is returned.
	 */
	public StackElement<Key, Value> push(Key key, Value value) {
		try {
			StackElement<Key,Value> existing = map.get(key);
			if(existing != null) {
				// Each key is on the list only once; an existing element is moved to the end.
				if(last != existing) {
					if(existing.prev != null) {
						existing.prev.next = existing.next;
					} else {
						first = existing.next;
					}
					// Safe because existing is not last, so it has a next element.
					existing.next.prev = existing.prev;
					
					existing.prev = last;
					existing.next = null;
					last.next = existing;
					
					last = existing;
				}
				return existing;
			}
			
			StackElement<Key, Value> fresh = new StackElement<Key, Value>(key, value);

			if(first == null) {
				first = fresh;
				last = fresh;
			} else {
				// New elements are linked in at the front, not the end.
				first.prev = fresh;
				fresh.next = first;
				first = fresh;
			}

			map.put(key, fresh);
		} catch (Exception e) {
			e.printStackTrace();
			printDebug();
			throw new Error(e);
		}
		return null;
	}
	
	/**
	 * Removes and returns the front element, or null when empty; last is left unchanged.
	 */
	public StackElement<Key, Value> pop() {
		StackElement<Key, Value> popped = first;
		if(first != null) {
			first = first.next;
			if(first != null) first.prev = null;
			map.remove(popped.key);
		}
		return popped;
	}
	
	private void printDebug() {
		System.out.println("FIRST " + first);
		System.out.println("LAST  " + last);

		for(Map.Entry<Key, StackElement<Key, Value>> e: map.entrySet()) {
			StackElement<Key, Value> s = e.getValue();
			System.out.println(s.prev + " -> " + s + " -> " + s.next);
		}
	}

}
