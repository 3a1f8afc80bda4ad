/*
 * Checks that IThesaurusDatastructureSimpleDistSimProb gives the same contexts, similar words and
 * context weights whether it reads the database or the DCA client. Its similar-word maps must also
 * equal those of SimpleDistSimProb. The words include one with no entry, so the empty case must
 * agree as well.
 */
package galvilix.example.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.ibm.bluej.commonutil.MutableDouble;

import galvilix.example.demo.SimpleDistSimProb;

public class IThesaurusDatastructureSimpleDistSimProbTest {
	static String sample(String name) throws Exception {
		return new File(IThesaurusDatastructureSimpleDistSimProbTest.class.getResource("/galvilix/sample/" + name).toURI()).getPath();
	}

	/**
	 * Copies the values out into a sorted map of Double, so equality compares numbers and does not
	 * depend on how MutableDouble compares.
	 */
	static Map<String, Double> plain(Map<String, MutableDouble> m) {
		Map<String, Double> r = new TreeMap<String, Double>();
		m.forEach((k, v) -> r.put(k, v.value));
		return r;
	}

	@Test
	public void databaseAndDcaGiveTheSameAnswers() throws Exception {
		IThesaurusDatastructureSimpleDistSimProb db = new IThesaurusDatastructureSimpleDistSimProb(sample("thesaurus-db.properties"));
		IThesaurusDatastructureSimpleDistSimProb dca = new IThesaurusDatastructureSimpleDistSimProb(
				sample("dca-cluster.properties"), sample("dca-tables.properties"));
		SimpleDistSimProb simple = new SimpleDistSimProb(sample("dca-cluster.properties"));

		assertEquals(5, db.getAssociatedBims("bank").size());
		assertEquals(3.2, db.getAssociatedBims("bank").get("amod:river").value, 0);
		// unicorn has no entry, so the loop also checks that the empty answers match.
		for (String word : new String[] { "bank", "river", "money", "unicorn" }) {
			assertEquals(word, plain(dca.getAssociatedBims(word)), plain(db.getAssociatedBims(word)));
			Map<String, Double> sim = db.smoothedSubstitutionLogOddsRatio(word);
			assertEquals(word, dca.smoothedSubstitutionLogOddsRatio(word), sim);
			assertEquals(word, simple.smoothedSubstitutionLogOddsRatio(word), sim);
		}
		assertEquals(20, db.smoothedSubstitutionLogOddsRatio("bank").size());
		assertEquals(0.42 / 6.5, db.smoothedSubstitutionLogOddsRatio("bank").get("lender"), 1e-9);

		for (IThesaurusDatastructureSimpleDistSimProb p : new IThesaurusDatastructureSimpleDistSimProb[] { db, dca }) {
			assertEquals(0.5, p.smoothedLogOddsRatio("river", "nsubj-of:flow"), 0);
			// amod:river is not a context of river, so its weight is 0.
			assertEquals(0, p.smoothedLogOddsRatio("river", "amod:river"), 0);
			assertEquals("a word with no entry", 0, p.smoothedLogOddsRatio("unicorn", "amod:pink"), 0);
			// Each scorer accumulates its own lookup time.
			assertTrue(p.getNanoTimeTaken() > 0);
		}
	}
}
