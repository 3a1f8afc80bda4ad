/*
 * Stand-in for the ContentValue_Table class of the outside DCA server's client library, which
 * cannot be had here. Only the members that this project calls are present: the entries one key
 * of a table holds, each entry name with its score, as served by the stand-in DCA_Client from the
 * local data its cluster configuration file names.
 */
package com.ibm.sai.dca.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The entries (name to score) stored under one key of a table; empty when the key has none. */
public class ContentValue_Table extends ContentValue {
	private final Map<String, Double> entries;

	public ContentValue_Table(Map<String, Double> entries) {
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<String, Double>(entries));
	}


	/** @return the entry names */
	public Set<String> keySet() {
		return entries.keySet();
	}

	/** @return the score of an entry, or null when there is no such entry */
	public Double get(String entry) {
		return entries.get(entry);
	}

	/** @return the number of entries */
	public int size() {
		return entries.size();
	}
}
