package com.ibm.bluej.consistency.optimize;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.consistency.term.corefunc.SimpleNumberFunction;

/**
 * Compute a quantized rank of the key.  Fewer higher scores is better.
 * Larger is better.
 * 
 */

public class FuncRank extends SimpleNumberFunction {

	@Override
	protected double compute() {
		double key = ATerm.getDouble(parts[0]);
		double above = 0.0;
		for (int i = 1; i < parts.length; i++) {
			double v = ATerm.getDouble(parts[i]);
			if (v > key) {
				above += 1.0;
			} else if (v == key) {
				above += 0.5;
			}
		}
		// Ties count half. No higher values gives 0; two higher and one equal gives -log(3.5),
		// about -1.25.
		return -Math.log(above+1.0);
	}

}
