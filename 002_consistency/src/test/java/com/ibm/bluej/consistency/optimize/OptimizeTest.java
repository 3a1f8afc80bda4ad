package com.ibm.bluej.consistency.optimize;

import static org.junit.Assert.assertEquals;

import com.ibm.bluej.commonutil.Pair;
import com.ibm.bluej.consistency.SGSearch;
import com.ibm.bluej.consistency.term.ScanTerm;

import org.junit.Test;

public class OptimizeTest {
	static final String SCORES = "DECLARE> \\logProb com.ibm.bluej.consistency.optimize.FuncLogProbScore\n"
			+ "DECLARE> \\odds com.ibm.bluej.consistency.optimize.FuncOddsScore\n"
			+ "DECLARE> \\rank com.ibm.bluej.consistency.optimize.FuncRank\n"
			+ "\\logProb(i, s, l) :: inst(i, s, l)\n"
			+ "\\odds(a, b) :: pair(a, b)\n"
			+ "\\rank(k, a, b) :: ranked(k, a, b)\n";

	private static double sigmoid(double x) {
		return 1 / (1 + Math.exp(-x));
	}

	@Test
	public void scoreFunctionsWeighGroundings() {
		// allFunctions is static; clearing it keeps groundings from other tests out of the summary
		// scores.
		FuncLogProbScore.allFunctions.clear();
		SGSearch.loadDescription(SCORES);
		// log-likelihood of the label: positive A scored 2, negatives B at -1 and C at 0.5
		assertEquals(Math.log(sigmoid(2)), SGSearch.nowTrue(ScanTerm.basicFromString("inst(A,2,1)")), 1e-12);
		assertEquals(Math.log(1 - sigmoid(-1)), SGSearch.nowTrue(ScanTerm.basicFromString("inst(B,-1,0)")), 1e-12);
		SGSearch.nowTrue(ScanTerm.basicFromString("inst(C,0.5,0)"));
		// a confidently wrong instance is held at -10
		assertEquals(-10, SGSearch.nowTrue(ScanTerm.basicFromString("inst(D,-30,1)")), 1e-12);
		Pair<Double, Double> f1AndAuc = FuncLogProbScore.getSummaryScores();
		// ranked by score: A+, C-, B-, D+ : best F1 2/3 (A alone), average precision (1 + 2/4) / 2
		assertEquals(2.0 / 3, f1AndAuc.first, 1e-12);
		assertEquals(0.75, f1AndAuc.second, 1e-12);
		double[] best = FuncLogProbScore.getPR().getBest();
		assertEquals(2.0 / 3, best[0], 1e-12);
		// The best threshold is A's probability, sigmoid(2).
		assertEquals(sigmoid(2), best[1], 1e-12);

		// odds of a beating b, kept within [0.01, 0.99]
		assertEquals(Math.log(sigmoid(2)), SGSearch.nowTrue(ScanTerm.basicFromString("pair(3,1)")), 1e-12);
		assertEquals(Math.log(0.99), SGSearch.nowTrue(ScanTerm.basicFromString("pair(10,0)")), 1e-12);
		assertEquals(Math.log(0.01), SGSearch.nowTrue(ScanTerm.basicFromString("pair(0,10)")), 1e-12);
		// rank: one value above the key, one tied (half)
		assertEquals(-Math.log(2.5), SGSearch.nowTrue(ScanTerm.basicFromString("ranked(5,7,5)")), 1e-12);
		assertEquals(0, SGSearch.nowTrue(ScanTerm.basicFromString("ranked(9,7,5)")), 1e-12);
		// nowFalse returns the removed weight negated.
		assertEquals(-Math.log(2.5), SGSearch.nowFalse(ScanTerm.basicFromString("ranked(5,7,5)")) * -1, 1e-12);
	}

	@Test
	public void regularizersPriceParameterChanges() {
		// shrinking the magnitude is a gain, growing it a cost; L2 grows with the square
		assertEquals(0.1, new L1Regularizer(0.1).regularizeDelta(-2, 1), 1e-12);
		assertEquals(-0.1, new L1Regularizer(0.1).regularizeDelta(1, -2), 1e-12);
		assertEquals(0.5, new L2Regularizer(0.1).regularizeDelta(3, -2), 1e-12);
		assertEquals(-0.5, new L2Regularizer(0.1).regularizeDelta(2, 3), 1e-12);
	}
}
