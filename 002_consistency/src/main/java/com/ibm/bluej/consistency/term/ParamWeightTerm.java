/*
 * Value term pairing a ParamWeight with a double weight, printed as Theta: followed by both; all
 * instances compare equal.
 */
package com.ibm.bluej.consistency.term;

import com.ibm.bluej.consistency.learning.ParamWeight;

public class ParamWeightTerm extends ValueTerm {
	private static final long serialVersionUID = 1L;
	public ParamWeight param;
	public double weight;
	
	@Override
	public String toString() {
		return "Theta:"+param+" "+weight;
	}

	@Override
	public int compareTo(ATerm o) {
		return 0;
	}
}
