/*
 * Keeps the sum of the numbers in the collection held by its single part. It updates incrementally
 * from ADD, REM and MOD messages and passes dependents the change in the sum.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.NumberTerm;
import com.ibm.bluej.consistency.term.OriginatingTermCollection;

public class FuncSum extends NumberFunction {

	@Override
	public void update(Function source, Object... msg) {
		if (msg.length == 0) {
			// The delta is measured against the previous sum, or against 0 before the first
			// update, and it is passed even when it is 0.
			double prevValue = (value == null ? 0 : value.value);

			if (value == null) {
				value = new NumberTerm(0.0);
			} else {
				value.value = 0;
			}
			assert parts.length == 1;
			for (ATerm t : ATerm.getCollection(parts[0])) {
				value.value += ATerm.getDouble(t);
			}
			passUpdate(value.value - prevValue);
			return;
		}
		String operation = (String) msg[0];
		ATerm element = (ATerm) msg[1];
		// Incremental messages read value.value, so a message-free update must already have
		// created value.
		double prev = value.value;
		if (operation == OriginatingTermCollection.ADD) {
			value.value += ATerm.getDouble(element);
		} else if (operation == OriginatingTermCollection.REM) {
			value.value -= ATerm.getDouble(element);
		} else if (operation == OriginatingTermCollection.MOD) {
			// For MOD, msg[3] holds the element's own message, and its first entry is taken as
			// that element's change. SimpleNumberFunction passes such a change, so going from 2 to
			// 5 adds 3.0.
			Object[] sourceMsg = (Object[]) msg[3];
			double delta = (Double) sourceMsg[0];
			value.value += delta;
		} else {
			throw new Error("Unknown update: "+operation);
		}
		if (value.value != prev) {
			passUpdate(value.value - prev);
		}
	}
}
