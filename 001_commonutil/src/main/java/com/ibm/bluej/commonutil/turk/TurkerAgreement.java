/*
 * Measures how consistently several workers answer the same hits, per category of hit. The
 * constructor only stores the hit-to-category and hit-to-worker-to-answer maps. The first call to
 * any getter runs computeCatToPs, which caches per-category answer proportions, mean per-hit
 * agreement, majority-answer counts and answer counts that the other getters share. getFleissKappa
 * turns these into kappa values, and computeDistPerTurker scores each worker by how rare their
 * answers are in the ALLHITS proportions. printTurkerResults calls all of these and prints
 * majority share, raw proportion, kappa and the lowest-ranked workers.
 */
package com.ibm.bluej.commonutil.turk;

import com.ibm.bluej.commonutil.Lang;
import com.ibm.bluej.commonutil.MutableDouble;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;
import com.ibm.bluej.commonutil.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of methods to measure how well a group of Turkers agree on their
 * answers. Find worst Turker. Compute Fleiss kappa. Compute proportion of
 * "majority" opinion to total opinions.
 */
public class TurkerAgreement {
	/**
	 * Category key whose statistics cover every hit; the worker scores and the first printed line
	 * of each section read it.
	 */
	static public final String ALLHITS = "ALLHITS";
	/**
	 * Maps each hit to all categories it counts toward; every hit in hitToTurkerToAnswer needs an
	 * entry here.
	 */
	Map<String, String[]> hitToCategory;
	Map<String, HashMap<String, String>> hitToTurkerToAnswer;

	public static void printTurkerResults(Map<String, String[]> hitToCategory,
			Map<String, HashMap<String, String>> hitToTurkerToAnswer) {
		TurkerAgreement agreement = new TurkerAgreement(hitToCategory,
				hitToTurkerToAnswer);

		{
			ArrayList<String> toPrint = new ArrayList<String>();
			System.out.println("MAJORITY OPINION");
			Map<String, HashMap<String, MutableDouble>> majorCount = agreement
					.getMajorityCount();
			if (majorCount.containsKey("ALLHITS")) {
				HashMap<String, MutableDouble> mall = majorCount.get("ALLHITS");
				// Share of counted hits whose majority answer was "correct"; the sum of majority
				// counts equals the hits counted in that category.
				System.out.println("ALLHITS "
						+ Lang.NVL(mall.get("correct"), MutableDouble.ZERO).value
						/ MutableDoubleHashMap.sum(mall));
			}
			toPrint.clear();
			for (Map.Entry<String, HashMap<String, MutableDouble>> e : majorCount
					.entrySet()) {
				if (e.getKey().equals("ALLHITS")) {
					continue;
				}
				toPrint
						.add(e.getKey()
								+ " "
								+ Lang
										.NVL(e.getValue().get("correct"),
												MutableDouble.ZERO).value
								/ MutableDoubleHashMap.sum(e.getValue()));
			}
			// Sorted as whole strings, so lines come out in category-name order.
			Collections.sort(toPrint);
			for (String p : toPrint) {
				System.out.println(p);
			}
		}

		{
			System.out.println("RAW PROPORTION");
			Map<String, HashMap<String, MutableDouble>> answerProp = agreement
					.getAnswerProportions();
			if (answerProp.containsKey("ALLHITS")) {
				// A share of all answers given, not of hits.
				System.out.println("ALLHITS "
						+ answerProp.get("ALLHITS").get("correct"));
			}
			ArrayList<String> toPrint = new ArrayList<String>();
			toPrint.clear();
			for (Map.Entry<String, HashMap<String, MutableDouble>> e : answerProp
					.entrySet()) {
				if (e.getKey().equals("ALLHITS")) {
					continue;
				}
				toPrint
						.add(e.getKey() + " "
								+ Lang.NVL(e.getValue().get("correct"),
										MutableDouble.ZERO));
			}
			Collections.sort(toPrint);
			for (String p : toPrint) {
				System.out.println(p);
			}
		}

		{
			System.out.println("FLEISS KAPPA");
			Map<String, MutableDouble> fleiss = agreement.getFleissKappa();
			ArrayList<String> toPrint = new ArrayList<String>();
			toPrint.clear();
			if (fleiss.containsKey("ALLHITS")) {
				System.out.println("ALLHITS " + fleiss.get("ALLHITS"));
			}
			for (Map.Entry<String, MutableDouble> e : fleiss.entrySet()) {
				if (e.getKey().equals("ALLHITS")) {
					continue;
				}
				toPrint.add(e.getKey() + " " + e.getValue());
			}
			Collections.sort(toPrint);
			for (String p : toPrint) {
				System.out.println(p);
			}
		}

		{
			System.out.println("WORST TURKERS");
			List<Pair<String, MutableDouble>> bestToWorst = agreement
					.getBestToWorstTurkers();
			// Reversed and cut off after 31 entries, since the counter is checked after each
			// print.
			Collections.reverse(bestToWorst);
			int turkerCount = 0;
			for (Pair<String, MutableDouble> p : bestToWorst) {
				System.out.println(p);
				if (++turkerCount > 30) {
					break;
				}
			}
		}
	}


	public TurkerAgreement(Map<String, String[]> hitToCategory,
			Map<String, HashMap<String, String>> hitToTurkerToAnswer) {
				this.hitToCategory = hitToCategory;
				this.hitToTurkerToAnswer = hitToTurkerToAnswer;
			}

	/*
	 * P_bar = 1/n * sum(P_i) Pe_bar = sum(p_j^2) kappa = (Pbar - Pe_bar)
	 * /(1-Pe_bar)
	 *
	 * For each category, collects each answer p_j and Pbar.
	 */
	HashMap<String, HashMap<String, MutableDouble>> catTo_pj = null;
	/**
	 * Sums each counted hit's P_i, then holds their mean once computeCatToPs finishes.
	 */
	HashMap<String, MutableDouble> catTo_Pbar = null;
	/** How many answers for this category */
	HashMap<String, MutableDouble> catTo_answerCount = null;
	/** For each category, how often each answer was the majority answer of a hit */
	Map<String, HashMap<String, MutableDouble>> catToMajAnswerCount = null;

	/**
	 * Gathers statistics for each answer from all turkers within categories.
	 * Computes catTo_pj, catTo_Pbar, catTo_answerCount and catToMajAnswerCount.
	 */
	private void computeCatToPs() {
		// Results are cached after the first run, so later changes to the input maps are not seen.
		if (catTo_pj != null && catTo_Pbar != null) {
			return;
		}
		catTo_pj = new HashMap<String, HashMap<String, MutableDouble>>();
		catTo_Pbar = new HashMap<String, MutableDouble>();
		catTo_answerCount = new HashMap<String, MutableDouble>();
		catToMajAnswerCount = new HashMap<String, HashMap<String, MutableDouble>>();

		for (Map.Entry<String, HashMap<String, String>> e : hitToTurkerToAnswer
				.entrySet()) {
			String hit = e.getKey();
			String cats[] = hitToCategory.get(hit);
			/** For this hit, how many answers (nij) */
			Map<String, MutableDouble> nij = new HashMap<String, MutableDouble>();

			for (Map.Entry<String, String> e2 : e.getValue().entrySet()) {
				String answer = e2.getValue();
				MutableDoubleHashMap.increase(nij, answer, 1);
			}
			double ni = MutableDoubleHashMap.sum(nij);
			// A hit with fewer than two answers would make ni * (ni - 1) zero in P_i, so it is
			// left out of every statistic here.
			if (ni <= 1.0) {
				continue;
			}
			double sum_nij = 0; // Per-hit agreement P_i of Fleiss' kappa
			double highestNij = 0;
			String highestAnswer = null;
			for (Map.Entry<String, MutableDouble> nije : nij.entrySet()) {
				double nijv = nije.getValue().value;
				// Strict comparison keeps the first answer reached in HashMap order when counts
				// tie.
				if (nijv > highestNij) {
					highestNij = nijv;
					highestAnswer = nije.getKey();
				}
				sum_nij += nijv * (nijv - 1.0);
			}
			// For answers A, A, B: ni = 3, sum_nij = 2*1 + 1*0 = 2, so Pi = 2 / 6 = 1/3.
			double Pi = 1 / (ni * (ni - 1.0)) * sum_nij;
			// Each hit adds its majority answer, answer counts, P_i and one hit to every category
			// it belongs to.
			for (String cat : cats) {
				MutableDoubleHashMap.increase(catToMajAnswerCount, cat, highestAnswer, 1);
				for (Map.Entry<String, MutableDouble> nije : nij.entrySet()) {
					MutableDoubleHashMap.increase(catTo_pj, cat, nije.getKey(),
							nije.getValue().value);
				}
				MutableDoubleHashMap.increase(catTo_Pbar, cat, Pi);
				MutableDoubleHashMap.increase(catTo_answerCount, cat, 1);
			}
		}
		for (Map.Entry<String, MutableDouble> e : catTo_Pbar.entrySet()) {
			e.getValue().value /= catTo_answerCount.get(e.getKey()).value;
		}
		for (Map.Entry<String, HashMap<String, MutableDouble>> pje : catTo_pj.entrySet()) {
			String cat = pje.getKey();
			Map<String, MutableDouble> pj = pje.getValue();
			double L1Norm = MutableDoubleHashMap.getOneNorm(pj);
			// The hit count has served P_bar; from here catTo_answerCount holds the answer count.
			catTo_answerCount.get(cat).value = L1Norm;
			// Counts become proportions p_j summing to 1, e.g. 6 A and 2 B become 0.75 and 0.25.
			MutableDoubleHashMap.scale(pj, 1.0 / L1Norm);
		}
	}

	/**
	 * Returns best estimate of Fleiss kappa for each category. Note: The value
	 * may be negative, if there is "below chance" agreement. If the raters are
	 * in complete agreement then kappa = 1.
	 */
	public Map<String, MutableDouble> getFleissKappa() {
		HashMap<String, MutableDouble> kappas = new HashMap<String, MutableDouble>();
		computeCatToPs();
		for (Map.Entry<String, MutableDouble> Pbar : catTo_Pbar.entrySet()) {
			String cat = Pbar.getKey();
			double PeBar = MutableDoubleHashMap.getTwoNorm(catTo_pj.get(cat)); // agreement expected by chance
			// E.g. Pbar 0.6 and PeBar 0.5 give kappa (0.6 - 0.5) / 0.5 = 0.2; a category where
			// every answer is the same has both at 1 and gives 0/0, NaN.
			double kappa = (Pbar.getValue().value - PeBar) / (1.0 - PeBar);
			MutableDoubleHashMap.increase(kappas, cat, kappa);
		}
		return kappas;
	}

	/**
	 * Returns the cached map itself, so changes by the caller alter later kappa and worker scores.
	 */
	public Map<String, HashMap<String, MutableDouble>> getAnswerProportions() {
		computeCatToPs();
		return catTo_pj;
	}
	
	/** Count of majority answers in each category */
	public Map<String, HashMap<String, MutableDouble>> getMajorityCount() {
		computeCatToPs();
		return catToMajAnswerCount;
	}

	public Map<String, MutableDouble> getAnswersPerCategory() {
		computeCatToPs();
		return catTo_answerCount;
	}

	Map<String, MutableDouble> turkerToDist = null;

	private void computeDistPerTurker() {
		if (turkerToDist != null) {
			return;
		}
		turkerToDist = new HashMap<String, MutableDouble>();

		computeCatToPs();

		Map<String, MutableDouble> turkerToAnswerCount = new HashMap<String, MutableDouble>();
		for (Map.Entry<String, HashMap<String, String>> e : hitToTurkerToAnswer
				.entrySet()) {
			for (Map.Entry<String, String> e2 : e.getValue().entrySet()) {
				String turkerId = e2.getKey();
				String answer = e2.getValue();
				// The ALLHITS category must exist and contain this answer; e.g. an answer given
				// 80% of the time adds 0.04, one given 10% adds 0.81, so rare answers score high.
				MutableDouble pa = catTo_pj.get("ALLHITS").get(answer);
				double dist = (1.0 - pa.value) * (1.0 - pa.value);
				MutableDoubleHashMap.increase(turkerToDist, turkerId, dist);
				MutableDoubleHashMap.increase(turkerToAnswerCount, turkerId, 1);
			}
		}
		for (Map.Entry<String, MutableDouble> e : turkerToDist.entrySet()) {
			String t = e.getKey();
			MutableDouble dist = e.getValue();
			// Turns each worker's total into a mean per answer, counting answers from hits that
			// computeCatToPs skipped.
			dist.value /= turkerToAnswerCount.get(t).value;
		}
	}

	
	
	public List<Pair<String, MutableDouble>> getBestToWorstTurkers() {
		computeDistPerTurker();
		return MutableDoubleHashMap.sorted(turkerToDist);
	}
}
