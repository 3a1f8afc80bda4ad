/*
 * Runs main on the sample cluster, tables and database configurations with the single query
 * money=dobj-of:deposit, capturing standard output. It checks that the block headers appear and
 * that the same weight line and similar-word line are printed three times, once by each scorer.
 */
package galvilix.example.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScorersOnSampleDataTest {
	@Test
	public void printsBothScorersResults() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured as UTF-8 and decoded the same way below; the finally block restores
		// System.out even when main throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ScorersOnSampleData.main(new String[] { SimpleDistSimProbTest.sample("dca-cluster.properties"),
					SimpleDistSimProbTest.sample("dca-tables.properties"), SimpleDistSimProbTest.sample("thesaurus-db.properties"),
					"money=dobj-of:deposit" });
		} finally {
			System.setOut(out);
		}
		String s = buf.toString("UTF-8");
		assertTrue(s, s.contains("== SimpleDistSimProb, DCA client =="));
		assertTrue(s, s.contains("== IThesaurusDatastructureSimpleDistSimProb, database =="));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
		// the number of occurrences; "\n" matches only if the line separator is \n.
		assertEquals(s, 3, s.split("money dobj-of:deposit weight: 0.5\n", -1).length - 1);
		// The pattern is a regular expression, so the braces are escaped.
		assertEquals(s, 3, s.split("money similar words: \\{cash=0.3655, fund=0.2538, currency=0.2234, wealth=0.1574\\}", -1).length - 1);
	}
}
