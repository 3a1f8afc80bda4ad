/*
 * Passes its single part through unchanged: getValue resolves that part with ATerm.getTerm, and
 * update forwards the incoming message to dependents as is.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;

public class FuncIdentity extends Function {

	public FuncIdentity() { }

	public FuncIdentity(ATerm t) {
		parts = new ATerm[] { t };
	}

	@Override
	public ATerm getValue() { return ATerm.getTerm(parts[0]); }

	@Override
	public void update(Function source, Object... msg) {
		passUpdate(msg);
	}
}
