/*
 * Each query word=relation:value is split at its first '=' into a word and a context, and every
 * scorer is asked for the context's weight and for the word's similar words. SimpleDistSimProb
 * takes the relation up to and including the last colon, with the value as a one-element list,
 * while IThesaurusDatastructureSimpleDistSimProb takes the whole context string. Similar-word maps
 * pass through best so the printed order does not depend on map order, and each block ends with
 * that scorer's accumulated lookup time.
 */
package galvilix.example.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.commonutil.SecondPairComparator;

import galvilix.example.test.IThesaurusDatastructureSimpleDistSimProb;

/**
 * Runs both scorers on the same thesaurus data and prints their results: SimpleDistSimProb through
 * the DCA client, IThesaurusDatastructureSimpleDistSimProb once over the database and once through
 * the DCA client.
 *
 * Arguments: dcaClusterConfig dcaTablesFile dbConfig [word=relation:value ...]
 */
public class ScorersOnSampleData {
	/**
	 * Used only when the command line gives no queries after the three file arguments.
	 */
	static final String[] SAMPLE_QUERIES = { "bank=amod:river", "bank=amod:muddy", "river=nsubj-of:flow",
			"money=dobj-of:deposit", "unicorn=amod:pink" };

	public static void main(String[] args) {
		// All three configuration paths are needed; without them the program prints its usage and
		// exits with status 2.
		if (args.length < 3) {
			System.err.println("usage: dcaClusterConfig dcaTablesFile dbConfig [word=relation:value ...]");
			System.exit(2);
		}
		// The queries are a view of the arguments from index 3 on.
		List<String> queries = args.length > 3 ? Arrays.asList(args).subList(3, args.length)
				: Arrays.asList(SAMPLE_QUERIES);

		System.out.println("== SimpleDistSimProb, DCA client ==");
		SimpleDistSimProb simple = new SimpleDistSimProb(args[0]);
		for (String q : queries) {
			// A query without '=' makes indexOf return -1, and substring(0, -1) then throws
			// StringIndexOutOfBoundsException.
			String word = q.substring(0, q.indexOf('='));
			String context = q.substring(q.indexOf('=') + 1);
			// cut lies one past the last colon, so the relation keeps its colon: "amod:river"
			// gives relation "amod:" and value "river"; with no colon cut is 0, the relation is
			// empty and the whole context becomes the value.
			int cut = context.lastIndexOf(':') + 1;
			List<String> vals = new ArrayList<String>();
			vals.add(context.substring(cut));
			System.out.println(word + " associated contexts: " + simple.getAssociatedBims(word));
			System.out.println(word + " " + context + " weight: "
					+ simple.smoothedLogOddsRatio(word, context.substring(0, cut), vals));
			System.out.println(word + " similar words: " + best(simple.smoothedSubstitutionLogOddsRatio(word)));
		}
		System.out.println("lookup time (ns): " + simple.getNanoTimeTaken());

		// args[2] is the database configuration; the next scorer reads the cluster configuration
		// args[0] and the tables file args[1].
		run("IThesaurusDatastructureSimpleDistSimProb, database", new IThesaurusDatastructureSimpleDistSimProb(args[2]), queries);
		run("IThesaurusDatastructureSimpleDistSimProb, DCA client",
				new IThesaurusDatastructureSimpleDistSimProb(args[0], args[1]), queries);
	}

	static void run(String title, IThesaurusDatastructureSimpleDistSimProb scorer, List<String> queries) {
		System.out.println("== " + title + " ==");
		for (String q : queries) {
			String word = q.substring(0, q.indexOf('='));
			String context = q.substring(q.indexOf('=') + 1);
			scorer.getAssociatedBims(word);
			System.out.println(word + " " + context + " weight: " + scorer.smoothedLogOddsRatio(word, context));
			System.out.println(word + " similar words: " + best(scorer.smoothedSubstitutionLogOddsRatio(word)));
		}
		System.out.println("lookup time (ns): " + scorer.getNanoTimeTaken());
	}

	/** The scores best first, rounded for printing. */
	static Map<String, String> best(Map<String, Double> scores) {
		// keys in order first, so the stable sort leaves equal scores in key order
		List<Pair<String, Double>> sorted = new ArrayList<Pair<String, Double>>();
		for (String key : new TreeSet<String>(scores.keySet()))
			sorted.add(Pair.make(key, scores.get(key)));
		// Sorted by score, highest first; since the keys went in alphabetically, {fund=0.25,
		// cash=0.36, aid=0.25} comes out as cash, aid, fund.
		SecondPairComparator.sortR(sorted);
		Map<String, String> best = new LinkedHashMap<String, String>();
		for (Pair<String, Double> p : sorted)
			best.put(p.first, String.format(Locale.ROOT, "%.4f", p.second));
		return best;
	}
}
