/*
 * Drives the static SGSearch engine on small descriptions and checks each change of world weight
 * against values worked out by hand. nowTrue and nowFalse return the change they cause, and
 * getWeight returns the total. The tests cover defined terms, negation, set and bag functions,
 * proposal functions, transactions with commit, rollback and acceptance tests, new problems,
 * evidence, matching, indexes and grounding limits. SGSearch keeps its state in statics, so every
 * engine test begins by loading a description, and tearDown puts back the transaction flag and the
 * grounding limits that a test may change.
 */
package com.ibm.bluej.consistency.core;

import static org.junit.Assert.*;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.ProposalFunction;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.term.StringTerm;
import com.ibm.bluej.consistency.term.VarTerm;
import com.ibm.bluej.consistency.validate.SearchTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The world-state jobs of SGSearch on small descriptions, with weights worked out by hand.
 */
public class WorldStateTest {
	/**
	 * Declarations prepended to descriptions that use these backslash functions.
	 */
	static final String FUNS = "DECLARE> \\size com.ibm.bluej.consistency.term.corefunc.FuncSize\n"
			+ "DECLARE> \\sum com.ibm.bluej.consistency.term.corefunc.FuncSum\n"
			+ "DECLARE> \\setFromBag com.ibm.bluej.consistency.term.corefunc.FuncSetFromBag\n"
			+ "DECLARE> \\pf com.ibm.bluej.consistency.ProposalFunction\n";

	/** three people, friends and smokes */
	static final String SMOKERS = FUNS
			+ "-1 :: smokes(x)  // smoking costs\n"
			+ "2 :: friends(x, y) ^ smokes(x) ^ smokes(y)\n"
			+ "-3 :: person(x) ^ !smokes(x) ^ !friends(x, x)\n"
			+ "DEF> social(x) :: friends(x, y)\n"
			+ "0.5 :: social(x)\n"
			+ "\\size({y :: friends(x, y)}) :: person(x)\n"
			+ "1 :: friends(x, y) ^ (x != y)\n";

	static ScanTerm t(String s) {
		return ScanTerm.basicFromString(s);
	}

	/** the instance every \\pf(name, ..) of the description grounds to */
	static ProposalFunction sharedPf(String name) {
		ProposalFunction probe = new ProposalFunction();
		probe.parts = new ATerm[] {new StringTerm(name)};
		return (ProposalFunction) probe.ground(new Binds(null), Function.NO_LINK);
	}

	/**
	 * System.out is restored in finally even if the Runnable throws, so a failing test does not
	 * leave output captured.
	 */
	static String captureOut(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@After
	public void tearDown() {
		// Statics outlive each test: runawayGroundingThrows lowers these limits, and several tests
		// turn transactions on.
		SGSearch.setTransaction(false);
		SGSearch.getCRFState().groundingLimits.MAX_GROUND_OUT_COUNT = 10 * 1000 * 1000;
		SGSearch.setMaxGroundOutTime(60 * 1000);
	}

	@Test
	public void smokersWeightsByHand() {
		SGSearch.loadDescription(SMOKERS);
		// No terms are true and no formula has an empty condition, so the weight starts at 0.
		assertEquals(0, SGSearch.getWeight(), 0);
		// person: -3 (neither smokes nor self friend), friends count 0
		assertEquals(-3, SGSearch.nowTrue(t("person(A)")), 1e-9);
		assertEquals(-3, SGSearch.nowTrue(t("person(B)")), 1e-9);
		assertEquals(-3, SGSearch.nowTrue(t("person(C)")), 1e-9);
		// -1 for smoking, the -3 of person(A) goes
		assertEquals(2, SGSearch.nowTrue(t("smokes(A)")), 1e-9);
		assertEquals(2, SGSearch.nowTrue(t("smokes(B)")), 1e-9);
		// both smoke +2, social(A) +0.5, A has one friend +1, x != y +1
		assertEquals(4.5, SGSearch.nowTrue(t("friends(A,B)")), 1e-9);
		assertEquals(4.5, SGSearch.nowTrue(t("friends(B,A)")), 1e-9);
		// C does not smoke; social(A) already holds: friend count +1, x != y +1
		assertEquals(2, SGSearch.nowTrue(t("friends(A,C)")), 1e-9);
		// The sum of the changes so far: three persons at -3 each, smokes(A) and smokes(B) at +2
		// each, two friend pairs at +4.5 each, and friends(A,C) at +2, giving 6.
		assertEquals(-9 + 4 + 9 + 2, SGSearch.getWeight(), 1e-9);
		assertTrue(SGSearch.isTrue(t("social(A)")));
		assertFalse(SGSearch.isTrue(t("social(C)")));
		// the groundings resting on smokes(B): -1, and the pairs A,B and B,A (+2 each)
		assertEquals(3, SGSearch.getImmediateWeight(t("smokes(B)")), 1e-9);
		// C does not smoke, so no grounding rests on smokes(C).
		assertEquals(0, SGSearch.getImmediateWeight(t("smokes(C)")), 0);
		// +1 (no smoking), -3 (person(A) neither), -2 (pair A,B) and -2 (pair B,A)
		assertEquals(-6, SGSearch.nowFalse(t("smokes(A)")), 1e-9);
		// smokes(C) was never true, so making it false changes nothing.
		assertEquals(0, SGSearch.nowFalse(t("smokes(C)")), 0);
		String truth = captureOut(SGSearch::printTruth);
		// printTruth marks defined terms with DEF and lists only true terms; smokes(A) is false at
		// this point.
		assertTrue(truth, truth.contains("social(A) DEF\n") && truth.contains("person(C)\n") && !truth.contains("smokes(A)"));
		assertTrue(SGSearch.weightString().contains("Weight: " + SGSearch.getWeight()));
		// This is the exact reverse of the -6 above.
		assertEquals(6, SGSearch.nowTrue(t("smokes(A)")), 1e-9);
		// a self pair puts smokes(A) in both smokes conditions of one grounding: it counts once,
		// however the grounding comes about (+2, one more friend of A +1)
		assertEquals(3, SGSearch.nowTrue(t("friends(A,A)")), 1e-9);
		// With friends(A,A) true, the -3 person(A) grounding cannot come back. What is left is +1
		// for not smoking and -2 for each of the pairs (A,B), (B,A) and (A,A).
		assertEquals(1 - 2 - 2 - 2, SGSearch.nowFalse(t("smokes(A)")), 1e-9);
		assertEquals(5, SGSearch.nowTrue(t("smokes(A)")), 1e-9);
	}

	@Test
	public void definedTermKeepsSupportCounts() {
		SGSearch.loadDescription(SMOKERS);
		SGSearch.nowTrue(t("friends(A,B)"));
		SGSearch.nowTrue(t("friends(A,C)"));
		// social(A) is supported by two friends(A, ..) groundings.
		assertEquals("social(A): 2\n", captureOut(SGSearch::showDefineTable));
		// One support goes; social(A) stays true with a count of 1.
		SGSearch.nowFalse(t("friends(A,B)"));
		assertTrue(SGSearch.isTrue(t("social(A)")));
		assertEquals("social(A): 1\n", captureOut(SGSearch::showDefineTable));
		double w = SGSearch.getWeight();
		// the last support goes: social(A) and its 0.5 go with it
		assertEquals(-0.5 - 1, SGSearch.nowFalse(t("friends(A,C)")), 1e-9);
		assertFalse(SGSearch.isTrue(t("social(A)")));
		assertEquals("", captureOut(SGSearch::showDefineTable));
		assertEquals(w - 1.5, SGSearch.getWeight(), 1e-9);
		SGSearch.nowTrue(t("friends(A,B)"));
		// Making a defined term false directly throws an Error and leaves the term true.
		try {
			SGSearch.nowFalse(t("social(A)"));
			fail("a defined term cannot be made false");
		} catch (Error e) {
			assertTrue(SGSearch.isTrue(t("social(A)")));
		}
	}

	@Test
	public void negatedConditionsTurnOnAndOff() {
		// !dry(x) is written twice in one formula.
		SGSearch.loadDescription("-1 :: !rain\n4 :: wet(x) ^ !dry(x) ^ !dry(x)\nDEF> dry(x) :: sunny(x)\n");
		// the ground negated sentence holds at once
		assertEquals(-1, SGSearch.getWeight(), 0);
		// rain turns off the -1 grounding.
		assertEquals(1, SGSearch.nowTrue(t("rain")), 0);
		assertEquals(-1, SGSearch.nowFalse(t("rain")), 0);
		// With dry(A) false, both negated conditions hold, and the grounding counts once: +4.
		assertEquals(4, SGSearch.nowTrue(t("wet(A)")), 0);
		// dry(A) comes through a definition and turns the grounding off, and back on when it goes
		assertEquals(-4, SGSearch.nowTrue(t("sunny(A)")), 0);
		assertEquals(4, SGSearch.nowFalse(t("sunny(A)")), 0);
		assertEquals(-4, SGSearch.nowFalse(t("wet(A)")), 0);
		// Back to where the test started.
		assertEquals(-1, SGSearch.getWeight(), 1e-9);
	}

	@Test
	public void setsAndBagsThroughFuncSum() {
		SGSearch.loadDescription(FUNS
				+ "\\sum([n :: owes(x, y, n)]) :: person(x)\n"
				+ "\\size(\\setFromBag([y :: likes(x, y, z)])) :: person(x)\n"
				+ "\\sum([(n * \\pf(Interest, 2)) :: lends(x, y, n)]) :: person(x)\n");
		// person(A) must hold for the person(x) groundings and their sums to exist.
		SGSearch.nowTrue(t("person(A)"));
		// a bag keeps equal members apart
		assertEquals(5, SGSearch.nowTrue(t("owes(A,B,5)")), 1e-9);
		// A second 5 is added as its own member, so the sum is now 10.
		assertEquals(5, SGSearch.nowTrue(t("owes(A,C,5)")), 1e-9);
		// B is not a person, so no grounding sums its debts.
		assertEquals(0, SGSearch.nowTrue(t("owes(B,C,7)")), 1e-9);
		assertEquals(-5, SGSearch.nowFalse(t("owes(A,B,5)")), 1e-9);
		// set from bag: t1 counts once however often it is liked
		assertEquals(1, SGSearch.nowTrue(t("likes(A,t1,x)")), 1e-9);
		// t1 is already in the set, so a second like of it changes nothing.
		assertEquals(0, SGSearch.nowTrue(t("likes(A,t1,y)")), 1e-9);
		assertEquals(1, SGSearch.nowTrue(t("likes(A,t2,x)")), 1e-9);
		// Another like of t1 remains, so t1 stays in the set.
		assertEquals(0, SGSearch.nowFalse(t("likes(A,t1,x)")), 1e-9);
		assertEquals(-1, SGSearch.nowFalse(t("likes(A,t1,y)")), 1e-9);
		// members that are functions: a change of the rate reaches the sum as changes of members
		assertEquals(6, SGSearch.nowTrue(t("lends(A,B,3)")), 1e-9);
		assertEquals(2, SGSearch.nowTrue(t("lends(A,C,1)")), 1e-9);
		ProposalFunction pf = sharedPf("Interest");
		double w = SGSearch.getWeight();
		// Raising the rate from 2 to 3 takes the sum from (3 + 1) * 2 = 8 to (3 + 1) * 3 = 12, a
		// change of +4.
		SGSearch.getCRFState().newValue(pf, 3);
		assertEquals(w + 4, SGSearch.getWeight(), 1e-9);
		assertEquals(-3 * 3, SGSearch.nowFalse(t("lends(A,B,3)")), 1e-9);
	}

	@Test
	public void droppedGroundingsLetTheirSetsGo() {
		SGSearch.loadDescription(SMOKERS);
		CRFState st = SGSearch.getCRFState();
		// Each pass creates and drops the person(A) groundings, along with the set inside the
		// \size grounding.
		for (int i = 0; i < 10; i++) {
			SGSearch.nowTrue(t("person(A)"));
			SGSearch.nowFalse(t("person(A)"));
		}
		// the sets of the dropped groundings have left the engine at once
		int n = 0;
		// After ten passes the engine's formula count equals the description's formula count.
		for (java.util.Iterator<?> it = st.formFinder.getFormulas(); it.hasNext(); it.next())
			n++;
		assertEquals(st.desc.formulas.size(), n);
		SGSearch.nowTrue(t("person(A)"));
		// After all that churn the weights are still right: social(A) +0.5, one friend +1, x != y
		// +1.
		assertEquals(1 + 0.5 + 1, SGSearch.nowTrue(t("friends(A,B)")), 1e-9);
		assertEquals(1 + 1, SGSearch.nowTrue(t("friends(A,C)")), 1e-9);
	}

	@Test
	public void rollbackCommitAndAcceptance() {
		SGSearch.loadDescription(SMOKERS);
		SGSearch.nowTrue(t("person(A)"));
		SGSearch.nowTrue(t("friends(A,B)"));
		SGSearch.setTransaction(true);
		// The commit marks the state at this weight, and rollback returns here.
		SGSearch.commit();
		double w = SGSearch.getWeight();
		SGSearch.nowTrue(t("smokes(A)"));
		SGSearch.nowFalse(t("friends(A,B)"));
		SGSearch.nowTrue(t("smokes(B)"));
		SGSearch.nowFalse(t("person(A)"));
		// The four changes since the commit are undone, including the defined social(A) that the
		// change to friends(A,B) had affected.
		SGSearch.rollback();
		assertEquals(w, SGSearch.getWeight(), 1e-9);
		assertTrue(SGSearch.isTrue(t("friends(A,B)")) && SGSearch.isTrue(t("social(A)")) && SGSearch.isTrue(t("person(A)")));
		assertFalse(SGSearch.isTrue(t("smokes(A)")) || SGSearch.isTrue(t("smokes(B)")));

		SGSearch.nowTrue(t("smokes(A)"));
		SGSearch.commit();
		// After a commit there is nothing left to undo, so smokes(A) stays true.
		SGSearch.rollback();
		assertTrue(SGSearch.isTrue(t("smokes(A)")));
		// a gain is kept by epsilonSoft(0), a loss is rolled back
		assertTrue(SGSearch.nowTrue(t("smokes(B)")) > 0);
		assertTrue(SGSearch.epsilonSoft(0));
		assertTrue(SGSearch.isTrue(t("smokes(B)")));
		assertTrue(SGSearch.nowFalse(t("smokes(B)")) < 0);
		// epsilonSoft(0) rejects the loss and rolls it back, so smokes(B) is true again.
		assertFalse(SGSearch.epsilonSoft(0));
		assertTrue(SGSearch.isTrue(t("smokes(B)")));
		// metroHastings keeps a gain and keeps a loss of 4 with probability e^-4 each time
		SGSearch.nowFalse(t("smokes(B)"));
		SGSearch.nowTrue(t("smokes(B)"));
		assertTrue(SGSearch.metroHastings());
		int kept = 0;
		for (int i = 0; i < 200; i++) {
			double before = SGSearch.getWeight();
			// +1, person(A) -3, the pair A,B -2
			assertEquals(-4, SGSearch.nowFalse(t("smokes(A)")), 1e-9);
			// On acceptance the test switches smokes(A) back on and commits. On rejection the
			// engine has rolled back. Either way the weight returns to its value before the step.
			if (SGSearch.metroHastings()) {
				kept++;
				SGSearch.nowTrue(t("smokes(A)"));
				SGSearch.commit();
			}
			assertEquals(before, SGSearch.getWeight(), 1e-9);
		}
		// The expected count is 200 * e^-4, about 3.7, so a bound of 20 leaves ample room for
		// chance.
		assertTrue("kept " + kept, kept < 20);
	}

	@Test
	public void proposalFunctionConditionFollowsValueAndRollsBack() {
		String rate = FUNS + "2 :: smokes(x) ^ (\\pf(Rate, 1) <= 3)\n";
		SGSearch.loadDescription(rate);
		CRFState st = SGSearch.getCRFState();
		ProposalFunction pf = sharedPf("Rate");
		// The value 1 is at most 3, so the grounding holds: +2.
		assertEquals(2, SGSearch.nowTrue(t("smokes(A)")), 0);
		// At 5 the comparison fails and the grounding turns off.
		st.newValue(pf, 5);
		assertEquals(0, SGSearch.getWeight(), 0);
		SGSearch.setTransaction(true);
		// Inside the transaction, the value 2 turns the grounding back on.
		st.newValue(pf, 2);
		assertEquals(2, SGSearch.getWeight(), 0);
		// Rollback restores the value 5 as well as the weight.
		SGSearch.rollback();
		assertEquals(5, ATerm.getDouble(pf), 0);
		assertEquals(0, SGSearch.getWeight(), 0);
		SGSearch.setTransaction(false);
		// a new problem forgets the old groundings: they no longer follow the function
		SGSearch.newProblem();
		assertEquals(0, SGSearch.getWeight(), 0);
		// smokes(A) is no longer true after newProblem, so no grounding follows the new value.
		st.newValue(pf, 1);
		assertEquals(0, SGSearch.getWeight(), 0);
		assertFalse(SGSearch.isTrue(t("smokes(A)")));
		assertEquals(2, SGSearch.nowTrue(t("smokes(A)")), 0);
		// a description loaded again starts from the initial value
		st.newValue(pf, 7);
		SGSearch.loadDescription(rate);
		// The new load starts from the written value 1, not the 7 set just before, so the
		// comparison holds again.
		assertEquals(2, SGSearch.nowTrue(t("smokes(A)")), 0);
	}

	@Test
	public void newProblemForgetsTheOldGroundingsAndChanges() {
		// The first formula has no condition, so it always adds -Rate.
		SGSearch.loadDescription(FUNS + "(\\pf(Rate, 4) * -1)\n1 :: on(x)\n");
		CRFState st = SGSearch.getCRFState();
		for (int i = 0; i < 3; i++) {
			SGSearch.newProblem();
			st.newValue(sharedPf("Rate"), 3 + i);
			// After each newProblem only the new value counts: -(3 + i).
			assertEquals(-3 - i, SGSearch.getWeight(), 1e-9);
		}
		SGSearch.nowTrue(t("on(A)"));
		SGSearch.setTransaction(true);
		SGSearch.nowFalse(t("on(A)"));
		SGSearch.newProblem();
		SGSearch.nowTrue(t("on(B)"));
		SGSearch.rollback();
		// Rolling back across a newProblem leaves neither on(A) nor on(B) true.
		assertFalse(SGSearch.isTrue(t("on(A)")) || SGSearch.isTrue(t("on(B)")));
	}

	@Test
	public void strictComparison() {
		// The unbracketed x > y is parsed as a comparison condition.
		SGSearch.loadDescription("1 :: n(x) ^ m(y) ^ x > y\n");
		SGSearch.nowTrue(t("n(3)"));
		assertEquals(1, SGSearch.nowTrue(t("m(2)")), 0);
		// Since 3 > 3 is false, no grounding is added.
		assertEquals(0, SGSearch.nowTrue(t("m(3)")), 0);
	}

	@Test
	public void makeConstFollowsTheValue() {
		SGSearch.loadDescription(FUNS + "MAKECONST> numFriends(x, \\size({y :: friends(x, y)})) :: person(x)\n"
				+ "1 :: numFriends(x, n) ^ (n >= 2)\n");
		SGSearch.nowTrue(t("person(A)"));
		// With no friends, the made-constant term carries the value 0.
		assertTrue(SGSearch.isTrue(t("numFriends(A,0)")));
		SGSearch.nowTrue(t("friends(A,B)"));
		// The second friend brings the count to 2, which meets n >= 2: +1.
		assertEquals(1, SGSearch.nowTrue(t("friends(A,C)")), 0);
		assertTrue(SGSearch.isTrue(t("numFriends(A,2)")));
		// Only one numFriends term exists: the term for the old value is replaced, not kept.
		assertEquals(1, SGSearch.allMatch(new StringTerm("numFriends"), new VarTerm("_", 0), new VarTerm("_", 1)).size());
	}

	static final String CORE = "DECLARE> \\%s com.ibm.bluej.consistency.term.corefunc.%s\n";

	@Test
	public void sparseVectorDropsARemovedPair() {
		SGSearch.loadDescription(String.format(CORE, "vec", "FuncToSparseVector") + String.format(CORE, "dot", "FuncDotProduct")
				+ "\\dot(\\vec({(k w) :: wt(x, k, w)}), \\vec({(k w) :: wt(x, k, w)})) :: person(x)\n");
		SGSearch.nowTrue(t("person(P)"));
		SGSearch.nowTrue(t("wt(P,A,2)"));
		SGSearch.nowTrue(t("wt(P,B,3)"));
		assertEquals(-9, SGSearch.nowFalse(t("wt(P,B,3)")), 0);
	}

	@Test
	public void intersectionSizeAfterRemovingAnElementOfOnePart() {
		SGSearch.loadDescription(FUNS + String.format(CORE, "inter", "FuncIntersection")
				+ "\\size(\\inter({y :: a(x, y)}, {y :: b(x, y)})) :: person(x)\n");
		SGSearch.nowTrue(t("person(P)"));
		SGSearch.nowTrue(t("a(P,1)"));
		SGSearch.nowTrue(t("b(P,1)"));
		SGSearch.nowTrue(t("a(P,2)"));
		SGSearch.nowFalse(t("a(P,2)"));
		SGSearch.nowTrue(t("a(P,3)"));
		// The intersection is {1} before this step and {1, 3} after it: its size goes up by 1.
		assertEquals(1, SGSearch.nowTrue(t("b(P,3)")), 0);
	}

	@Test
	public void successWaitsForAFunctionSideToBeBound() {
		SGSearch.loadDescription(String.format(CORE, "exSucc", "ExSucc") + String.format(CORE, "id", "FuncIdentity")
				+ "1 :: a(x) ^ \\exSucc(x, \\id(y)) ^ b(y)\n");
		SGSearch.nowTrue(t("b(4)"));
		// The grounding x = 3, y = 4 is found, although \exSucc is written before b(y), the
		// condition whose match binds y.
		assertEquals(1, SGSearch.nowTrue(t("a(3)")), 0);
	}

	@Test
	public void evidenceAlreadyTrueAndMatching() {
		SGSearch.loadDescription(SMOKERS);
		SGSearch.setTransaction(true);
		SGSearch.evidence(t("person(A)"));
		// The varargs form of evidence with separate parts.
		SGSearch.evidence(new StringTerm("friends"), new StringTerm("A"), new StringTerm("A"));
		SGSearch.nowTrue(t("friends(A,B)"));
		SGSearch.nowTrue(t("friends(B,C)"));
		SGSearch.rollback();
		// evidence is not part of the transaction
		assertTrue(SGSearch.isTrue(t("person(A)")) && SGSearch.isTrue(t("friends(A,A)")));
		assertFalse(SGSearch.isTrue(t("friends(A,B)")));
		try {
			// A term that is already true cannot be made true again.
			SGSearch.nowTrue(t("person(A)"));
			fail();
		} catch (SGSearch.AlreadyTrueException e) {
		}
		try {
			SGSearch.nowFalse(t("person(A)"));
			fail("evidence stays");
		} catch (Error e) {
		}
		SGSearch.nowTrue(t("friends(A,B)"));
		SGSearch.nowTrue(t("friends(B,B)"));
		VarTerm x = new VarTerm("x", 0);
		List<String> self = new ArrayList<String>();
		// Using the same variable in both places matches only friends terms whose two arguments
		// are equal.
		for (ScanTerm m : SGSearch.allMatch(new StringTerm("friends"), x, x))
			self.add(m.toString());
		Collections.sort(self);
		assertEquals("[friends(A, A), friends(B, B)]", self.toString());
		// friends(A, _) finds (A,A) and (A,B), and friends(C, x) finds nothing, so 2 + 0 + 1 = 3.
		assertEquals(3, SGSearch.allMatch(new StringTerm("friends"), new StringTerm("A"), new VarTerm("_", 1)).size()
				+ SGSearch.allMatch(new StringTerm("friends"), new StringTerm("C"), x).size() + 1);
		for (int i = 0; i < 20; i++) {
			// friends(_, B) matches only the true terms friends(A,B) and friends(B,B).
			ScanTerm r = SGSearch.randomMatch(new StringTerm("friends"), new VarTerm("_", 0), new StringTerm("B"));
			assertTrue(r.equals(t("friends(A,B)")) || r.equals(t("friends(B,B)")));
		}
		// No true friends term starts with C.
		assertNull(SGSearch.randomMatch(new StringTerm("friends"), new StringTerm("C"), x));
		// an index on the second argument only finds the same terms
		SGSearch.loadParamters("INDEX> friends/3 2\n");
		assertTrue(SGSearch.stringParameters().contains("INDEX> friends/3 2\n"));
		assertEquals(2, SGSearch.allMatch(new StringTerm("friends"), new VarTerm("_", 0), new StringTerm("B")).size());
		assertEquals(self.size(), SGSearch.allMatch(new StringTerm("friends"), x, x).size());
		// newProblem clears evidence as well, so person(A) is false and adding it again costs -3.
		SGSearch.loadParamters("INDEX> friends/3 1 2\n");
		SGSearch.newProblem();
		assertFalse(SGSearch.isTrue(t("person(A)")));
		assertEquals(-3, SGSearch.nowTrue(t("person(A)")), 0);
	}

	@Test
	public void runawayGroundingThrows() {
		// The five conditions share one predicate, so the work of grounding grows quickly with
		// each new p term.
		SGSearch.loadDescription("1 :: p(a) ^ p(b) ^ p(c) ^ p(d) ^ p(e)\n");
		SGSearch.nowTrue(t("p(0)"));
		SGSearch.nowTrue(t("p(1)"));
		// 5 * (1 + 3 + 9 + 27 + 81) groundOut calls pass, the next term needs about 1700
		SGSearch.getCRFState().groundingLimits.MAX_GROUND_OUT_COUNT = 1000;
		SGSearch.nowTrue(t("p(2)"));
		try {
			SGSearch.nowTrue(t("p(3)"));
			fail();
		} catch (SGSearch.ExcessiveGroundOut e) {
			assertTrue(e.getMessage().contains("1000"));
		}
		SGSearch.newProblem();
		// The count limit is lifted, so only the time limit below can stop grounding.
		SGSearch.getCRFState().groundingLimits.MAX_GROUND_OUT_COUNT = Long.MAX_VALUE;
		for (int i = 0; i < 4; i++)
			SGSearch.nowTrue(t("p(" + i + ")"));
		// the clock is read every 256 calls
		SGSearch.setMaxGroundOutTime(-1);
		try {
			SGSearch.nowTrue(t("p(4)"));
			fail();
		} catch (SGSearch.ExcessiveGroundOut e) {
			assertTrue(e.getMessage().contains("-1 ms"));
		}
	}

	@Test
	public void searchTestGivesOneAnswer() {
		// the sets of smokers' groundings go for good
		SGSearch.loadDescription(SMOKERS + "\\size({y :: friends(y, x)}) :: person(x) ^ !smokes(x)\n");
		ArrayList<ATerm> terms = new ArrayList<ATerm>();
		for (String s : new String[] {"person(A)", "person(B)", "smokes(A)", "smokes(B)", "friends(A,B)", "friends(B,A)", "friends(A,A)"})
			terms.add(t(s));
		// The output must report one agreed answer and list the defined social(A).
		String out = captureOut(() -> new SearchTest("smokers", terms).test(30));
		assertTrue(out, out.startsWith("All test results give same answer."));
		assertTrue(out, out.contains("social(A)"));
	}

	@Test
	public void termsReadAndMatch() {
		ScanTerm l = t("link(A, B,10)");
		// Parsing normalises the spacing to ", " between arguments.
		assertEquals("link(A, B, 10)", l.toString());
		assertEquals(l, t(l.toString()));
		// 10 and 10.0 are the same number and hash the same.
		assertEquals(l.hashCode(), t("link(A,B,10.0)").hashCode());
		// a computed -0 (0 * -0.1) finds the term written with 0
		assertEquals(t("c(0)").hashCode(), new ScanTerm(new StringTerm("c"), new NumberTerm(-0.0)).hashCode());
		// The quoted "10" is a string, so it is not equal to the number 10.
		assertFalse(l.equals(t("link(A,B,\"10\")")));
		VarTerm x = new VarTerm("x", 0), y = new VarTerm("y", 1);
		ScanTerm pat = new ScanTerm(new StringTerm("link"), x, x, y);
		// Eight binding slots, indexed by the variable numbers 0 and 1 used here.
		Binds b = new Binds(new ATerm[8]);
		// link(A, B, 10) cannot bind x to both A and B.
		assertFalse(pat.matches(l, b));
		assertTrue(pat.matches(t("link(A,A,3)"), b));
		// matching leaves no binding behind; bind does
		assertNull(b.get(x));
		pat.bind(t("link(A,A,3)"), b);
		assertEquals("link(A, A, 3)", pat.ground(b, Function.NO_LINK).toString());
	}
}
