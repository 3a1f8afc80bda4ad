package com.ibm.bluej.consistency.learning;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.formula.Creator;
import com.ibm.bluej.consistency.formula.FactorFunction;
import com.ibm.bluej.consistency.formula.FormulaCreate;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;

/**
 * Creator of a factor weighted by a learned parameter, T_{A, x} :: condition. Each grounding
 * looks up the parameter of its ground specifiers, so T_{smokes, x} gives one parameter per
 * value of x; a key seen for the first time starts from the initializer, or from initValue when
 * there is none.
 */
public class ParamCreator implements Creator {
	/**
	 * A constant 1, so the FactorFunction weighs the parameter times 1.
	 */
	private static final NumberTerm ONE = new NumberTerm(1);

	private ATerm[] specs;
	private InitializerFunction init;
	private double initValue;

	public ParamCreator(ATerm[] specs, InitializerFunction init, double initValue) {
		this.specs = specs;
		this.init = init;
		this.initValue = initValue;
	}

	public FormulaCreate create(Binds binds, CRFState crfState) {
		ATerm[] gspecs = new ATerm[specs.length];
		for (int i = 0; i < specs.length; i++)
			gspecs[i] = specs[i].ground(binds, Function.NO_LINK);
		// Equal ground specifiers get the same ParamWeight: groundings of T_{smokes, x} with x =
		// Anna share one, x = Bob gets another. init and initValue matter only the first time.
		ParamWeight theta = crfState.learningState.instance(gspecs, init, initValue);
		// the parameter itself is the weight: it counts once per grounding
		return new FactorFunction(theta, ONE, binds, crfState);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("T_{");
		for (int i = 0; i < specs.length; i++) {
			if (i > 0)
				buf.append(",");
			buf.append(specs[i]);
		}
		return buf.append("}").toString();
	}
}
