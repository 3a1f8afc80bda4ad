/*
 * Runs the inference jobs of the static SGSearch engine on small descriptions. These cover MAP
 * search with SingleMAP, EvaluateMAP and a FlexibleMAP subclass that groups worlds by a
 * caller-defined type, the ordering of saved worlds, marginal estimates against exact
 * probabilities, searching over a proposal function's value, and the adaptive accept rate of
 * metroHastingsMinAccept. Because the engine's state is static, a @Before turns transactions off,
 * and each test loads its own description and evidence.
 */
package com.ibm.bluej.consistency.inference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.bluej.commonutil.FunST;
import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.consistency.IndexEntry;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.SimpleTransaction;
import com.ibm.bluej.consistency.proposal.Proposal;
import com.ibm.bluej.consistency.proposal.ProposalSet;
import com.ibm.bluej.consistency.term.ScanTerm;
import com.ibm.bluej.consistency.validate.testcases.MinSpanTree;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The inference jobs: MAP search, marginals, proposal functions, the accept-rate target. */
public class InferenceTest {

	@Before
	public void reset() {
		SGSearch.setTransaction(false);
	}

	static ScanTerm t(String s) {
		return ScanTerm.basicFromString(s);
	}

	static void evidence(String... terms) {
		for (String s : terms)
			SGSearch.evidence(t(s));
	}

	/**
	 * Matches scan terms whose first part, the predicate name, equals any of the given names. It
	 * selects which terms the world savers and marginals track.
	 */
	static FunST<ScanTerm, Boolean> predicate(final String... names) {
		return new FunST<ScanTerm, Boolean>() {
			public Boolean f(ScanTerm st) {
				for (String n : names)
					if (st.parts[0].toString().equals(n))
						return true;
				return false;
			}
		};
	}

	@Test
	public void minSpanTreeFindsTheLightestTree() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MinSpanTree.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().trim().split("\n");
		Map<String, Integer> linkWeight = new HashMap<String, Integer>();
		// Each entry is two node letters followed by a weight. F links only to A, so the lightest
		// tree needs AF (10), one more A edge (10) and BC, DC, EC (1 each), giving 23.
		for (String l : "AB10 AC10 AD10 AE10 AF10 BC1 DC1 EC1".split(" "))
			linkWeight.put(l.substring(0, 2), Integer.parseInt(l.substring(2)));
		// union-find over the six nodes: five edges joining them all make a spanning tree
		Map<String, String> parent = new HashMap<String, String>();
		int sum = 0, edges = 0;
		for (int i = 1; i < lines.length; i++) {
			ScanTerm e = t(lines[i].trim());
			assertEquals("intree", e.parts[0].toString());
			String x = e.parts[1].toString(), y = e.parts[2].toString();
			sum += linkWeight.get(x + y);
			edges++;
			// Union-find: different roots mean the edge closes no cycle, and the two parts are
			// then joined.
			String rx = root(parent, x), ry = root(parent, y);
			assertTrue("cycle at " + e, !rx.equals(ry));
			parent.put(rx, ry);
		}
		assertEquals(5, edges);
		assertEquals(23, sum);
		// The first printed line is the tree's weight as a negative number.
		assertEquals(-23.0, Double.parseDouble(lines[0].trim()), 1e-9);
	}

	private static String root(Map<String, String> parent, String n) {
		while (parent.containsKey(n))
			n = parent.get(n);
		return n;
	}

	/**
	 * Switching a good term on gives +1, and a bad one -1. One proposal switches on a candidate
	 * that is off, and the other switches off a term that is on.
	 */
	static final String ON_OFF = "1 :: on(x) ^ good(x)\n-1 :: on(x) ^ bad(x)\n"
			+ "PROPOSE> on(x) RANDOM: cand(x) ^ !on(x)\nPROPOSE> !on(x) RANDOM: on(x)\n";

	/** counts the true on(..) terms; a world type of the caller */
	static class CountMAP extends FlexibleMAP {
		CountMAP() {
			super(SGSearch.getCRFState());
		}

		/**
		 * Counts the true on(..) terms, so worlds with the same number of such terms share a type.
		 */
		public Object getWorldType() {
			int n = 0;
			for (Iterator<IndexEntry> it = crfState.posGrnd.getGroundTerms(); it.hasNext();)
				if (it.next().term.parts[0].toString().equals("on"))
					n++;
			return n;
		}

		public MAPWorldSaver getWorldSaver() {
			return new SingleWorldSaver(predicate("on"));
		}
	}

	@Test
	public void mapInferenceKeepsTheBestWorld() {
		SGSearch.loadDescription(ON_OFF + "OBJECTIVE> 3 :: on(x) ^ good(x)\n");
		evidence("cand(A)", "cand(B)", "cand(C)", "good(A)", "good(B)", "bad(C)");
		// on(C) is bad, so the starting weight is -1.
		SGSearch.nowTrue(t("on(C)"));
		// with no proposals run, the start state is the best
		SingleMAP start = new SingleMAP(SGSearch.getCRFState());
		SGSearch.mapInference(start, 0, 0);
		assertEquals(-1.0, start.getBestWeight(), 1e-9);
		assertEquals("[on(C)]", start.getBest().toString());

		SingleMAP single = new SingleMAP(SGSearch.getCRFState());
		SGSearch.mapInference(single, 2000, 0.2, 500);
		// The best world has on(A) and on(B) only, giving 1 + 1. The OBJECTIVE> line is not part
		// of this weight.
		assertEquals(2.0, single.getBestWeight(), 1e-9);
		assertEquals(new HashSet<ScanTerm>(java.util.Arrays.asList(t("on(A)"), t("on(B)"))),
				new HashSet<ScanTerm>(single.getBest()));

		EvaluateMAP eval = new EvaluateMAP(SGSearch.getCRFState());
		SGSearch.mapInference(eval, 2000, 0.2);
		assertEquals(2.0, eval.getWorldWeight().getWeight(), 1e-9);
		// The objective gives 3 for each of on(A) and on(B), so the score is 6.
		assertEquals(6.0, eval.getObjectiveScore(), 1e-9);

		CountMAP flex = new CountMAP();
		SGSearch.mapInference(flex, 3000, 0.3);
		ArrayList<Pair<Object, Double>> ordered = flex.getOrderedMAPs();
		// The world type 2, with two on terms, ranks first, at weight 2.
		assertEquals(Pair.make((Object) 2, 2.0), ordered.get(0));
		assertEquals(2.0, flex.getWorldWeight().getWeight(), 1e-9);
		SavedWorld best = flex.worldTypes.get(2).getSaved().next();
		assertEquals(2, best.world.size());
	}

	@Test
	public void savedWorldsCompareByWeightBothWays() {
		SGSearch.loadDescription("0.5 :: on(A)\n");
		SavedWorld off = SavedWorld.instance(SGSearch.getCRFState().getWorldWeight(), null, null);
		SGSearch.nowTrue(t("on(A)"));
		SavedWorld on = SavedWorld.instance(SGSearch.getCRFState().getWorldWeight(), null, null);
		// compareTo orders by weight in both directions: the world with 0.5 is above the one with
		// 0.
		assertTrue(on.compareTo(off) > 0 && off.compareTo(on) < 0);
	}

	@Test(expected = IllegalStateException.class)
	public void inferenceNeedsDeclaredProposals() {
		SGSearch.loadDescription("1 :: on(x)\n");
		// There are no PROPOSE> lines, so marginal inference refuses to run.
		SGSearch.marginalInference(0, 10, new MultiMarginal(predicate("on")));
	}

	@Test
	public void marginalsComeNearTheExactOnes() {
		// on(B) is independent, with probability e / (1 + e). Starting from val(L0), the swap
		// proposal keeps exactly one val term true, so the weights 0, 1 and 2 give 1/z, e/z and
		// e^2/z, with z = 1 + e + e^2.
		SGSearch.loadDescription("1 :: on(B)\n1 :: val(L1)\n2 :: val(L2)\n"
				+ "PROPOSE> on(B) RANDOM: !on(B)\nPROPOSE> !on(B) RANDOM: on(B)\n"
				+ "PROPOSE> !val(v) ^ val(u) RANDOM: val(v) ^ choice(u) ^ u != v\n"
				+ "DEF> high(Y) :: val(L2)\n");
		evidence("choice(L0)", "choice(L1)", "choice(L2)");
		SGSearch.nowTrue(t("val(L0)"));
		// A fixed seed makes the 0.03 tolerance hold on every run.
		SGSearch.rand.setSeed(5);
		MultiMarginal m = new MultiMarginal(predicate("on", "val", "high"));
		SGSearch.marginalInference(1000, 60000, m);
		double e = Math.E, z = 1 + e + e * e;
		Map<String, Double> exact = new HashMap<String, Double>();
		exact.put("on(B)", e / (1 + e));
		exact.put("val(L0)", 1 / z);
		exact.put("val(L1)", e / z);
		exact.put("val(L2)", e * e / z);
		// a defined term follows what defines it
		exact.put("high(Y)", e * e / z);
		// Five terms are tracked: on(B), the three val terms and high(Y).
		assertEquals(5, m.getProbs().size());
		for (Pair<ScanTerm, Double> p : m.getProbs())
			assertEquals(p.first.toString(), exact.get(p.first.toString()), p.second, 0.03);
	}

	static final String PARAM = "DECLARE> \\param com.ibm.bluej.consistency.ProposalFunction\n"
			+ "(\\param(Alpha, 4) * -1) :: on(A)\n";

	@Test
	public void proposalFunctionValueIsSearched() {
		SGSearch.loadDescription(PARAM + "PROPOSE> proposalFunctionPropose(\\param(Alpha, 4), 1, 5, 100, 0) RANDOM: on(A)\n");
		evidence("on(A)");
		// The starting value 4 gives the weight -4.
		assertEquals(-4.0, SGSearch.getWeight(), 1e-9);
		// a rolled back proposal puts the old value back
		SGSearch.setTransaction(true);
		SGSearch.getCRFDescription().proposals.propose(SGSearch.rand);
		assertTrue(SGSearch.getWeight() > -4.0);
		SGSearch.rollback();
		assertEquals(-4.0, SGSearch.getWeight(), 1e-9);
		SGSearch.setTransaction(false);
		// integer values from 1 to 5: the best is 1
		SingleMAP map = new SingleMAP(SGSearch.getCRFState());
		SGSearch.mapInference(map, 3, 0);
		// The best value is 1, giving -1, and the engine is left in that best state.
		assertEquals(-1.0, map.getBestWeight(), 1e-9);
		assertEquals(-1.0, SGSearch.getWeight(), 1e-9);
	}

	@Test
	public void minAcceptKeepsTheAcceptRateNearItsTarget() {
		// Each on(x) costs -2, and only A is a candidate.
		SGSearch.loadDescription("-2 :: on(x)\nPROPOSE> on(x) RANDOM: cand(x) ^ !on(x)\n"
				+ "PROPOSE> !on(x) RANDOM: on(x)\n");
		evidence("cand(A)");
		ProposalSet proposals = SGSearch.getCRFDescription().proposals;
		// a fresh transaction: no accept rate carried over from other runs
		SGSearch.getCRFState().transaction = new SimpleTransaction();
		SGSearch.setTransaction(true);
		int accepted = 0;
		for (int i = 0; i < 100000; i++) {
			Proposal p = proposals.propose(SGSearch.rand);
			// When there is no proposal, the open transaction is rolled back so the next step
			// starts clean.
			if (p == null)
				SGSearch.rollback();
			else if (SGSearch.metroHastingsMinAccept(1, 0.3) && i >= 40000)
				accepted++;
		}
		SGSearch.setTransaction(false);
		// plain Metropolis-Hastings accepts about 12% here; the running rate adapts over ~40000
		double rate = accepted / 60000.0;
		// The target is 0.3, and the test allows 0.05 either side.
		assertTrue("accept rate " + rate, rate > 0.25 && rate < 0.35);
	}
}
