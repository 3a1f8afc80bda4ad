package com.ibm.bluej.consistency.formula;

import com.ibm.bluej.consistency.CRFState;
import com.ibm.bluej.consistency.learning.ParamWeight;
import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Binds;
import com.ibm.bluej.consistency.term.Function;

/**
 * A grounding whose weight is a learned parameter times the value of a function (or of a
 * number); it follows both: the parameter through the state's learnable weights and the function
 * through its updates. With no parameter the weight is the function value alone.
 */
public class FactorFunction extends ActiveCreate {
	private ParamWeight theta;
	private ATerm fun;
	private CRFState crfState;
	/** the function value last added to the state, while active */
	private double addedValue;

	public FactorFunction(ParamWeight theta, ATerm defFun, Binds binds, CRFState crfState) {
		this.theta = theta;
		this.crfState = crfState;
		// Grounded with this create as the updatable, so changes in fun's functions come to
		// update; popUnlinks right after takes the links this grounding made.
		this.fun = defFun.ground(binds, this);
		this.unlink = binds.popUnlinks();
	}

	private void addValue(double value) {
		if (theta == null)
			crfState.addWeight(value);
		else
			crfState.addWeight(theta, value);
	}

	public double getWeight() {
		if (!active)
			return 0;
		// theta is read now, so learning moves the weight without adding anything again: theta 0.5
		// and addedValue 2 give 1.0.
		return theta == null ? addedValue : theta.getWeight() * addedValue;
	}

	protected void takeBack() {
		// Takes back exactly what putIn and the updates added, so the state's total nets to zero.
		addValue(-addedValue);
	}

	protected void putIn() {
		addedValue = ATerm.getDouble(fun);
		addValue(addedValue);
	}

	/** the function changed: only the difference goes to the state */
	public void update(Function source, Object... msg) {
		double v = ATerm.getDouble(fun);
		// Only the difference is added: a value going from 2 to 3 adds 1, not 3. An unchanged
		// value adds nothing.
		if (v != addedValue) {
			double prev = addedValue;
			addedValue = v;
			addValue(v - prev);
		}
	}

	@Override
	public String toString() {
		return (theta == null ? "" : theta.toAbstractString()) + "(" + fun + ") " + getWeight();
	}
}
