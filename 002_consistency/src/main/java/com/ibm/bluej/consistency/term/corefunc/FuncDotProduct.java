/*
 * Numeric function whose value is the dot product of the sparse vectors held by its two parts,
 * computed by MutableDoubleHashMap.dotProduct.
 */
package com.ibm.bluej.consistency.term.corefunc;

import com.ibm.bluej.consistency.term.ATerm;
import com.ibm.bluej.commonutil.MutableDoubleHashMap;

public class FuncDotProduct extends SimpleNumberFunction {

	public FuncDotProduct() { }
	
	protected double compute() {
		return MutableDoubleHashMap.dotProduct(
			ATerm.getSparseVector(parts[0]),
			ATerm.getSparseVector(parts[1]));
	}

}
