/*
 * Tests what each kind of declared proposal does when it runs. Each test loads a description text
 * plus evidence into the static SGSearch state, may mark extra terms true, then draws a proposal
 * or runs inference and checks which terms hold afterwards. Because SGSearch is shared static
 * state, transaction mode is reset before every test, and the weighted test turns it on only so
 * each draw can be rolled back.
 */
package com.ibm.bluej.consistency.proposal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.inference.SingleMAP;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.consistency.term.VarTerm;

import org.junit.Before;
import org.junit.Test;

/** What each kind of declared proposal does when it runs. */
public class ProposalTypesTest {

	@Before
	public void reset() {
		// SGSearch is static, so a transaction mode left on by one test would otherwise carry into
		// the next.
		SGSearch.setTransaction(false);
	}

	static ScanTerm t(String s) {
		return ScanTerm.basicFromString(s);
	}

	static void load(String description, String... evidence) {
		SGSearch.loadDescription(description);
		for (String e : evidence)
			SGSearch.evidence(t(e));
	}

	static Proposal propose() {
		// Draws one proposal from the loaded description's proposal set with the shared random
		// source; the tests below take a null result to mean the proposal had nothing to apply.
		return SGSearch.getCRFDescription().proposals.propose(SGSearch.rand);
	}

	@Test
	public void forallAppliesEveryGrounding() {
		load("PROPOSE> on(x) FORALL: cand(x) ^ !on(x)\n", "cand(A)", "cand(B)", "cand(C)");
		// With on(B) already true, the FORALL body cand(x) ^ !on(x) grounds only for A and C, so
		// the loop checks that those two were set and that B stayed true.
		SGSearch.nowTrue(t("on(B)"));
		assertNotNull(propose());
		for (String c : new String[] { "A", "B", "C" })
			assertTrue(SGSearch.isTrue(t("on(" + c + ")")));
		// nothing left to apply still counts as proposed
		assertNotNull(propose());
	}

	@Test
	public void weightedMaxPicksAmongOptionsByWeight() {
		load("5 :: pick(A)\nPROPOSE> pick(x) WEIGHTEDMAX: cand(x) ^ !pick(x)\n", "cand(A)", "cand(B)",
				"cand(C)");
		// With transactions on, each proposal's changes can be undone by rollback, so every one of
		// the 200 draws starts from the same state with no pick true.
		SGSearch.setTransaction(true);
		int pickedA = 0, picked = 0;
		for (int i = 0; i < 200; i++) {
			assertNotNull(propose());
			// Counts every true pick(_) term after the draw; the total of 200 over 200 draws shows
			// exactly one option was applied each time.
			picked += SGSearch.allMatch(new StringTerm("pick"), new VarTerm("_", 0)).size();
			if (SGSearch.isTrue(t("pick(A)")))
				pickedA++;
			SGSearch.rollback();
			// After rollback the pick is gone, so the state's weight is back to zero.
			assertEquals(0.0, SGSearch.getWeight(), 1e-9);
		}
		// one option a time; A (odds e^5 against 1, 1) wins about 93% of the time
		assertEquals(200, picked);
		assertTrue("picked A " + pickedA, pickedA > 160 && pickedA < 200);
		// no option: the proposal fails
		SGSearch.setTransaction(false);
		// Transactions are off again and the new description comes with no evidence, so no cand(x)
		// holds and WEIGHTEDMAX has no option to choose.
		load("PROPOSE> pick(x) WEIGHTEDMAX: cand(x) ^ !pick(x)\n");
		assertNull(propose());
	}

	@Test
	public void weightedMaxEvaluationLeavesAFalseTermFalse() {
		// pick carries weight -5 and the proposal makes !pick(x) true for some candidate, so
		// pick(B), false from the start, must still be false after every draw.
		load("-5 :: pick(x)\nPROPOSE> !pick(x) WEIGHTEDMAX: cand(x)\n", "cand(A)", "cand(B)");
		SGSearch.nowTrue(t("pick(A)"));
		for (int i = 0; i < 10; i++) {
			assertNotNull(propose());
			assertFalse(SGSearch.isTrue(t("pick(B)")));
		}
	}

	@Test
	public void failingSubProposalFailsItsParent() {
		load("1 :: on(x)\nPROPOSE> on(x) RANDOM: cand(x) ^ !on(x)\nSUBPROPOSE> mark(x) RANDOM: ok(x)\n",
				"cand(A)", "cand(B)", "ok(A)");
		// MAP inference drives the proposals; on(A) can be kept because ok(A) lets its sub
		// proposal make mark(A) true.
		SGSearch.mapInference(new SingleMAP(SGSearch.getCRFState()), 60, 1.0);
		// on(B) is proposed but its sub proposal finds no ok(B): the change is rolled back
		assertFalse(SGSearch.isTrue(t("on(B)")));
		assertTrue(SGSearch.isTrue(t("on(A)")));
		assertTrue(SGSearch.isTrue(t("mark(A)")));
	}
}
