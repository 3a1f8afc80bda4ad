package com.ibm.bluej.consistency.focus;

import java.util.HashMap;

/**
 * The named focus indicators of a description: every \f@key(..) function with the same key
 * shares one Indicator.
 */
public class FocusIndicatorState {
	private HashMap<String, Indicator> indicators = new HashMap<String, Indicator>();

	/** the indicator for this key, made on first use */
	public Indicator get(String key) {
		// Keys compare by equals, so equal keys always get the same Indicator instance.
		Indicator i = indicators.get(key);
		if (i == null) {
			i = new Indicator(key);
			indicators.put(key, i);
		}
		return i;
	}

	public static class Indicator {
		public final String key;

		/**
		 * Not public, so code outside this package gets indicators only through get, one per key.
		 */
		Indicator(String key) {
			this.key = key;
		}

		public String toString() {
			return "@" + key;
		}
	}
}
