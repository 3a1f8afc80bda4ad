package com.ibm.bluej.commonutil;

/**
 * Precision/recall helpers.
 */
public class PrecisionRecall {

	/** The harmonic mean of precision and recall (F1); zero when both are zero. */
	public static double fScore(double precision, double recall) {
		if (precision + recall == 0) {
			return 0;
		}
		// E.g. precision 0.5 and recall 1 give 2 * 0.5 / 1.5 = 0.6667.
		return 2 * precision * recall / (precision + recall);
	}
}
