package com.ibm.bluej.consistency.validate;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;

/**
 * This is a function that always yields 1.0.
 *
 */
public class DummyWeightFunc extends Function {
	/**
	 * A constant 1.0 weight, created once per instance.
	 */
	NumberTerm value = new NumberTerm(1.0);
	@Override
	public ATerm getValue() { return value; }
	@Override
	public void update(Function source, Object... msg) {
		// Nothing to do here, the value is constant.
	}
}
