/*
 * Tests SimpleDistSimProb on the sample cluster configuration: the contexts of a word, the weight
 * of a relation with a list of values, the normalised similar words, and a lookup time that only
 * grows. A word with no entry gives weight 0 and no similar words.
 */
package galvilix.example.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class SimpleDistSimProbTest {
	static String sample(String name) throws Exception {
		// The constructors take file names, so the classpath resource is turned into a file path;
		// a missing resource makes getResource return null and the test fail.
		return new File(SimpleDistSimProbTest.class.getResource("/galvilix/sample/" + name).toURI()).getPath();
	}

	@Test
	public void scoresContextsAndSimilarWordsFromTheCluster() throws Exception {
		SimpleDistSimProb p = new SimpleDistSimProb(sample("dca-cluster.properties"));
		assertEquals("[amod:central, amod:river, dobj-of:deposit, nn:savings, prep_of:america]",
				new java.util.TreeSet<String>(p.getAssociatedBims("bank").keySet()).toString());
		assertEquals(3.2, p.getAssociatedBims("bank").get("amod:river").value, 0);

		// The order of the values matters: river first gives 0.5, while muddy first gives 0.
		assertEquals(0.5, p.smoothedLogOddsRatio("bank", "amod:", Arrays.asList("river", "muddy")), 0);
		assertEquals(0, p.smoothedLogOddsRatio("bank", "amod:", Arrays.asList("muddy", "river")), 0);
		long t = p.getNanoTimeTaken();
		assertTrue(t > 0);
		assertEquals("a word with no entry", 0, p.smoothedLogOddsRatio("unicorn", "amod:", Arrays.asList("pink")), 0);

		// bank has 22 similar words scored 0.42 down to 0.21: the 20 best (0.42..0.23, sum 6.5) stay
		Map<String, Double> sim = p.smoothedSubstitutionLogOddsRatio("bank");
		// The lookup time accumulates over calls, so it must exceed the earlier reading.
		assertTrue(p.getNanoTimeTaken() > t);
		assertEquals(20, sim.size());
		assertFalse(sim.containsKey("reserve") || sim.containsKey("vault"));
		// The 20 kept scores add up to 6.5 and each is divided by that sum: lender 0.42 / 6.5 ≈
		// 0.0646, coast 0.23 / 6.5 ≈ 0.0354, and all of them sum to 1.
		assertEquals(0.42 / 6.5, sim.get("lender"), 1e-9);
		assertEquals(0.23 / 6.5, sim.get("coast"), 1e-9);
		assertEquals(1.0, sim.values().stream().mapToDouble(Double::doubleValue).sum(), 1e-9);
		assertTrue(p.smoothedSubstitutionLogOddsRatio("unicorn").isEmpty());
	}
}
