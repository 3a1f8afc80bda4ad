/*
 * Base for numeric functions defined by compute over their parts. The constructor turns plain Java
 * values into terms. update recomputes the value, keeps one NumberTerm that it mutates in place,
 * and passes dependents the change in value.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.StringTerm;

import java.util.Collection;

public abstract class SimpleNumberFunction extends NumberFunction {

	abstract protected double compute();

	public SimpleNumberFunction(Object... args) {
		// A lone Collection argument is unpacked into its elements. ATerms are kept as they are,
		// strings become StringTerms, and Double, Integer, Float and Long become NumberTerms, so
		// (2, "x") gives NumberTerm 2.0 and StringTerm x. Any other type throws
		// IllegalArgumentException.
		if (args.length == 1 && (args[0] instanceof Collection)) {
			args = ((Collection<?>) args[0]).toArray();
		}
		parts = new ATerm[args.length];
		for (int i=0; i<parts.length; i++) {
			if (args[i] instanceof ATerm) {
				parts[i] = (ATerm) args[i];
			} else if (args[i] instanceof String) {
				parts[i] = new StringTerm((String) args[i]);
			} else if (args[i] instanceof Double) {
				parts[i] = new NumberTerm((Double) args[i]);
			} else if (args[i] instanceof Integer) {
				parts[i] = new NumberTerm((double) ((Integer) args[i]));
			} else if (args[i] instanceof Float) {
				parts[i] = new NumberTerm((double) ((Float) args[i]));
			} else if (args[i] instanceof Long) {
				parts[i] = new NumberTerm((double) ((Long) args[i]));
			}  else {
				throw new IllegalArgumentException("Unknown type: "+args[i]);
			}
		}
	}

	@Override
	public void update(Function source, Object... msg) {
		// The first update passes the whole value as its delta. Later updates pass new minus old
		// only when the value differs, so a change from 3 to 5 passes 2.
		double newVal = compute();
		if (value == null) {
			value = new NumberTerm(newVal);
			passUpdate(newVal);
		} else if (value.value != newVal) {
			double prev = value.value;
			value.value = newVal;
			passUpdate(value.value - prev);			
		}
	}
}
