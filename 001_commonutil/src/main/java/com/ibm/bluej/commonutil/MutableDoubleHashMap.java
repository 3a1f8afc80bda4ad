package com.ibm.bluej.commonutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Operations on maps whose values are MutableDouble, treated as counts or sparse vectors.
 */
public class MutableDoubleHashMap {

	/** Adds value to the entry of key, creating it at zero first. */
	public static <K> void increase(Map<K, MutableDouble> map, K key, double value) {
		// A key mapped to null counts as absent and gets a new zero entry.
		MutableDouble d = map.get(key);
		if (d == null) {
			d = new MutableDouble(0);
			map.put(key, d);
		}
		d.value += value;
	}

	/** Adds value to the entry key2 of the inner map under key1, creating both as needed. */
	public static <K1, K2> void increase(Map<K1, HashMap<K2, MutableDouble>> map, K1 key1, K2 key2,
			double value) {
		HashMap<K2, MutableDouble> inner = map.get(key1);
		if (inner == null) {
			inner = new HashMap<K2, MutableDouble>();
			map.put(key1, inner);
		}
		increase(inner, key2, value);
	}

	public static double sum(Map<?, MutableDouble> map) {
		double s = 0;
		for (MutableDouble d : map.values()) {
			s += d.value;
		}
		return s;
	}

	/** Sum of absolute values. */
	public static double getOneNorm(Map<?, MutableDouble> map) {
		double s = 0;
		for (MutableDouble d : map.values()) {
			s += Math.abs(d.value);
		}
		return s;
	}

	/** Sum of squared values (not its square root). */
	public static double getTwoNorm(Map<?, MutableDouble> map) {
		double s = 0;
		for (MutableDouble d : map.values()) {
			s += d.value * d.value;
		}
		return s;
	}

	public static void scale(Map<?, MutableDouble> map, double factor) {
		for (MutableDouble d : map.values()) {
			d.value *= factor;
		}
	}

	/** Scales the values so their absolute values sum to one; an all-zero map is left as is. */
	public static void normalizeOne(Map<?, MutableDouble> map) {
		double norm = getOneNorm(map);
		if (norm != 0) {
			scale(map, 1.0 / norm);
		}
	}

	/** The entries as pairs, sorted by value ascending. */
	public static <K> List<Pair<K, MutableDouble>> sorted(Map<K, MutableDouble> map) {
		List<Pair<K, MutableDouble>> list = new ArrayList<Pair<K, MutableDouble>>(map.size());
		for (Map.Entry<K, MutableDouble> e : map.entrySet()) {
			// The pairs share the map's MutableDouble objects, so changing a value through a pair
			// changes the map too.
			list.add(Pair.make(e.getKey(), e.getValue()));
		}
		Collections.sort(list, new SecondPairComparator<K, MutableDouble>());
		return list;
	}

	public static <K> double dotProduct(Map<K, MutableDouble> x, Map<K, MutableDouble> y) {
		// Loops over the smaller map and looks keys up in the larger, so the cost follows the
		// smaller size. The swap only changes local references.
		if (x.size() > y.size()) {
			Map<K, MutableDouble> t = x;
			x = y;
			y = t;
		}
		double dp = 0;
		for (Map.Entry<K, MutableDouble> e : x.entrySet()) {
			MutableDouble o = y.get(e.getKey());
			// Keys present in only one map contribute zero.
			if (o != null) {
				dp += e.getValue().value * o.value;
			}
		}
		return dp;
	}

	/** Keeps only the n entries with the highest values. */
	public static <K> void trimToTopN(Map<K, MutableDouble> map, int n) {
		// With n or fewer entries there is nothing to drop.
		if (map.size() <= n) {
			return;
		}
		// Ascending order puts the size-n lowest values first. E.g. values 3, 1 and 2 with n = 2
		// remove only the entry holding 1.
		List<Pair<K, MutableDouble>> list = sorted(map);
		Iterator<Pair<K, MutableDouble>> it = list.iterator();
		for (int toRemove = list.size() - n; toRemove > 0; toRemove--) {
			map.remove(it.next().first);
		}
	}

	public static <K> HashMap<K, MutableDouble> fromImmutable(Map<K, ? extends Number> map) {
		HashMap<K, MutableDouble> m = new HashMap<K, MutableDouble>();
		for (Map.Entry<K, ? extends Number> e : map.entrySet()) {
			// Each value gets its own MutableDouble, so later changes do not reach the source map.
			m.put(e.getKey(), new MutableDouble(e.getValue().doubleValue()));
		}
		return m;
	}

	public static <K> HashMap<K, Double> toImmutable(Map<K, MutableDouble> map) {
		HashMap<K, Double> m = new HashMap<K, Double>();
		for (Map.Entry<K, MutableDouble> e : map.entrySet()) {
			// These are unboxed copies: later changes to the MutableDoubles do not show in the
			// result.
			m.put(e.getKey(), e.getValue().value);
		}
		return m;
	}
}
