package com.ibm.bluej.commonutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for maps.
 */
public class HashMapUtil {

	/** Adds value to the list under key, creating the list when there is none (or null). */
	public static <K, V> void addAL(Map<K, ArrayList<V>> map, K key, V value) {
		// A key mapped to null is treated like an absent key and gets a new list.
		ArrayList<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
	}

	/** A map from each pair's first to its second; a later pair replaces an earlier same key. */
	@SafeVarargs
	public static <K, V> HashMap<K, V> fromPairs(Pair<K, V>... pairs) {
		HashMap<K, V> map = new HashMap<K, V>();
		for (Pair<K, V> p : pairs) {
			// A null first is kept as a null key, which HashMap allows.
			map.put(p.first, p.second);
		}
		return map;
	}
}
