/*
 * Stand-in for the client of the outside DCA server (a cluster serving tables of scored entries),
 * which cannot be had here. Only the members that this project calls are present. Instead of
 * asking the cluster, it serves local data named by its cluster configuration file, table by
 * table, and looks each key up for real.
 *
 * Cluster configuration file (Java properties), one line per table; a relative path is taken
 * from the configuration file's folder:
 *     table.Word2CtxSim = word2ctx.tsv
 * Table file: one entry per line, key TAB entry TAB score; blank lines and lines starting with #
 * are skipped.
 */
package com.ibm.sai.dca.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.ibm.sai.dca.common.ContentValue;
import com.ibm.sai.dca.common.ContentValue_Table;

/** Looks keys up in the tables named by a cluster configuration file. */
public class DCA_Client {
	private static final String TABLE_PREFIX = "table.";

	/** table name -> key -> entry -> score */
	private final Map<String, Map<String, Map<String, Double>>> tables = new HashMap<String, Map<String, Map<String, Double>>>();

	/**
	 * @param clusterConfigFilename the cluster configuration file naming the tables and their data
	 * @throws IOException when the configuration or a table's data cannot be read
	 */
	public DCA_Client(String clusterConfigFilename) throws IOException {
		File config = new File(clusterConfigFilename);
		Properties props = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(config), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		for (String name : props.stringPropertyNames()) {
			if (!name.startsWith(TABLE_PREFIX))
				continue;
			File data = new File(props.getProperty(name).trim());
			if (!data.isAbsolute())
				data = new File(config.getAbsoluteFile().getParentFile(), data.getPath());
			tables.put(name.substring(TABLE_PREFIX.length()), readTable(data));
		}
		if (tables.isEmpty())
			throw new IOException("no table named in " + clusterConfigFilename);
	}

	private static Map<String, Map<String, Double>> readTable(File data) throws IOException {
		Map<String, Map<String, Double>> table = new HashMap<String, Map<String, Double>>();
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8))) {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t");
				if (f.length != 3)
					throw new IOException(data + ":" + lineNo + ": expected key, entry and score");
				Map<String, Double> entries = table.get(f[0]);
				if (entries == null) {
					entries = new LinkedHashMap<String, Double>();
					table.put(f[0], entries);
				}
				try {
					entries.put(f[1], Double.parseDouble(f[2].trim()));
				} catch (NumberFormatException e) {
					throw new IOException(data + ":" + lineNo + ": bad score " + f[2]);
				}
			}
		}
		return table;
	}

	/**
	 * Looks a key up in a table.
	 *
	 * @return the key's entries as the kind of value asked for; an empty table when the key has none
	 * @throws IllegalArgumentException when the cluster serves no such table
	 */
	public ContentValue getContentValue(String tableName, String key, ContentValue.VALTYPE valType) {
		Map<String, Map<String, Double>> table = tables.get(tableName);
		if (table == null)
			throw new IllegalArgumentException("the cluster serves no table " + tableName);
		// TABLE is the only kind of value
		return new ContentValue_Table(table.getOrDefault(key, Collections.<String, Double>emptyMap()));
	}
}
