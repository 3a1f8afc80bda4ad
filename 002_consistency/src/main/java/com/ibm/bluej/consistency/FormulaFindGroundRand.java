package com.ibm.bluej.consistency;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.util.IRandomAccessible;
import com.ibm.bluej.consistency.util.RandArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The index of the true ground terms. Terms are grouped by predicate and length; within a group
 * each indexed argument position maps an argument value to the terms holding it, and a search
 * walks the smallest group its ground arguments select. Which positions are indexed is the
 * configuration (configToString/loadConfig); by default every argument is.
 */
public class FormulaFindGroundRand extends FormulaFindGround {
	/**
	 * configToString starts every line with this, and loadConfig reads only lines that start with
	 * it.
	 */
	private static final String CONFIG_PREFIX = "INDEX> ";

	/**
	 * Every entry by its ground term. The groups in byPred hold the same entries, so add and
	 * remove keep both in step.
	 */
	private HashMap<ScanTerm, IndexEntry> all = new HashMap<ScanTerm, IndexEntry>();
	private HashMap<String, PredIndex> byPred = new HashMap<String, PredIndex>();
	/** argument positions to index, by predicate signature, as loaded */
	private HashMap<String, int[]> config = new HashMap<String, int[]>();

	private class PredIndex {
		String signature;
		Set<IndexEntry> entries = new LinkedHashSet<IndexEntry>();
		int[] positions;
		/**
		 * Indexed by argument position. Position 0 is the predicate name and always stays null, as
		 * does any position that is not configured.
		 */
		HashMap<ATerm, Set<IndexEntry>>[] byArg;

		PredIndex(String signature, int length) {
			this.signature = signature;
			int[] pos = config.get(signature);
			if (pos == null) {
				// By default every argument is indexed: length 3 gives positions 1 and 2, and a
				// lone name gives none.
				pos = new int[Math.max(0, length - 1)];
				for (int i = 0; i < pos.length; i++)
					pos[i] = i + 1;
			}
			setPositions(pos, length);
		}

		void setPositions(int[] pos, int length) {
			positions = pos;
			// A position outside 1..length-1 stays in positions but gets no map.
			byArg = new HashMap[length];
			for (int p : pos)
				if (p > 0 && p < length)
					byArg[p] = new HashMap<ATerm, Set<IndexEntry>>();
			// Rebuilds the maps for entries already held, so a configuration loaded after terms
			// were added still applies.
			for (IndexEntry e : entries)
				addArgs(e);
		}

		void addArgs(IndexEntry e) {
			for (int p = 0; p < byArg.length; p++) {
				if (byArg[p] == null)
					continue;
				Set<IndexEntry> s = byArg[p].get(e.term.parts[p]);
				if (s == null) {
					s = new LinkedHashSet<IndexEntry>();
					byArg[p].put(e.term.parts[p], s);
				}
				s.add(e);
			}
		}

		void add(IndexEntry e) {
			entries.add(e);
			addArgs(e);
		}

		void remove(IndexEntry e) {
			entries.remove(e);
			for (int p = 0; p < byArg.length; p++) {
				if (byArg[p] == null)
					continue;
				Set<IndexEntry> s = byArg[p].get(e.term.parts[p]);
				if (s != null) {
					s.remove(e);
					// Empty sets are dropped, so candidates can read a missing key as "no term has
					// this value".
					if (s.isEmpty())
						byArg[p].remove(e.term.parts[p]);
				}
			}
		}

		/** the smallest set of entries the ground arguments of t select */
		Collection<IndexEntry> candidates(ScanTerm t, Binds binds) {
			Collection<IndexEntry> best = entries;
			for (int p = 1; p < byArg.length; p++) {
				if (byArg[p] == null || !t.parts[p].isGround(binds))
					continue;
				Set<IndexEntry> s = byArg[p].get(groundValue(t.parts[p], binds));
				// No true term holds this argument value, so nothing can match.
				if (s == null)
					return Collections.emptySet();
				// The smallest set wins. find still tests every candidate with matches, so the set
				// only has to contain all the matches.
				if (s.size() < best.size())
					best = s;
			}
			return best;
		}
	}

	private static ATerm groundValue(ATerm part, Binds binds) {
		return ATerm.getTerm(part.ground(binds, Function.NO_LINK));
	}

	private static String signature(ATerm name, int length) {
		return name + "/" + length;
	}

	/** the predicate group of t, null when the name is not ground (then every term is a candidate) */
	private PredIndex predIndex(ScanTerm t, Binds binds, boolean create) {
		// A term without parts, or with an unbound name, has no group.
		if (t.parts.length == 0 || !t.parts[0].isGround(binds))
			return null;
		String sig = signature(groundValue(t.parts[0], binds), t.parts.length);
		PredIndex pi = byPred.get(sig);
		if (pi == null && create) {
			pi = new PredIndex(sig, t.parts.length);
			byPred.put(sig, pi);
		}
		return pi;
	}

	private Collection<IndexEntry> candidates(ScanTerm t, Binds binds) {
		if (t.parts.length == 0 || !t.parts[0].isGround(binds))
			return all.values();
		PredIndex pi = predIndex(t, binds, false);
		// The name is ground but has no group, so no term with that name and length is true.
		if (pi == null)
			return Collections.emptySet();
		return pi.candidates(t, binds);
	}

	@Override
	public IndexEntry contains(ScanTerm t) {
		return all.get(t);
	}

	@Override
	public void remove(ScanTerm t, boolean defined) {
		IndexEntry e = all.remove(t);
		if (e == null) {
			System.err.println("Not present for removal " + t);
			return;
		}
		// Stored terms are ground, so no binds are needed, and the group made by add is found.
		predIndex(e.term, null, false).remove(e);
		// This check comes after the entry has left both maps. uncreate runs only when the kinds
		// agree.
		if ((e instanceof DefIndexEntry) != defined)
			throw new Error("The proposal distribution cannot suggest terms that are defined by DEF>.");
		// The groundings resting on the term are dropped after the term has left the index.
		e.uncreate();
	}

	@Override
	public void add(IndexEntry ti) {
		all.put(ti.term, ti);
		// The group is made on first use.
		predIndex(ti.term, null, true).add(ti);
	}

	@Override
	public void find(ScanTerm t, Binds binds, List<IndexEntry> matching) {
		for (IndexEntry e : candidates(t, binds)) {
			if (t.matches(e.term, binds))
				matching.add(e);
		}
	}

	/** a fresh collection of the matches, so the index may change while it is walked */
	public IRandomAccessible<IndexEntry> find(ScanTerm t, Binds binds) {
		RandArray<IndexEntry> found = new RandArray<IndexEntry>();
		find(t, binds, found);
		return found;
	}

	@Override
	public int estimateMatching(ScanTerm t, Binds binds) {
		// This is the size of the candidate set before matches filters it, so it can overcount but
		// never undercount.
		return candidates(t, binds).size();
	}

	/** a true term matching the probe, chosen at random; null when none does */
	public ScanTerm randomMatch(ATerm... probe) {
		IndexEntry e = find(new ScanTerm(probe), new Binds(null)).getRandom(SGSearch.rand);
		return e == null ? null : e.term;
	}

	public int size() {
		return all.size();
	}

	/** the entries as they are now */
	@Override
	public Iterator<IndexEntry> getGroundTerms() {
		// Returns a copy, so callers may add or remove entries while iterating.
		return new ArrayList<IndexEntry>(all.values()).iterator();
	}

	/** forgets every term, keeping the configuration */
	void clear() {
		all.clear();
		// config is kept, so groups made later start from the loaded positions.
		byPred.clear();
	}

	/** one line per predicate: INDEX> name/length and the indexed argument positions */
	public String configToString() {
		// Loaded positions come first, then those of live groups, which win for the same
		// signature. Predicates that are only configured still print.
		Map<String, int[]> conf = new HashMap<String, int[]>(config);
		for (PredIndex pi : byPred.values())
			conf.put(pi.signature, pi.positions);
		ArrayList<String> lines = new ArrayList<String>();
		for (Map.Entry<String, int[]> e : conf.entrySet()) {
			StringBuilder buf = new StringBuilder(CONFIG_PREFIX).append(e.getKey());
			for (int p : e.getValue())
				buf.append(' ').append(p);
			lines.add(buf.toString());
		}
		// Sorted so that the output does not depend on hash order.
		Collections.sort(lines);
		return String.join("\n", lines);
	}

	/** reads the INDEX> lines among lines; others are skipped */
	public void loadConfig(String[] lines) {
		for (String line : lines) {
			line = line.trim();
			if (!line.startsWith(CONFIG_PREFIX))
				continue;
			// For example, "INDEX> p/3 1 2" gives signature p/3 with positions 1 and 2. A line
			// with only a signature indexes nothing. A part that is not a number throws
			// NumberFormatException.
			String[] f = line.substring(CONFIG_PREFIX.length()).trim().split("\\s+");
			int[] pos = new int[f.length - 1];
			for (int i = 1; i < f.length; i++)
				pos[i - 1] = Integer.parseInt(f[i]);
			config.put(f[0], pos);
			PredIndex pi = byPred.get(f[0]);
			if (pi != null)
				pi.setPositions(pos, pi.byArg.length);
		}
	}
}
