/*
 * Log of the logistic of the first part minus the second, clamped to [0.01, 0.99], so the result
 * lies between about -4.61 and -0.01.
 */
package com.ibm.bluej.consistency.optimize;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.corefunc.SimpleNumberFunction;

public class FuncOddsScore extends SimpleNumberFunction {
	@Override
	protected double compute() {
		double pprob = FuncLogProbScore.scoreToProb(ATerm.getDouble(parts[0]) - ATerm.getDouble(parts[1]));
		if (pprob > 0.99) pprob = 0.99;
		if (pprob < 0.01) pprob = 0.01;
		return Math.log(pprob);
	}
}
