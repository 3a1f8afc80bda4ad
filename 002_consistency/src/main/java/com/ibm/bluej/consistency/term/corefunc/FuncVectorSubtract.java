/*
 * Vector function that subtracts the second part's vector from the first, element by element, into
 * a reused result array; for example, [5,3] minus [1,1] gives [4,2].
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.Function;
import com.ibm.bluej.consistency.term.VectorTerm;

public class FuncVectorSubtract extends VectorFunction {

	@Override
	public void update(Function source, Object... msg) {
		double[] from = ATerm.getVector(parts[0]);
		double[] sub = ATerm.getVector(parts[1]);
		// The result array is sized from the first vector only when absent or empty, and it is
		// reused afterwards.
		if (vector == null || vector.value.length == 0) {
			vector = new VectorTerm(new double[from == null ? 0 : from.length]);
		}
		// If either input is missing or empty, nothing is computed or signalled.
		if (from == null || from.length == 0 || sub == null || sub.length == 0) return;
		System.arraycopy(from, 0, vector.value, 0, from.length);
		for (int i=0; i<sub.length; i++) {
			vector.value[i] -= sub[i];
		}
		passUpdate();
	}

}
