/*
 * String function that concatenates the string values of its first two parts, so "a" and "b" give
 * "ab". The first update creates the StringTerm and always signals. Later updates mutate it in
 * place and signal only when the text changes.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.StringTerm;

public class FuncConcat extends Function {
	StringTerm value;
	
	@Override
	public ATerm getValue() { return value; }

	@Override
	public void update(Function source, Object... msg) {
		String p1 = ATerm.getString(parts[0]);
		String p2 = ATerm.getString(parts[1]);
		String nv = p1+p2;
		if (value == null) {
			value = new StringTerm(nv);
			passUpdate();
		} else if (!value.value.equals(nv)) {
			value.value = nv;
			passUpdate();
		}
	}

}
