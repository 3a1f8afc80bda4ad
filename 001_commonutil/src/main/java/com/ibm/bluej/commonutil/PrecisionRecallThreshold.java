package com.ibm.bluej.commonutil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects answers with their confidence and finds the confidence threshold giving the best
 * F1: answers at or above the threshold count as given, recall is over all correct answers.
 */
public class PrecisionRecallThreshold {
	private final List<Pair<Boolean, Double>> answers = new ArrayList<Pair<Boolean, Double>>();

	public void addAnswered(boolean correct, double confidence) {
		answers.add(Pair.make(correct, confidence));
	}

	/**
	 * {best F1, threshold, precision, recall} over every threshold; all zero without correct
	 * answers.
	 */
	public double[] getBest() {
		List<Pair<Boolean, Double>> sorted = new ArrayList<Pair<Boolean, Double>>(answers);
		// Highest confidence first, so each prefix is the set of answers given at one threshold.
		SecondPairComparator.sortR(sorted);
		int totalCorrect = 0;
		for (Pair<Boolean, Double> a : sorted) {
			if (a.first) {
				totalCorrect++;
			}
		}
		double[] best = new double[4];
		// Without any correct answer recall has no denominator, so all four values stay zero.
		if (totalCorrect == 0) {
			return best;
		}
		int tp = 0;
		for (int i = 0; i < sorted.size(); i++) {
			if (sorted.get(i).first) {
				tp++;
			}
			// answers of equal confidence can only be taken together
			if (i + 1 < sorted.size() && sorted.get(i + 1).second.equals(sorted.get(i).second)) {
				continue;
			}
			// E.g. 0.9 correct, 0.8 wrong, 0.7 correct, with 2 correct in all: at 0.7, precision
			// is 2/3, recall is 1 and F1 is 0.8.
			double p = (double) tp / (i + 1);
			double r = (double) tp / totalCorrect;
			double f = PrecisionRecall.fScore(p, r);
			// Strictly greater, so on a tie the higher threshold, found first, is kept.
			if (f > best[0]) {
				best = new double[] { f, sorted.get(i).second, p, r };
			}
		}
		return best;
	}

	@Override
	public String toString() {
		int correct = 0;
		for (Pair<Boolean, Double> a : answers) {
			if (a.first) {
				correct++;
			}
		}
		double[] b = getBest();
		return "answered " + answers.size() + ", correct " + correct + "; best F1 " + Lang.dblStr(b[0])
				+ " at threshold " + Lang.dblStr(b[1]) + " (precision " + Lang.dblStr(b[2]) + ", recall "
				+ Lang.dblStr(b[3]) + ")";
	}
}
