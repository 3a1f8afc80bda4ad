/*
 * Drives the static SGSearch engine through training, parameter save and load, and weight
 * evaluation on small descriptions. SGSearch keeps global state, so each test first swaps in a
 * fresh LearningState and loads its description, then adds evidence. A seeded Random makes the
 * sampled proposals repeatable.
 */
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

	/**
	 * Three people; the gold smokers are Anna and Carl.
	 */
	static void people() {
		for (String p : new String[] { "Anna", "Bob", "Carl" })
			SGSearch.evidence(new StringTerm("person"), new StringTerm(p));
		SGSearch.evidence(new StringTerm("goldSmokes"), new StringTerm("Anna"));
		SGSearch.evidence(new StringTerm("goldSmokes"), new StringTerm("Carl"));
	}

	/**
	 * Reads the Smokes parameter for one person, the one the T_{Smokes, x} template in SMOKERS
	 * weighs.
	 */
	static double param(String who) {
		return SGSearch.getLearningState().instance(new ATerm[] { new StringTerm("Smokes"), new StringTerm(who) }).getWeight();
	}

	@Test(timeout = 60000)
	public void trainingMakesBetterWorldsWeighMore() {
		SGSearch.rand = new Random(7);
		SGSearch.getCRFState().learningState = new LearningState();
		SGSearch.loadDescription(SMOKERS);
		people();
		// Nobody smokes yet, so no OBJECTIVE rule fires.
		assertEquals(0, SGSearch.getCRFState().getObjectiveScore(), 0);
		// The filter tracks only terms whose text starts with "smokes".
		TrainingAnalysis a = SGSearch.train(50, 2000, 0.5, new FunST<ScanTerm, Boolean>() {
			public Boolean f(ScanTerm t) {
				return t.toString().startsWith("smokes");
			}
		});
		assertEquals(2000, a.proposals);
		assertTrue(a.toString(), a.updates > 0 && a.accepted > 0 && a.trackedImprovements > 0 && a.trackedWorsenings > 0);
		assertEquals(SGSearch.getCRFState().getObjectiveScore(), a.endObjective, 0);
		// Anna and Carl, the gold smokers, end positive and Bob negative.
		assertTrue(SGSearch.stringParameters(), param("Anna") > 0 && param("Carl") > 0 && param("Bob") < 0);
		// the gold world now outweighs the others
		SGSearch.newProblem();
		people();
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Anna)"));
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Carl)"));
		SGSearch.rollback(); // training leaves the transaction off: nothing was recorded to undo
		// Anna and Carl each match goldSmokes for +1: total 2.
		assertEquals(2, SGSearch.getCRFState().getObjectiveScore(), 0);
		double gold = SGSearch.getWeight();
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Bob)"));
		assertTrue(SGSearch.getWeight() < gold);
		SGSearch.nowFalse(ScanTerm.basicFromString("smokes(Anna)"));
		assertTrue(SGSearch.getWeight() < gold);
		// Carl's +1 plus Bob's -1 for not being gold gives 0.
		assertEquals(0, SGSearch.getCRFState().getObjectiveScore(), 0);

		// averaging replaces each value with its mean over the timesteps
		LearningState ls = SGSearch.getLearningState();
		// One timestep per proposal, 2000 in all.
		assertEquals(2000, ls.getTimestep());
		double anna = param("Anna");
		SGSearch.setParametersToAverage();
		// Averaging over the timesteps keeps Anna positive and does not exceed her final value.
		assertTrue(param("Anna") > 0 && param("Anna") <= anna + 1e-9);
		assertEquals(2000, ls.instance(LearningState.TIMESTEP_KEY).getWeight(), 0);
	}

	@Test(timeout = 60000)
	public void parametersRoundTripOnAFreshLoad() {
		SGSearch.rand = new Random(3);
		SGSearch.getCRFState().learningState = new LearningState();
		SGSearch.loadDescription(SMOKERS);
		people();
		// The name "3" checks that a string key is not read back as a number.
		SGSearch.evidence(new StringTerm("person"), new StringTerm("3")); // a name that looks like a number
		SGSearch.train(0, 500, 0.5, null);
		SGSearch.getLearningState().instance(new ATerm[] { new StringTerm("Smokes"), new StringTerm("3") }).value.value = 0.75;
		String saved = SGSearch.stringParameters();
		// The string "3" is saved quoted and encoded as %223%22, so loading keeps it a string.
		assertTrue(saved, saved.contains("T_{Smokes,%223%22} = 0.75") && saved.contains("INDEX> person/2"));

		SGSearch.getCRFState().learningState = new LearningState();
		SGSearch.loadDescription(SMOKERS);
		SGSearch.loadParamters(saved);
		// Loading and saving again reproduce the text exactly.
		assertEquals(saved, SGSearch.stringParameters());
		people();
		SGSearch.evidence(new StringTerm("person"), new StringTerm("3"));
		SGSearch.nowTrue(new ScanTerm(new StringTerm("smokes"), new StringTerm("3")));
		SGSearch.nowTrue(ScanTerm.basicFromString("smokes(Anna)"));
		// The world's weight is the sum of the Smokes parameters of its smokers: 0.75 plus Anna's.
		assertEquals(0.75 + param("Anna"), SGSearch.getWeight(), 1e-12);
		assertTrue(param("Anna") != 0);
	}

	@Test
	public void learnedWeightsFollowParametersAndFunctionValues() {
		SGSearch.getCRFState().learningState = new LearningState();
		SGSearch.loadDescription("DECLARE> \\size com.ibm.bluej.consistency.term.corefunc.FuncSize\n"
				+ "T_{Friends, x}(\\size({y :: friends(x, y)})) :: person(x)\n"
				+ "T_{Fixed}(\\size({y :: friends(x, y)})) :: person(x)\n"
				+ "B_{Beta}(\\size({y :: friends(x, y)})) :: person(x)\n"
				+ "T_{Person} :: person(x)\n");
		LearningState ls = SGSearch.getLearningState();
		ParamWeight anna = ls.instance(new ATerm[] { new StringTerm("Friends"), new StringTerm("Anna") });
		ParamWeight fixed = ls.instance(new ATerm[] { new StringTerm("Fixed") });
		ParamWeight beta = ls.instance(new ATerm[] { new StringTerm("Beta") });
		ParamWeight person = ls.instance(new ATerm[] { new StringTerm("Person") });
		anna.value.value = 1;
		fixed.value.value = 10;
		beta.value.value = 100;
		person.value.value = 0.5;
		SGSearch.evidence(ScanTerm.basicFromString("person(Anna)"));
		// With no friends the size is 0, so only Person's 0.5 counts.
		assertEquals(0.5, SGSearch.getWeight(), 1e-12);
		// each friend adds one to the size the three weights multiply
		assertEquals(111, SGSearch.nowTrue(ScanTerm.basicFromString("friends(Anna,Bob)")), 1e-9);
		assertEquals(111, SGSearch.nowTrue(ScanTerm.basicFromString("friends(Anna,Carl)")), 1e-9);
		// the weight reads the parameters as they are now
		beta.pushDelta(-100, ls);
		// Beta is now 0, so the weight is 2 * 1 + 2 * 10 + 0.5 = 22.5.
		assertEquals(22.5, SGSearch.getWeight(), 1e-9);
		// Size drops from 2 to 1, losing 1 + 10 = 11.
		assertEquals(-11, SGSearch.nowFalse(ScanTerm.basicFromString("friends(Anna,Bob)")), 1e-9);
		assertTrue(SGSearch.weightString(), SGSearch.weightString().contains("T_{Friends,Anna}"));
	}
}
