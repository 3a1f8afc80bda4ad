package com.ibm.bluej.consistency.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;

import java.util.Random;

import org.junit.Test;

public class TrainingTest {
	/** who smokes is proposed at random; the objective rewards agreeing with goldSmokes */
	static final String SMOKERS = "T_{Smokes, x} :: smokes(x)\n"
			+ "OBJECTIVE> 1 :: smokes(x) ^ goldSmokes(x)\n"
			+ "OBJECTIVE> -1 :: smokes(x) ^ !goldSmokes(x)\n"
			+ "PROPOSE> smokes(x) RANDOM: person(x) ^ !smokes(x)\n"
			+ "PROPOSE> !smokes(x) RANDOM: smokes(x)\n";

	static void people() {
		for (String p : new String[] { "Anna", "Bob", "Carl" })
			SGSearch.evidence(new StringTerm("person"), new StringTerm(p));
		SGSearch.evidence(new StringTerm("goldSmokes"), new StringTerm("Anna"));
		SGSearch.evidence(new StringTerm("goldSmokes"), new StringTerm("Carl"));
	}

	static double param(String who) {
		return SGSearch.getLearningState().instance(new ATerm[] { new StringTerm("Smokes"), new StringTerm(who) }).getWeight();
	}

	@Test(timeout = 60000)
	public void trainingMakesBetterWorldsWeighMore() {
		SGSearch.rand = new Random(7);
		SGSearch.loadDescription(SMOKERS);
		people();
		assertEquals(0, SGSearch.getCRFState().getObjectiveScore(), 0);
		TrainingAnalysis a = SGSearch.train(50, 2000, 0.5, new FunST<ScanTerm, Boolean>() {
			public Boolean f(ScanTerm t) {
				return t.toString().startsWith("smokes");
			}
		});
		assertEquals(2000, a.proposals);
		assertTrue(a.toString(), a.updates > 0 && a.accepted > 0 && a.trackedImprovements > 0 && a.trackedWorsenings > 0);
		assertEquals(SGSearch.getCRFState().getObjectiveScore(), a.endObjective, 0);
		assertTrue(SGSearch.stringParameters(), param("Anna") > 0 && param("Carl") > 0 && param("Bob") < 0);
		// the gold world now outweighs the others
		SGSearch.newProblem();
		people();
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Anna)"));
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Carl)"));
		assertEquals(2, SGSearch.getCRFState().getObjectiveScore(), 0);
		double gold = SGSearch.getWeight();
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Bob)"));
		assertTrue(SGSearch.getWeight() < gold);
		SGSearch.nowFalse(ScanTerm.basicFromString("smokes(Anna)"));
		assertTrue(SGSearch.getWeight() < gold);
		assertEquals(0, SGSearch.getCRFState().getObjectiveScore(), 0);

		// averaging replaces each value with its mean over the timesteps
		LearningState ls = SGSearch.getLearningState();
		assertEquals(2000, ls.getTimestep());
		double anna = param("Anna");
		SGSearch.setParametersToAverage();
		assertTrue(param("Anna") > 0 && param("Anna") <= anna + 1e-9);
		assertEquals(2000, ls.instance(LearningState.TIMESTEP_KEY).getWeight(), 0);
	}
}
